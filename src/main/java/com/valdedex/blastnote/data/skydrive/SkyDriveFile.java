package com.valdedex.blastnote.data.skydrive;

import org.json.JSONObject;

/**
 * A file entry of a drive folder listing: where its content is read from and its size in bytes.
 */
public class SkyDriveFile extends SkyDriveObject {

	public SkyDriveFile(JSONObject object) {
		super(object);
	}

	public String getSource() {
		return object.optString("source");
	}

	public long getSize() {
		return object.optLong("size");
	}
}

package com.valdedex.blastnote.data.skydrive;

import org.json.JSONObject;

/**
 * One entry of a drive folder listing. create gives a SkyDriveFile for entries of type "file".
 */
public class SkyDriveObject {

	protected JSONObject object;

	public SkyDriveObject(JSONObject object) {
		this.object = object;
	}

	public static SkyDriveObject create(JSONObject object) {
		if ("file".equals(object.optString("type"))) {
			return new SkyDriveFile(object);
		}
		return new SkyDriveObject(object);
	}

	public String getId() {
		return object.optString("id");
	}

	public String getName() {
		return object.optString("name");
	}

	public String getType() {
		return object.optString("type");
	}
}

/*
 * Callback taking a note id, a progress count and a total.
 */
package com.valdedex.blastnote.system.service;

public interface UploadServiceListener {
	void uploadProgress(String idnote, int progress, int total);
}

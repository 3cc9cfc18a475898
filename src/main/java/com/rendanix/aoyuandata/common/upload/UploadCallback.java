/*
 * Receives per-file upload progress: 0–10000 while running, 10000 with the key on success, -1 on
 * failure.
 */
package com.rendanix.aoyuandata.common.upload;

public interface UploadCallback {
	void onUploadUpdate(String file, int progress, String result);
}

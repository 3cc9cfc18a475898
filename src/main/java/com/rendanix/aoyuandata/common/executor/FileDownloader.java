/*
 * Writes a response body into the app's private files folder in 8 KB chunks and gives the optional
 * ImageCallback the absolute path, the file name and the number of bytes written. Any exception
 * while reading or writing goes to onFailure instead, and try-with-resources closes both streams
 * either way. Without a save name the file is called download_ followed by the current time in
 * milliseconds.
 */
package com.rendanix.aoyuandata.common.executor;

import android.content.Context;

import com.rendanix.aoyuandata.common.executor.http.callback.ImageCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Saves a downloaded body into the app's files folder and reports the saved path.
 */
public class FileDownloader {
    private final ImageCallback callback;

    private FileDownloader(ImageCallback callback) {
        this.callback = callback;
    }

    public static FileDownloader with(ImageCallback callback) {
        return new FileDownloader(callback);
    }

    public void save(Context context, ResponseBody body) {
        save(context, body, "download_" + System.currentTimeMillis());
    }

    public void save(Context context, ResponseBody body, String saveName) {
        // An existing file of the same name is overwritten, because FileOutputStream truncates it.
        File file = new File(context.getFilesDir(), saveName);
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long size = 0;
            // The loop ends when read returns -1 at end of stream; size adds up each chunk, e.g.
            // 8192 + 8192 + 100 gives 16484.
            for (int n; (n = in.read(buffer)) > 0; size += n) {
                out.write(buffer, 0, n);
            }
            if (callback != null) {
                // Called inside the try, so an exception thrown by onSuccess itself also reaches
                // onFailure.
                callback.onSuccess(file.getAbsolutePath(), saveName, size);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }
}

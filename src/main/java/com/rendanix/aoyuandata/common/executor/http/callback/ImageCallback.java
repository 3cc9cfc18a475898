package com.rendanix.aoyuandata.common.executor.http.callback;

/**
 * Events of a file download: uri is the saved file's path, local its name, size its bytes.
 */
public interface ImageCallback {
    default void onStart() {
    }

    void onSuccess(String uri, String local, long size);

    default void onComplete() {
    }

    void onFailure(Throwable ex);
}

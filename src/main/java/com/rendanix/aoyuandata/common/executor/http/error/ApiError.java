/*
 * Maps any Throwable from a request to an ApiException that carries an int code, keeping the
 * original error as the cause: a retrofit HttpException becomes 400, an IOException becomes 1006,
 * and anything else becomes 1000 with an empty message.
 */
package com.rendanix.aoyuandata.common.executor.http.error;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Turns every failure of a request into an ApiException with a code the screens can read.
 */
public class ApiError {

    public static ApiException from(Throwable e) {
        // This is checked first so that an error already mapped keeps its code instead of being
        // wrapped again.
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        if (e instanceof HttpException) {
            return new ApiException(e, 400, "服务异常");
        }
        if (e instanceof IOException) {
            return new ApiException(e, 1006, "网络连接超时");
        }
        return new ApiException(e, 1000, "");
    }

    public static class ApiException extends RuntimeException {
        private final int code;

        public ApiException(int code, String msg) {
            super(msg);
            this.code = code;
        }

        public ApiException(Throwable cause, int code, String msg) {
            super(msg, cause);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}

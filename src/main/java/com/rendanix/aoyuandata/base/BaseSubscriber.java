/*
 * Rx subscriber base that routes each emitted item to onSuccess and turns every error into an
 * ApiException for onFailure. It also keeps a Class passed in by the caller, exposed through
 * getClazz.
 */
package com.rendanix.aoyuandata.base;

import android.content.Context;

import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;

import rx.Subscriber;

/**
 * RxJava统一处理错误常用类，将所有错误统一成ApiException处理。
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {
    private Class clazz;

    public BaseSubscriber(Class clazz) {
        this.clazz = clazz;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onNext(T t) {
        // Subclasses may override onNext directly, as ShopApi does, which skips this forwarding.
        onSuccess(t);
    }

    public void onSuccess(T t) {
    }

    /**
     * 统一处理失败时接口异常信息
     *
     * @param e
     */
    public abstract void onFailure(ApiError.ApiException e);

    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiError.ApiException) {
            ApiError.ApiException apiException = (ApiError.ApiException) e;
            //登录失效的errorCode
            if (apiException.getCode() == 808) {
                ToastUtils.showShort("登录失效");
                AppSession.getInstance((Context) null).gotoLogin(0);
            }
            onFailure(apiException);
        } else {
            // Any other throwable is wrapped with code 1000 and an empty string alongside the
            // original error.
            onFailure(new ApiError.ApiException(e, 1000, ""));
        }
    }

    public Class getClazz() {
        return clazz;
    }
}

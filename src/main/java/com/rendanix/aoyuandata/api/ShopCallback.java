/*
 * Callback pair that receives either a typed result or a failure message from an API call.
 */
package com.rendanix.aoyuandata.api;

public interface ShopCallback<T> {
    public void onSuccess(T result);

    public void onFailure(String msg);
}

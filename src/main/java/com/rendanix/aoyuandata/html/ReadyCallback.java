/*
 * Callback receiving a function name, callback method and callback method key.
 */
package com.rendanix.aoyuandata.html;

public interface ReadyCallback {
    void isLogin(String functionName, String callBackMethod, String callBackMethodKey);
}

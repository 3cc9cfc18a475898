/*
 * Callback with a single method that receives a JavaScript string.
 */
package com.rendanix.aoyuandata.html;

public interface LoadJavascriptCallback {
    void callback(String jsString);
}

/*
 * Bridge object whose methods page JavaScript calls to report a payment result, to ask for the
 * native login state and to trigger login. Payment and ready requests are posted to the activity's
 * Handler as messages with what 2 and what 5. Login stores the page's callback names on
 * WebViewActivity, then either opens LoginActivity or sends the user info back at once.
 */
package com.rendanix.aoyuandata.html;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.rendanix.aoyuandata.common.executor.SessionState;
import com.rendanix.aoyuandata.ui.WebViewActivity;
import com.rendanix.aoyuandata.ui.personal.activity.LoginActivity;

/**
 * 网页接入原生的JavaScript 方法定义的类
 *
 */

public class HtmlToNative {

    private WebViewActivity webViewActivity;
    private WebView webview;
    private Handler handler;
    private LoadJavascriptCallback mLoadJavascriptCallback;
    private ReadyCallback mReadyCallback;
    public HtmlToNative(WebViewActivity context, WebView webview, Handler handler
            , ReadyCallback readyCallback, LoadJavascriptCallback loadJavascriptCallback) {
        super();
        this.webViewActivity = context;
        this.webview = webview;
        this.handler = handler;
        this.mLoadJavascriptCallback = loadJavascriptCallback;
        this.mReadyCallback = readyCallback;
    }

    /**
     * The result code travels in arg1 of a what=2 message; nothing is sent when no Handler was
     * given.
     */
    @JavascriptInterface
    public void JDPayResult(int code) {
        // 支付结果回调
        if (handler != null){
            Message message = new Message();
            message.what = 2;
            message.arg1 = code;
            handler.sendMessage(message);
        }
    }

   /**
    * 网页同步登录状态,网页从原生获取用户信息
    */

    @JavascriptInterface
    public void readyjy(String functionName, String callbackMethod, String callbackMethodKey){
        // The callback names are stored on the activity before message 5 is posted, so the handler
        // can find them; with no Handler, neither step happens.
        if (handler != null){
            webViewActivity.setCallbackInfo(functionName, callbackMethod,callbackMethodKey);
            Message message = new Message();
            message.what = 5;
            handler.sendMessage(message);
        }
    }

    /**
     * 网页登录
     */
    @JavascriptInterface
    public void vLoginjy(String functionName, String callbackMethod, String callbackMethodKey){
        // Callback names are stored first in both branches, ahead of either the login screen or
        // sendUserInfoToWeb.
        webViewActivity.setCallbackInfo(functionName, callbackMethod,callbackMethodKey);
        // 判断登录, 如果未登录则跳转登录画面
        if (!SessionState.getInstance().isValid()) {
            // 跳到登录界面
            Intent intent = new Intent(webViewActivity, LoginActivity.class);
            intent.putExtra("intent_from", true);
            webViewActivity.startActivity(intent);
        } else {
            // 已经登录,把用户信息发回网页
            webViewActivity.sendUserInfoToWeb();
        }
    }

}

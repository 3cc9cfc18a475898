/*
 * Hosts a WebView whose JavaScript talks to the app through an HtmlToNative bridge. The bridge
 * gets the main-thread handler and two callbacks: one stores the function, callback method and key
 * names passed to it, the other runs script text in the page. When the handler receives message 5
 * and a non-empty token exists, sendUserInfoToWeb calls the stored callback method with the user's
 * data. Message 2 closes the screen.
 */
package com.rendanix.aoyuandata.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.usercenter.UserBean;
import com.rendanix.aoyuandata.html.HtmlToNative;
import com.rendanix.aoyuandata.html.LoadJavascriptCallback;
import com.rendanix.aoyuandata.html.ReadyCallback;

/**
 * Shows a web page (extra "wb_url") or an HTML text (extra "web_code") under the title "title",
 * with HtmlToNative as the page's JavaScript bridge.
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private String functionName;
    private String callbackMethod;
    private String callbackMethodKey;

    /**
     * Created on the main thread while the activity is constructed, so its messages are handled
     * there; message 5 without a token and any other code are ignored.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 5 && !TextUtils.isEmpty(userCache.getToken())) {
                sendUserInfoToWeb();
            } else if (msg.what == 2) {
                finish();
            }
        }
    };

    @Override
    public void initBundle() {
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void initView() {
        setContentView(R.layout.activity_webview);
        webView = (WebView) viewHolder.findView(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new HtmlToNative(this, webView, handler, new ReadyCallback() {
            @Override
            public void isLogin(String functionName, String callBackMethod, String callBackMethodKey) {
                setCallbackInfo(functionName, callBackMethod, callBackMethodKey);
            }
        }, new LoadJavascriptCallback() {
            @Override
            public void callback(String jsString) {
                // The script runs by being loaded as a javascript: URL in the current page.
                webView.loadUrl("javascript:" + jsString);
            }
        }), "HtmlToNative");
    }

    @Override
    public void initData() {
        String title = getIntent().getStringExtra("title");
        if (header != null) {
            header.setTitle(title == null ? "" : title, R.mipmap.ic_titlebar_back);
        }
        String code = getIntent().getStringExtra("web_code");
        // Inline HTML wins when both extras are set; it loads as UTF-8 text/html with a null base
        // URL.
        if (code != null) {
            webView.loadDataWithBaseURL(null, code, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(getIntent().getStringExtra("wb_url"));
        }
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {
    }

    public void setCallbackInfo(String functionName, String callbackMethod, String callbackMethodKey) {
        this.functionName = functionName;
        this.callbackMethod = callbackMethod;
        this.callbackMethodKey = callbackMethodKey;
    }

    /** Answers the page's login question with the user's token and identity. */
    public void sendUserInfoToWeb() {
        // Uses the names stored by setCallbackInfo, so the ready callback must have fired first.
        // Without a user, the id is 0 and the name is empty.
        UserBean user = userCache.getUser();
        final JsonObject info = new JsonObject();
        info.addProperty("token", userCache.getToken());
        info.addProperty("userId", user == null ? 0 : user.getMemberId());
        info.addProperty("userName", user == null ? "" : user.getUserName());
        info.addProperty("function", functionName);
        info.addProperty("key", callbackMethodKey);
        // Example: a callback method named onLogin gives javascript:onLogin({...}) with the JSON
        // object as the argument. Posting to the view runs the load on the UI thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + callbackMethod + "(" + info + ")");
            }
        });
    }

    @Override
    public boolean onBackClick(android.view.View v) {
        // Steps back through the page history first; returning false leaves the click to the
        // default back handling.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}

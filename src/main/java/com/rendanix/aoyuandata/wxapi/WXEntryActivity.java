/*
 * Entry activity for WeChat callbacks; its behavior comes entirely from the Umeng
 * WXCallbackActivity base class.
 */
package com.rendanix.aoyuandata.wxapi;

import android.os.Bundle;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

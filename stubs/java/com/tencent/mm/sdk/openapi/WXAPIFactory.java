// Stand-in for the old WeChat SDK's WXAPIFactory: WeChat is not installed, so nothing is paid; a result
// carried in an intent (BaseResp.toBundle, as WeChat sends it) is handed to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return false;
            }

            public int getWXAppSupportAPI() {
                return 0;
            }

            public boolean sendReq(BaseReq req) {
                return false;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle b = intent == null ? null : intent.getExtras();
                if (b == null || b.getInt("_wxapi_command_type") != 5) return false;
                PayResp resp = new PayResp();
                resp.fromBundle(b);
                handler.onResp(resp);
                return true;
            }
        };
    }
}

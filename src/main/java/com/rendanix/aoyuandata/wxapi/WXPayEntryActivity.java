/*
 * Receives the WeChat SDK's payment response, shows a toast for the outcome, passes a PayStatus to
 * AppSession and finishes. Both onCreate and onNewIntent hand the incoming intent to the API,
 * which calls back onResp or onReq on this activity.
 */
package com.rendanix.aoyuandata.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_empty);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when this instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: pay command
        if (resp.getType() == 5) {
            // Codes 0, -2 and -1 become success, cancel and failure; any other code sends no
            // status, but the activity still finishes.
            if (resp.errCode == 0) {
                ToastUtils.showShort("支付成功");
                AppSession.getInstance(this).notifyPayCheck(PayStatus.PAY_SUCCESS);
            } else if (resp.errCode == -2) {
                ToastUtils.showShort("取消支付");
                AppSession.getInstance(this).notifyPayCheck(PayStatus.PAY_CANCEL);
            } else if (resp.errCode == -1) {
                ToastUtils.showShort("支付失败");
                AppSession.getInstance(this).notifyPayCheck(PayStatus.PAY_FAILURE);
            }
            finish();
        }
    }
}

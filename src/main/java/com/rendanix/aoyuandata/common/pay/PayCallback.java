package com.rendanix.aoyuandata.common.pay;

import com.rendanix.aoyuandata.wxapi.PayStatus;

/**
 * Result of a repair payment (WechatPayHelper, AliPayHelper): onPaySuccess once the server confirms
 * it, onPayResult for a cancelled or failed payment.
 */
public interface PayCallback {
    void onPaySuccess(String orderId);

    void onPayResult(String orderId, PayStatus status);
}

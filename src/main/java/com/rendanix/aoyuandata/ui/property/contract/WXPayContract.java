package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.property.WXPayBean;

/**
 * Four callbacks: two for the WeChat order and two for the Alipay order.
 */
public interface WXPayContract {

    interface WXPayListener{
        void onWeChatOrderLoaded(WXPayBean payBean);

        void onWeChatOrderFailed(String error);

        void onAlipayOrderLoaded(String orderInfo);

        void onAlipayOrderFailed(String error);

    }

}

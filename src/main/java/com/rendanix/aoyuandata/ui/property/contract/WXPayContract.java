package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.property.WXPayBean;

/**
 * Four callbacks: two for loading pay info and two for the payment outcome.
 */
public interface WXPayContract {

    interface WXPayListener{
        void onPayInfoLoaded(WXPayBean payBean);

        void onPayError(String error);

        void onPaySuccess(String message);

        void onPayFailure(String error);

    }

}

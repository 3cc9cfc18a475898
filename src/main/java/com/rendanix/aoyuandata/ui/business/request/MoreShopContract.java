/*
 * Callback for the extra-shops list: the loaded bean, or an error message.
 */
package com.rendanix.aoyuandata.ui.business.request;

import com.rendanix.aoyuandata.bean.business.MoreShopBean;

/**
 * 更多商家
 */
public class MoreShopContract {
    public interface View2 {
        void onMoreShopLoaded(MoreShopBean bean);

        void onMoreShopError(String error);
    }
}

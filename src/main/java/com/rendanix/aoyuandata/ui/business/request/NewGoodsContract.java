/*
 * Lists the callbacks a new-goods list screen receives: a loaded NewGoods page or an error
 * message.
 */
package com.rendanix.aoyuandata.ui.business.request;

import com.rendanix.aoyuandata.bean.business.NewGoods;

/**
 * 新品列表
 */
public class NewGoodsContract {
    public interface View2 {
        void onGoodsLoaded(NewGoods bean);

        void onError(String error);
    }
}

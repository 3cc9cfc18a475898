/*
 * Lists the callbacks ShopPresenter uses to report shop detail, shop goods, the activity list, the
 * collection count, a praise result, and the outcome of adding or cancelling a collection. Failed
 * goods requests also arrive through onShopDetailError.
 */
package com.rendanix.aoyuandata.ui.business.request;

import com.rendanix.aoyuandata.bean.business.ActivityListBean;
import com.rendanix.aoyuandata.bean.business.ShopDetailsBean;
import com.rendanix.aoyuandata.bean.business.ShopGoodsDeatils;
import com.rendanix.aoyuandata.bean.property.PraiseBean;

public class ShopContract {
    public interface View2 {
        void onCollectionCountLoaded(int data);

        void onActivityListLoaded(ActivityListBean data);

        void onShopDetailLoaded(ShopDetailsBean data);

        void onShopGoodsLoaded(ShopGoodsDeatils data);

        void onPraised(PraiseBean data);

        void onShopDetailError(String e);

        void onActivityListError(String e);

        void onAddCollectionSuccess(String data);

        void onAddCollectionError(String e);

        void onCancelCollectionError(String e);

        void onCancelCollectionSuccess(String data);
    }
}

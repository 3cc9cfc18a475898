/*
 * Callbacks for a mall home page, answered by BusinessPresenter. Banners, shop types and extra
 * shops have only a loaded method. A banner failure arrives as onBannersLoaded(null). A shop-list
 * failure is reported through both onShopListFailed and onLoadMoreFailed.
 */
package com.rendanix.aoyuandata.ui.business.request;

import com.rendanix.aoyuandata.bean.business.ActivityListBean;
import com.rendanix.aoyuandata.bean.business.AdvertisementBean;
import com.rendanix.aoyuandata.bean.business.ModerClassifyBean;
import com.rendanix.aoyuandata.bean.business.MoreShopBean;
import com.rendanix.aoyuandata.bean.business.NewGoods;
import com.rendanix.aoyuandata.bean.home.ShopBeanList2;

/**
 * 商场主页
 */
public interface BusinessDataView {
    interface BusinessDataCallback {
        void onBannersLoaded(AdvertisementBean advertisements);

        void onActivityListLoaded(ActivityListBean data);

        void onActivityListFailed(String message);

        void onClassifyLoaded(ModerClassifyBean data);

        void onLimitGoodsLoaded(NewGoods data);

        void onLimitGoodsFailed(String message);

        void onMoreShopsLoaded(MoreShopBean data);

        void onShopListLoaded(ShopBeanList2 data);

        void onShopListFailed(String message);

        void onLoadMoreFailed(String message);
    }
}

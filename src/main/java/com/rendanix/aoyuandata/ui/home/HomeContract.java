/*
 * Declares the callback interface the home screen implements so the presenter can hand back
 * results. Each home section (notices, nearby mall, new goods, big brands, shop list, more shops,
 * banners) has a show method, and several also have an error method that takes a message string.
 */
package com.rendanix.aoyuandata.ui.home;

import com.rendanix.aoyuandata.bean.business.MoreShopBean;
import com.rendanix.aoyuandata.bean.business.NewGoods;
import com.rendanix.aoyuandata.bean.home.BigBrandBean;
import com.rendanix.aoyuandata.bean.home.NearbyMallBean;
import com.rendanix.aoyuandata.bean.home.ShopBeanList2;
import com.rendanix.aoyuandata.bean.property.HomeBannerBean;
import com.rendanix.aoyuandata.bean.property.NoticeBeanList;

import java.util.ArrayList;

public interface HomeContract {

    interface HomeView {

        /**
         * In HomePresenter only loadShops reports failures here; the other sections use their own
         * error methods or report nothing.
         */
        void showError(String msg);

        void showNoticesError(String msg);

        void showNotices(NoticeBeanList data);

        void showNearbyMall(NearbyMallBean bean);

        void showNewGoodsError(String msg);

        void showNewGoods(NewGoods newGoods);

        void showBigBrandError(String msg);

        void showBigBrand(BigBrandBean bigBrandBean);

        /**
         * pn echoes the page number that loadShops requested, so the implementer knows which page
         * this list belongs to.
         */
        void showShopList(int pn, ShopBeanList2 shopBeanList2);

        void showMoreShopsError(String msg);

        void showMoreShops(MoreShopBean moreShopBeanList);

        void showBanners(ArrayList<HomeBannerBean> arrayList);
    }
}

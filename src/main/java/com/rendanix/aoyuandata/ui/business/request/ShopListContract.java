/*
 * Lists the shop list screen's callbacks: a floor map, the shop types and a shop page on success,
 * plus error callbacks for the shop list and the floor map only.
 */
package com.rendanix.aoyuandata.ui.business.request;

import com.rendanix.aoyuandata.bean.business.MapFoolrBean;
import com.rendanix.aoyuandata.bean.business.ModerClassifyBean;
import com.rendanix.aoyuandata.bean.business.ShopListWithGoodsBean;

public class ShopListContract {
    public interface View2 {
        void onFloorMapLoaded(MapFoolrBean data);

        void onShopTypesLoaded(ModerClassifyBean data);

        void onShopListLoaded(ShopListWithGoodsBean data);

        /**
         * 获取数据失败
         *
         * @param error 错误消息
         */
        void onShopListError(String error);

        /*地图楼层获取失败*/
        void onFloorMapError(String e);
    }
}

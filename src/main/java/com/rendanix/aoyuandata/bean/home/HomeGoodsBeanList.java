/*
 * Wraps the home page goods list. Its entries mix typed fields with many declared as Object, such
 * as shopName, agencyId and floorId, which hold whatever value was assigned and need a type check
 * before casting. Prices, including costPrice and activityPrice, are strings.
 */
package com.rendanix.aoyuandata.bean.home;

import java.util.List;

/**
 * Description: 首页商品实体类
 */
public class HomeGoodsBeanList {

    public List<HomeGoodsBean> list;
    public static class HomeGoodsBean   {

        public String id;
        public int shopId;
        public int orderNum;
        public String name;
        public String price;
        public Object shopName;
        public Object shopPhone;
        public String distance;
        public Object shopAddr;
        public String imgUrl;
        public Object mainImgUrl;
        /**
         * imgUrl, imgUrlArr and mainImgUrl, which is typed Object, are separate fields; none is
         * derived from another here.
         */
        public List<String> imgUrlArr;
        public String number;
        public String unit;
        public String detailInfo;
        public String costPrice;
        public String activityPrice;
        public String sellingPoint;
        public String keyWord;
        public String buyNotes;
        public Object agencyId;
        public Object goodsTypeId;
        public Object parentGoodsTypeId;
        public String status;
        public String shareUrl;
        public String createdBy;
        public String createdDate;
        public Object lastUpdatedBy;
        public Object lastUpdatedDate;
        public Object floorId;
    }
}

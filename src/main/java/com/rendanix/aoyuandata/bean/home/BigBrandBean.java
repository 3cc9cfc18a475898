/*
 * Holds the brand showcase: a header image URL and a list of shops. The shop entries match
 * ShopListWithGoodsBean's, with agencyName, shareUrl and status added, and goods is typed as
 * Object instead of a list.
 */
package com.rendanix.aoyuandata.bean.home;

import java.util.List;

/**
 * Description: 大牌殿堂实体类
 */
public class BigBrandBean {

    public String headImg;
    public List<ListEntity> list;

    public static class ListEntity {

        public int id;
        public String createdDate;
        public String lastUpdatedDate;
        public String name;
        public int provinceId;
        public int cityId;
        public int floorId;
        public String telphone;
        public String logoUrl;
        public String imgUrl;
        public String serviceStartTime;
        public String serviceEndTime;
        public String perConsumption;
        public String description;
        public String sellingPoint;
        public String createdBy;
        public String lastUpdatedBy;
        public String floorName;
        public String shopTypeIds;
        /**
         * Typed as Object, so reading items from it needs an instanceof check and a cast to
         * whatever type was stored.
         */
        public Object goods;
        public int agencyId;
        /**
         * agencyName and status are also Object, so their values need the same type check before
         * use.
         */
        public Object agencyName;
        public int collectNum;
        public int extraViews;
        public int pageViews;
        public String shareUrl;
        public Object status;
        public List<String> imgUrlArr;
    }
}

/*
 * Holds one page of shops taking part in an activity. Each ListBean shop has exactly the fields of
 * MoreShopBean's entries plus goods, a list of the nested GoodsBean items. Code reading one shape
 * can therefore read the other, apart from that list.
 */
package com.rendanix.aoyuandata.bean.business;

import java.util.List;

/**
 * Description: 活动商户
 */
public class ShopListWithGoodsBean {

    public int pageNum;
    public int pageSize;
    public int size;
    public int startRow;
    public int endRow;
    public int total;
    public int pages;
    public int prePage;
    public int nextPage;
    public boolean hasPreviousPage;
    public boolean hasNextPage;
    public int firstPage;
    public int lastPage;
    public List<ListBean> list;

    public static class ListBean {

        public int id;
        public String createdDate;
        public String lastUpdatedDate;
        public String name;
        public int cityId;
        public int provinceId;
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
         * Resolves to the nested ListBean.GoodsBean below, not the package-level GoodsBean,
         * because inside ListBean the member class shadows the top-level class of the same name.
         */
        public List<GoodsBean> goods;
        public List<String> imgUrlArr;
        public int agencyId;
        public int collectNum;
        public int extraViews;
        public int pageViews;

        /**
         * Shares its simple name with com.rendanix.aoyuandata.bean.business.GoodsBean, so refer to
         * it through ListBean from outside.
         */
        public static class GoodsBean {

            /**
             * A trimmed goods record. id and both prices are strings, so shopId is the only
             * numeric field.
             */
            public String id;
            public int shopId;
            public String name;
            public String price;
            public String imgUrl;
            public String activityPrice;
            public String shareUrl;
            public List<String> imgUrlArr;
        }
    }
}

/*
 * Holds one page of shops, each with a goods list, in the same shape as ShopListWithGoodsBean, but
 * with every field bound to its JSON key through Gson's @SerializedName. Each annotation repeats
 * its own field's name, so a renamed Java field still parses only while the annotation string
 * stays unchanged. The shop entries also carry shareUrl and agencyName, and their nested GoodsBean
 * has the same eight fields as ShopListWithGoodsBean's.
 */
package com.rendanix.aoyuandata.bean.home;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description: 首页商品实体类
 */
public class ShopBeanList2 {

    /**
     * The paging fields are declared in a different order from the other paged beans. Gson matches
     * by key, so the order has no effect on parsing.
     */
    @SerializedName("lastPage")
    public int lastPage;
    @SerializedName("hasPreviousPage")
    public boolean hasPreviousPage;
    @SerializedName("prePage")
    public int prePage;
    @SerializedName("nextPage")
    public int nextPage;
    @SerializedName("hasNextPage")
    public boolean hasNextPage;
    @SerializedName("pageNum")
    public int pageNum;
    @SerializedName("pageSize")
    public int pageSize;
    @SerializedName("size")
    public int size;
    @SerializedName("startRow")
    public int startRow;
    @SerializedName("endRow")
    public int endRow;
    @SerializedName("total")
    public int total;
    @SerializedName("pages")
    public int pages;
    @SerializedName("firstPage")
    public int firstPage;
    /**
     * Null when the key is absent, while an empty JSON array gives an empty list, so callers can
     * tell the two apart.
     */
    @SerializedName("list")
    public List<ListBean> list;

    public static class ListBean {

        @SerializedName("id")
        public int id;
        @SerializedName("createdDate")
        public String createdDate;
        @SerializedName("lastUpdatedDate")
        public String lastUpdatedDate;
        @SerializedName("name")
        public String name;
        @SerializedName("cityId")
        public int cityId;
        @SerializedName("provinceId")
        public int provinceId;
        @SerializedName("floorId")
        public int floorId;
        @SerializedName("telphone")
        public String telphone;
        @SerializedName("logoUrl")
        public String logoUrl;
        @SerializedName("imgUrl")
        public String imgUrl;
        @SerializedName("serviceStartTime")
        public String serviceStartTime;
        @SerializedName("serviceEndTime")
        public String serviceEndTime;
        @SerializedName("perConsumption")
        public String perConsumption;
        @SerializedName("description")
        public String description;
        @SerializedName("sellingPoint")
        public String sellingPoint;
        @SerializedName("createdBy")
        public String createdBy;
        @SerializedName("lastUpdatedBy")
        public String lastUpdatedBy;
        @SerializedName("floorName")
        public String floorName;
        /**
         * Elements are parsed as the nested GoodsBean declared below. An absent key leaves this
         * null, so check for null before iterating.
         */
        @SerializedName("goods")
        public List<GoodsBean> goods;
        /**
         * Arrives as one string, whereas imgUrlArr arrives as a JSON array of strings.
         */
        @SerializedName("shopTypeIds")
        public String shopTypeIds;
        @SerializedName("extraViews")
        public int extraViews;
        @SerializedName("pageViews")
        public int pageViews;
        @SerializedName("imgUrlArr")
        public List<String> imgUrlArr;
        @SerializedName("shareUrl")
        public String shareUrl;
        @SerializedName("agencyId")
        public int agencyId;
        @SerializedName("agencyName")
        public String agencyName;
        @SerializedName("collectNum")
        public int collectNum;

        /**
         * Static nested, so it can be created without a ListBean or ShopBeanList2 instance.
         */
        public static class GoodsBean {
            @SerializedName("id")
            public String id;
            @SerializedName("name")
            public String name;
            @SerializedName("price")
            public String price;
            @SerializedName("imgUrl")
            public String imgUrl;
            @SerializedName("imgUrlArr")
            public List<String> imgUrlArr;
            /**
             * shopId is the only numeric field; price and activityPrice arrive as strings and need
             * parsing before arithmetic.
             */
            @SerializedName("shopId")
            public int shopId;
            @SerializedName("activityPrice")
            public String activityPrice;
            @SerializedName("shareUrl")
            public String shareUrl;
        }
    }
}

/*
 * Holds one page of shops for a "more" listing: paging counters plus list. Its ListBean entries
 * carry a shop's contact details, opening hours, floor, type ids, images, and view and collection
 * counts.
 */
package com.rendanix.aoyuandata.bean.business;

import java.util.List;

/**
 * Description: 查询更多种草
 */
public class MoreShopBean {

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
    /**
     * Null until assigned. No code here ties its length to size or total.
     */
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
        /**
         * Kept as one String, unlike imgUrlArr, which is a List of strings.
         */
        public String shopTypeIds;
        /**
         * pageViews and extraViews are separate counts; nothing here sums them.
         */
        public int pageViews;
        public int extraViews;
        public int agencyId;
        public List<String> imgUrlArr;
        public int collectNum;
    }
}

/*
 * Holds one page of shop search results in the same paging shape as SearchCommodityBean. Each
 * result carries a shop's images, floor, spend, selling point and view count, and pageViews is its
 * only numeric field.
 */
package com.rendanix.aoyuandata.bean.home;

import java.util.List;

/**
 * Description: 搜索商家
 */
public class SearchShopBean {

    public int pageNo;
    public int pageSize;
    public int totalCount;
    public int qTime;
    public Object facets;
    public List<ResultBean> result;

    public static class ResultBean {

        public String imgUrl;
        public String name;
        public String id;
        public String floorName;
        public String perConsumption;
        public String sellingPoint;
        public int pageViews;
        public String logoUrl;
    }
}

/*
 * Holds one page of goods search results, counted by pageNo and totalCount rather than the pageNum
 * and total of the other paged beans, with facets kept as an untyped Object.
 */
package com.rendanix.aoyuandata.bean.home;

import java.util.List;

/**
 * Description: 搜索商品
 */
public class SearchCommodityBean {

    public int pageNo;
    public int pageSize;
    public int totalCount;
    public int qTime;
    public Object facets;
    public List<ResultBean> result;

    public static class ResultBean {

        public String imgUrl;
        public String shopName;
        /**
         * promotionPrice and price are doubles here, unlike GoodsBean's string prices.
         */
        public double promotionPrice;
        public String name;
        public double price;
        public String sellingPoint;
        public String keyWord;
        public String id;
    }
}

/*
 * Holds one page of a merchant's goods: paging counters plus list. Its ListBean entries overlap
 * GoodsBean's fields and add unit, an agree flag and an agree count. agencyId is an int here but a
 * String in GoodsBean.
 */
package com.rendanix.aoyuandata.bean.business;

import java.util.List;

/**
 * Description: 商家详情
 */
public class ShopGoodsDeatils {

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

        public String id;
        public String createdDate;
        public int shopId;
        public String name;
        public String price;
        public String imgUrl;
        public String shopName;
        public String number;
        public String unit;
        public String detailInfo;
        public String costPrice;
        public String activityPrice;
        public String sellingPoint;
        public String keyWord;
        public String buyNotes;
        public int agencyId;
        public String goodsTypeId;
        public String parentGoodsTypeId;
        public String status;
        /**
         * isAgree starts false and agreeCount starts at 0 until assigned. Nothing here keeps the
         * flag and the count consistent with each other.
         */
        public boolean isAgree;
        public int agreeCount;
        public String shopAddr;
    }
}

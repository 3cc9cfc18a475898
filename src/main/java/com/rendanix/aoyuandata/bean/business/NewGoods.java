/*
 * Holds one page of goods. Unlike the other paged beans, both the page and its ListBean entries
 * are Serializable, so a page can go through Java serialization. price, newPromotionPrice and
 * newOrderNum are doubles, while orderNum stays an int.
 */
package com.rendanix.aoyuandata.bean.business;

import java.io.Serializable;
import java.util.List;

public class NewGoods implements Serializable{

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

    /**
     * Static nested, so it needs no enclosing NewGoods and serializing it writes no outer
     * instance. No serialVersionUID is declared here or on NewGoods, so the JVM derives one from
     * the fields, and adding or removing fields changes it.
     */
    public static  class ListBean implements Serializable{

        public int id;
        public int shopId;
        public int floorId;
        public String goodstypeNames;
        public String goodsTypeIds;
        public String shopTypeNames;
        public String number;
        public String name;
        public double price;
        public double newPromotionPrice;
        public String unit;
        public String imgUrl;
        public String status;
        public String shopName;
        public String buyNotes;
        public String detailInfo;
        public int orderNum;
        public String sellingPoint;
        public String keyWord;
        public double newOrderNum;
        public String newType;
        public String newStatus;
        /**
         * Serialization succeeds only if the List assigned here is itself serializable, as
         * ArrayList is.
         */
        public List<String> imgUrlArr;
        public String floorName;

    }
}

/*
 * Holds one goods item found by search, with its shop's name, address and phone stored alongside.
 * Every price, including costPrice and activityPrice, is a string, so arithmetic needs parsing
 * first. shopId and orderNum are the only int fields.
 */
package com.rendanix.aoyuandata.bean.business;

/**
 * Description: 搜索商品的
 */
public class GoodsBean {

    public String id;
    public int shopId;
    public String name;
    public String price;
    public String imgUrl;
    public String shopName;
    public String number;
    public String detailInfo;
    public String costPrice;
    public String activityPrice;
    public String sellingPoint;
    public String keyWord;
    public String buyNotes;
    public String agencyId;
    public String goodsTypeId;
    public String parentGoodsTypeId;
    public String status;
    public String createdDate;
    public String floorId;
    public String shopDetailaddre;
    public String shopAddr;
    public String shopPhone;
    public int orderNum;
    public String shareUrl;
}

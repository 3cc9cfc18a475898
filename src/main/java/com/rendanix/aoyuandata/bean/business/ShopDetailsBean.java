/*
 * Holds one merchant's full profile: location ids, contact, opening hours as strings, description,
 * category ids, agency name, and view and collection counts. It is Serializable but declares no
 * serialVersionUID, so the JVM derives one from the fields, and changing them breaks reading older
 * serialized copies.
 */
package com.rendanix.aoyuandata.bean.business;

import java.io.Serializable;

/**
 * Description: 商家详情
 */
public class ShopDetailsBean implements Serializable {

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
    /**
     * A String here, whereas ActivityDetailBean stores status as an int.
     */
    public String status;
    public int shopTypeId;
    public int parentShopTypeId;
    public int agencyId;
    public String agencyName;
    public int collectNum;
    public String floorName;
    public int extraViews;
    public int pageViews;
}

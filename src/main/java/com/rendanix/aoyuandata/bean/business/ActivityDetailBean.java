/*
 * Holds one merchant activity as public fields with no logic: its name, start and end times,
 * owning shop and store, introduction, image, phone, status and audit stamps. Times and dates are
 * strings, so comparing them needs parsing first.
 */
package com.rendanix.aoyuandata.bean.business;

/**
 * Description: 商业详情活动
 */
public class ActivityDetailBean {

    public int id;
    public String createdDate;
    public String lastUpdatedDate;
    public String name;
    public String startTime;
    public String endTime;
    public int shopId;
    public String introduction;
    public String createdBy;
    public String lastUpdatedBy;
    public int status;
    public String storeId;
    public String shopName;
    public String storeName;
    public String img;
    public String telphone;
}

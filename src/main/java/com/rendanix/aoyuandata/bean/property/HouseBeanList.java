/*
 * One page of records: boxed paging counters and a list of HouseBean entries, each a flat set of
 * public fields with no behaviour.
 */
package com.rendanix.aoyuandata.bean.property;

import java.util.List;

public class HouseBeanList {

    /**
     * Boxed Integer and Boolean counters stay null when unset; unboxing such a null throws
     * NullPointerException.
     */
    public Integer total;
    public Integer pageNum;
    public Integer pageSize;
    public Integer size;
    public Integer startRow;
    public Integer endRow;
    public Integer pages;
    public Integer prePage;
    public Integer nextPage;
    public Boolean hasPreviousPage;
    public Boolean hasNextPage;
    public Integer firstPage;
    public Integer lastPage;
    public List<HouseBean> list;

    public static class HouseBean {

        public Integer id;
        public Integer htId;
        public String htTitle;
        public Integer type;
        /**
         * minPrice, maxPrice, trusteeshipImgBeans and rcNo are typed Object, so their runtime type
         * must be checked before use.
         */
        public Object minPrice;
        public Integer rent;
        public Object maxPrice;
        public String createdBy;
        /**
         * createdDate, lastUpdatedDate and acreage are primitives, so unlike the boxed fields
         * around them they read 0 rather than null when unset.
         */
        public long createdDate;
        public String lastUpdatedBy;
        public long lastUpdatedDate;
        public Integer auditFlag;
        public Integer htTssId;
        public Object trusteeshipImgBeans;
        public String longitude;
        public String latitude;
        public Integer price;
        public Integer agencyId;
        public Integer htRtypeId;
        public Integer htRtId;
        public Integer htDtId;
        public Integer htOtId;
        public Object rcNo;
        public Integer rcStatus;
        public Integer isAudit;
        public Integer owerId;
        public String tsDetail;
        public String mainImg;
        public String orderNo;
        public Integer roomId;
        public Integer cityId;
        public Integer regionId;
        public Integer banId;
        public Integer floorId;
        public String expireTime;
        public String configureId;
        public double acreage;
    }
}

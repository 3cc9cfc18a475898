/*
 * Holds one page of records as public fields: the outer class carries paging counters and the
 * list, and each CarBean in list is one flat record. Nothing here computes or checks the values;
 * they are set from outside and read directly.
 */
package com.rendanix.aoyuandata.bean.property;

import java.util.List;

public class CarBeanList {

    /**
     * Counters are boxed Integer and Boolean, so a value that was never set stays null, and
     * unboxing it to int or boolean throws NullPointerException.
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
    public List<CarBean> list;

    public static class CarBean {

        public Integer id;
        public Integer htId;
        public String htTitle;
        public Integer type;
        /**
         * minPrice, maxPrice, trusteeshipImgBeans and owerId are typed Object, so readers must
         * check the runtime type before using them.
         */
        public Object minPrice;
        public Integer rent;
        public Object maxPrice;
        public String createdBy;
        public Long createdDate;
        public String lastUpdatedBy;
        public Long lastUpdatedDate;
        public Integer auditFlag;
        public Integer htTssId;
        public Object trusteeshipImgBeans;
        public String Longitude;
        public String latitude;
        public Integer price;
        public String expireTime;
        public String configureId;
        public Integer agencyId;
        public Integer htRtypeId;
        public Integer htRtId;
        public Integer htDtId;
        public Integer htOtId;
        public String rcNo;
        public Integer rcStatus;
        public Integer isAudit;
        public Object owerId;
        public String tsDetail;
        public String mainImg;
        public String orderNo;
        public Integer areaId;
    }
}

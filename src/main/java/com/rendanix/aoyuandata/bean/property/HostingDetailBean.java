/*
 * A Serializable detail record made of many primitive fields plus trusteeshipImgBeans, a list of
 * BannerBean image entries, each with a ptImgUrl string. The int, long and double fields read 0
 * when unset, so 0 cannot be told apart from a missing value.
 */
package com.rendanix.aoyuandata.bean.property;

import java.io.Serializable;
import java.util.List;

/**
 * 托管详情
 */

public class HostingDetailBean implements Serializable {

    public int id;
    public int htId;
    public String htTitle;
    public int type;
    /**
     * Price bounds, coordinates, rcNo and the BannerBean audit fields are typed Object; Java
     * serialization of the whole detail succeeds only if the values they hold are themselves
     * Serializable.
     */
    public Object minPrice;//最小单价
    public int rent;
    public Object maxPrice;//最大单价
    public String createdBy;
    public long createdDate;
    public String lastUpdatedBy;
    public long lastUpdatedDate;
    public int auditFlag;//审批状态
    public int htTssId;//入伙状态
    public List<BannerBean> trusteeshipImgBeans;
    public Object longitude;//经度
    public Object latitude;//纬度
    public int price;//单价
    public int agencyId;
    public Object rcNo;
    public int rcStatus;
    public int isAudit;
    public int owerId;//业主id
    public String tsDetail;
    public String mainImg;
    public String orderNo;
    public int roomId;//房屋 ID
    public int cityId;
    public int regionId;
    public int banId;
    public int floorId;
    public String floorName;
    public String expireTime;
    public String configureId;
    public double acreage;
    public String roomAddress;
    public int htRtypeId;
    public int htOtId;
    public int htDtId;
    public int htRtId;

    public static class BannerBean implements Serializable{

        public int id;
        public int ptId;
        public String ptImgUrl;
        public Object createdBy;
        public Object createdDate;
        public Object lastUpdatedBy;
        public Object lastUpdatedDate;
    }
}

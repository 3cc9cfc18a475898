/*
 * A single record with typeId, title, agencyId, content and audit strings, all keyed by
 * @SerializedName. Its fields match RepairTypeBean.DataBean, but the two classes share no type, so
 * a change to one is not reflected in the other.
 */
package com.rendanix.aoyuandata.bean.property;

import com.google.gson.annotations.SerializedName;

public class RepairChargingStandardBean {

    @SerializedName("createdBy")
    public String createdBy;
    @SerializedName("createdDate")
    public String createdDate;
    @SerializedName("lastUpdatedBy")
    public String lastUpdatedBy;
    @SerializedName("lastUpdatedDate")
    public String lastUpdatedDate;
    @SerializedName("typeId")
    public int typeId;
    @SerializedName("title")
    public String title;
    @SerializedName("agencyId")
    public String agencyId;
    @SerializedName("content")
    public String content;
}

/*
 * Models one consultation as a Gson-mapped record shaped like ComplaintDetailBean: String fields
 * keyed by their @SerializedName values, plus a consultMsgList of message entries. Every scalar is
 * a String, so ids and statuses need parsing before numeric use.
 */
package com.rendanix.aoyuandata.bean.personal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConsultDetailBean {

    @SerializedName("id")
    public String id;
    @SerializedName("agencyId")
    public String agencyId;
    @SerializedName("userName")
    public String userName;
    @SerializedName("phone")
    public String phone;
    @SerializedName("consultContent")
    public String consultContent;
    @SerializedName("consultStatus")
    public String consultStatus;
    /**
     * Kept as one String under the key consultImgsUrl; nothing here splits it into separate URLs.
     */
    @SerializedName("consultImgsUrl")
    public String consultImgsUrl;
    @SerializedName("consultVoiceUrl")
    public String consultVoiceUrl;
    @SerializedName("jb")
    public String jb;
    @SerializedName("consultType")
    public String consultType;
    @SerializedName("createdDate")
    public String createdDate;
    @SerializedName("createdBy")
    public String createdBy;
    @SerializedName("lastUpdatedDate")
    public String lastUpdatedDate;
    @SerializedName("lastUpdatedBy")
    public String lastUpdatedBy;
    /**
     * Null when the key is absent, so check it before iterating.
     */
    @SerializedName("consultMsgList")
    public List<ConsultMsgListBean> consultMsgList;

    /**
     * Each message entry ties back to its consultation through consultId. createdRole and msgType
     * are raw strings that this class leaves uninterpreted.
     */
    public static class ConsultMsgListBean {

        @SerializedName("id")
        public String id;
        @SerializedName("consultId")
        public String consultId;
        @SerializedName("msgContent")
        public String msgContent;
        @SerializedName("msgType")
        public String msgType;
        @SerializedName("msgImgUrl")
        public String msgImgUrl;
        @SerializedName("msgVoiceUrl")
        public String msgVoiceUrl;
        @SerializedName("msgStatus")
        public String msgStatus;
        @SerializedName("createdRole")
        public String createdRole;
        @SerializedName("createdDate")
        public String createdDate;
        @SerializedName("createdBy")
        public String createdBy;
        @SerializedName("lastUpdatedDate")
        public String lastUpdatedDate;
        @SerializedName("lastUpdatedBy")
        public String lastUpdatedBy;
        @SerializedName("userName")
        public String userName;
    }
}

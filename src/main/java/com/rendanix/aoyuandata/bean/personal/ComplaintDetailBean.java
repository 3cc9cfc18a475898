/*
 * Models one complaint as a Gson-mapped record: each field reads the JSON key named in its
 * @SerializedName, and complantMsgList holds the complaint's messages as ComplantMsgListBean
 * entries. Every scalar field, here and in the nested bean, is a String. So ids, statuses and
 * dates arrive as text, and any numeric or date use needs parsing by the caller.
 */
package com.rendanix.aoyuandata.bean.personal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComplaintDetailBean {

    @SerializedName("id")
    public String id;
    @SerializedName("agencyId")
    public String agencyId;
    @SerializedName("userName")
    public String userName;
    @SerializedName("phone")
    public String phone;
    @SerializedName("complantContent")
    public String complantContent;
    @SerializedName("complantStatus")
    public String complantStatus;
    @SerializedName("complantImgUrl")
    public String complantImgUrl;
    @SerializedName("complantVoiceUrl")
    public String complantVoiceUrl;
    @SerializedName("jb")
    public String jb;
    @SerializedName("complantType")
    public String complantType;
    @SerializedName("repairsId")
    public String repairsId;
    @SerializedName("complantAppraiseLevel")
    public String complantAppraiseLevel;
    @SerializedName("createdDate")
    public String createdDate;
    @SerializedName("createdBy")
    public String createdBy;
    @SerializedName("lastUpdatedDate")
    public String lastUpdatedDate;
    @SerializedName("lastUpdatedBy")
    public String lastUpdatedBy;
    /**
     * Gson leaves this null when the key is absent, so check it before iterating; an empty JSON
     * array gives an empty list.
     */
    @SerializedName("complantMsgList")
    public List<ComplantMsgListBean> complantMsgList;

    /**
     * Each message points back to its complaint through complantId. msgType, msgStatus and
     * createdRole are kept as raw strings that this class never interprets.
     */
    public static class ComplantMsgListBean {

        @SerializedName("id")
        public String id;
        @SerializedName("complantId")
        public String complantId;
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

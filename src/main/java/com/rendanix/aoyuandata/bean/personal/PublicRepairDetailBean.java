/*
 * Models a public repair's detail as Gson-mapped fields: its status, the people involved, the
 * address, and three lists of attachments, messages and steps. The lists keep the order they
 * arrive in; msgOrder and stepOrder are carried, but nothing here sorts by them.
 */
package com.rendanix.aoyuandata.bean.personal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PublicRepairDetailBean {

    /**
     * status and the int ids stay 0 when their keys are missing, which looks the same as a sent 0.
     */
    @SerializedName("status")
    public int status;
    @SerializedName("content")
    public String content;
    @SerializedName("processPhone")
    public String processPhone;
    @SerializedName("repairsUserName")
    public String repairsUserName;
    @SerializedName("publicRepairsId")
    public int publicRepairsId;
    @SerializedName("processUserName")
    public String processUserName;
    @SerializedName("repairsPhone")
    public String repairsPhone;
    @SerializedName("agencyId")
    public int agencyId;
    @SerializedName("address")
    public String address;
    @SerializedName("publicRepairsCode")
    public String publicRepairsCode;
    @SerializedName("processUserId")
    public String processUserId;
    @SerializedName("repairsAppUserId")
    public int repairsAppUserId;
    /**
     * Each list is null, not empty, when its key is absent.
     */
    @SerializedName("attachments")
    public List<AttachmentsBean> attachments;
    @SerializedName("msgs")
    public List<MsgsBean> msgs;
    @SerializedName("steps")
    public List<StepsBean> steps;

    /**
     * type is an int code kept uninterpreted here.
     */
    public static class AttachmentsBean {

        @SerializedName("attachmentId")
        public int attachmentId;
        @SerializedName("type")
        public int type;
        @SerializedName("url")
        public String url;
    }

    public static class MsgsBean {

        @SerializedName("msgOrder")
        public int msgOrder;
        @SerializedName("msgContent")
        public String msgContent;
        @SerializedName("msgTime")
        public long msgTime;
        @SerializedName("msgId")
        public int msgId;
    }

    /**
     * stepCode and stepOrder are independent values; this class does not tie one to the other.
     */
    public static class StepsBean {

        @SerializedName("stepTitile")
        public String stepTitile;
        @SerializedName("stepId")
        public int stepId;
        @SerializedName("stepOrder")
        public int stepOrder;
        @SerializedName("stepDesc")
        public String stepDesc;
        @SerializedName("stepTime")
        public long stepTime;
        @SerializedName("stepCode")
        public int stepCode;
    }
}

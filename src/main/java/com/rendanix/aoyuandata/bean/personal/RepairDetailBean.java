/*
 * Models one repair order with its requester, agency, status history, attachments and type
 * entries, mapped by Gson. It is Serializable, so an order can be written with Java serialization
 * along with its nested lists. That needs every reachable object to be Serializable, which the
 * nested beans are; the two List<?> fields must likewise hold serializable elements at runtime.
 * Dates and statuses stay Strings, and the class does no parsing or validation.
 */
package com.rendanix.aoyuandata.bean.personal;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RepairDetailBean implements Serializable {

    @SerializedName("id")
    public int id;
    @SerializedName("repairCode")
    public String repairCode;
    @SerializedName("phone")
    public String phone;
    @SerializedName("serviceCost")
    public String serviceCost;
    @SerializedName("appUserId")
    public int appUserId;
    @SerializedName("description")
    public String description;
    @SerializedName("repairStatus")
    public String repairStatus;
    @SerializedName("source")
    public String source;
    @SerializedName("createdBy")
    public String createdBy;
    @SerializedName("createdDate")
    public String createdDate;
    @SerializedName("helpStatus")
    public String helpStatus;
    @SerializedName("bookDate")
    public String bookDate;
    @SerializedName("agencyId")
    public int agencyId;
    @SerializedName("agencyName")
    public String agencyName;
    /**
     * pageNum and pageSize sit on the detail record itself. They are filled only if the response
     * carries them and otherwise stay 0.
     */
    @SerializedName("pageNum")
    public int pageNum;
    @SerializedName("pageSize")
    public int pageSize;
    @SerializedName("sysAppUser")
    public SysAppUserBean sysAppUser;
    @SerializedName("repairTypes")
    public List<repairTypesBean> repairTypes;
    @SerializedName("repairStatuses")
    public List<RepairStatusesBean> repairStatuses;
    @SerializedName("repairAttachments")
    public List<RepairAttachmentsBean> repairAttachments;
    /**
     * repairUsers and repairReviews have untyped elements, so Gson fills them with generic maps,
     * lists, strings and doubles.
     */
    @SerializedName("repairUsers")
    public List<?> repairUsers;
    @SerializedName("repairReviews")
    public List<?> repairReviews;

    public static class SysAppUserBean implements Serializable {
        @SerializedName("userId")
        public int userId;
        @SerializedName("username")
        public String username;
        @SerializedName("startTime")
        public String startTime;
        @SerializedName("lastLogin")
        public String lastLogin;
        @SerializedName("source")
        public String source;
        @SerializedName("mobile")
        public String mobile;
    }

    public static class repairTypesBean implements Serializable {
        public String createdBy;
        public String createdDate;
        public int typeId;
        public String title;
        public String repairCode;
        public String content;
        public int busiId;
    }

    /**
     * Each status row carries its repairCode. repairsStatus, statusDesc and showType are kept as
     * raw strings, and no ordering is enforced here.
     */
    public static class RepairStatusesBean implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("repairCode")
        public String repairCode;
        @SerializedName("repairsStatus")
        public String repairsStatus;
        @SerializedName("statusDesc")
        public String statusDesc;
        @SerializedName("bz")
        public String bz;
        @SerializedName("createdDate")
        public String createdDate;
        @SerializedName("createdBy")
        public String createdBy;
        @SerializedName("showType")
        public String showType;
    }

    /**
     * Each attachment row is linked to the order by repairCode and holds one attachmentUrl.
     */
    public static class RepairAttachmentsBean implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("repairCode")
        public String repairCode;
        @SerializedName("source")
        public String source;
        @SerializedName("createdDate")
        public String createdDate;
        @SerializedName("createdBy")
        public String createdBy;
        @SerializedName("status")
        public String status;
        @SerializedName("attachmentUrl")
        public String attachmentUrl;
    }
}

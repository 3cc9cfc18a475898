/*
 * Maps one page of complaints from a paged JSON response: the top-level fields describe the page,
 * and list holds its ListBean rows. Those rows repeat ComplaintDetailBean's complaint fields but
 * leave their messages untyped. The paging numbers are stored as sent; nothing here derives pages
 * from total and pageSize or checks that size matches the length of list.
 */
package com.rendanix.aoyuandata.bean.personal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComplaintListBean {

    /**
     * A missing numeric or boolean key leaves 0 or false, which cannot be told apart from a sent
     * zero or false.
     */
    @SerializedName("total")
    public int total;
    @SerializedName("pageNum")
    public int pageNum;
    @SerializedName("pageSize")
    public int pageSize;
    @SerializedName("size")
    public int size;
    @SerializedName("startRow")
    public int startRow;
    @SerializedName("endRow")
    public int endRow;
    @SerializedName("pages")
    public int pages;
    @SerializedName("prePage")
    public int prePage;
    @SerializedName("nextPage")
    public int nextPage;
    @SerializedName("hasPreviousPage")
    public boolean hasPreviousPage;
    @SerializedName("hasNextPage")
    public boolean hasNextPage;
    @SerializedName("firstPage")
    public int firstPage;
    @SerializedName("lastPage")
    public int lastPage;
    @SerializedName("list")
    public List<ListBean> list;

    public static class ListBean {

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
         * The elements have no declared type, so Gson fills them with generic maps, lists, strings
         * and doubles rather than message beans.
         */
        @SerializedName("complantMsgList")
        public List<?> complantMsgList;
        @SerializedName("redundancyInfo")
        public String redundancyInfo;
        /**
         * Typed as Object, so it holds whatever JSON shape arrives (string, number, map, list or
         * null) and needs a runtime type check before any cast.
         */
        @SerializedName("refultReason")
        public Object refultReason;
    }
}

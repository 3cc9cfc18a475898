/*
 * A list type: the class extends ArrayList of DataBean, so the object itself holds the entries and
 * maps from a JSON array.
 */
package com.rendanix.aoyuandata.bean.property;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 维修类型
 */

public class RepairTypeBean extends ArrayList<RepairTypeBean.DataBean> {

    public static class DataBean {
        /**
         * The created and updated dates are typed String here, not long, so they are kept in the
         * text form the source sends.
         */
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
}

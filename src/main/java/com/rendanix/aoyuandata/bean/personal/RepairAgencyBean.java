/*
 * Holds a list of repair agency entries. Each entry carries location, contact, verification flag
 * and timestamps as Gson-mapped fields.
 */
package com.rendanix.aoyuandata.bean.personal;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RepairAgencyBean extends ArrayList<RepairAgencyBean.DataBean> {

    public static class DataBean {
        @SerializedName("id")
        public int id;
        @SerializedName("city")
        public int city;
        /**
         * The JSON key is provice exactly as written; changing the annotation would stop this
         * field from being filled.
         */
        @SerializedName("provice")
        public int provice;
        @SerializedName("pid")
        public int pid;
        @SerializedName("name")
        public String name;
        @SerializedName("imgUrl")
        public String imgUrl;
        /**
         * latitude and longitude stay 0.0 when absent, so a missing location cannot be told from
         * one at 0,0.
         */
        @SerializedName("latitude")
        public double latitude;
        @SerializedName("longitude")
        public double longitude;
        @SerializedName("contact")
        public String contact;
        @SerializedName("type")
        public String type;
        @SerializedName("isVerifi")
        public int isVerifi;
        @SerializedName("address")
        public String address;
        @SerializedName("workTime")
        public String workTime;
        @SerializedName("depth")
        public String depth;
        @SerializedName("introduction")
        public String introduction;
        @SerializedName("createdBy")
        public String createdBy;
        /**
         * createdDate and lastUpDate are numbers here, unlike the String dates in the repair
         * detail beans.
         */
        @SerializedName("createdDate")
        public long createdDate;
        @SerializedName("lastUpDate")
        public long lastUpDate;
        @SerializedName("lastUpDateBy")
        public String lastUpDateBy;
    }
}

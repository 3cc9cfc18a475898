/*
 * Response shape with an integer count and a datalist of entries, each holding release, pick-up
 * and claim details under JSON keys fixed by @SerializedName. Nothing here checks that count
 * matches the size of datalist.
 */
package com.rendanix.aoyuandata.bean.property;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 失物招领
 */

public class LostPropertyBean {

    @SerializedName("count")
    public int count;
    @SerializedName("datalist")
    public List<DatalistBean> datalist;

    public static class DatalistBean {

        @SerializedName("agencyId")
        public int agencyId;

        @SerializedName("claimDesc")
        public String claimDesc;

        /**
         * claimTime and releaseTime are primitive long, so a missing time reads 0 rather than
         * null.
         */
        @SerializedName("claimTime")
        public long claimTime;
        @SerializedName("claimUserCard")
        public String claimUserCard;
        @SerializedName("claimUserName")
        public String claimUserName;
        @SerializedName("claimUserPhone")
        public String claimUserPhone;
        @SerializedName("loseItemDesc")
        public String loseItemDesc;
        @SerializedName("loseItemId")
        public int loseItemId;
        @SerializedName("loseItemName")
        public String loseItemName;
        @SerializedName("pickUserName")
        public String pickUserName;
        @SerializedName("pickUserPhone")
        public String pickUserPhone;
        @SerializedName("releaseTime")
        public long releaseTime;
        @SerializedName("releaseUserId")
        public String releaseUserId;
        @SerializedName("releaseUserName")
        public String releaseUserName;
        @SerializedName("releaseUserPhone")
        public String releaseUserPhone;
        @SerializedName("status")
        public int status;

        /**
         * loseItemImages stays null, not empty, when its key is absent, so callers must check it
         * before iterating.
         */
        @SerializedName("loseItemImages")
        public List<String> loseItemImages;
    }

}

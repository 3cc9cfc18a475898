/*
 * Maps a list response holding count and a datalist of public repair summaries, each with its id,
 * address, status and code.
 */
package com.rendanix.aoyuandata.bean.personal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PublicRepairListBean {

    /**
     * count is stored as sent, and nothing here checks it against the size of datalist.
     */
    @SerializedName("count")
    public int count;
    @SerializedName("datalist")
    public List<DatalistBean> datalist;

    public static class DatalistBean {

        @SerializedName("publicRepairsId")
        public int publicRepairsId;
        @SerializedName("agencyId")
        public int agencyId;
        @SerializedName("content")
        public String content;
        @SerializedName("address")
        public String address;
        @SerializedName("status")
        public int status;
        @SerializedName("publicRepairsCode")
        public String publicRepairsCode;
    }
}

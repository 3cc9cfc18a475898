/*
 * Models the dictionary as a list: the class extends ArrayList of DataBean, so the object itself
 * holds the entries and maps from a JSON array.
 */
package com.rendanix.aoyuandata.bean.property;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 数据字典
 */

public class DataDictionaryBean extends ArrayList<DataDictionaryBean.DataBean> {

    public static class DataBean {
        @SerializedName("bianma")
        public String bianma;
        @SerializedName("jb")
        public int jb;
        @SerializedName("name")
        public String name;
        @SerializedName("ordyBy")
        public int ordyBy;
        @SerializedName("parentId")
        public int parentId;
        @SerializedName("pbm")
        public String pbm;
        @SerializedName("zdId")
        public int zdId;
    }
}

/*
 * Gson model of one page of consultation results: the list key holds rows whose fields map to the
 * same-named JSON keys, all read as strings.
 */
package com.rendanix.aoyuandata.bean.personal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the user's consultations (custConsultList.do), paged like ComplaintListBean.
 */
public class ConsultListBean {

    @SerializedName("list")
    public List<ListBean> list;

    /**
     * Each field stays null when the server omits its key.
     */
    public static class ListBean {

        @SerializedName("id")
        public String id;
        @SerializedName("consultContent")
        public String consultContent;
        @SerializedName("consultStatus")
        public String consultStatus;
        @SerializedName("consultType")
        public String consultType;
        @SerializedName("createdDate")
        public String createdDate;
    }
}

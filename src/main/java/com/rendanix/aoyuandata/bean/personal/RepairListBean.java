/*
 * Holds a list of repair summaries mapped by Gson. Its DataBean does not implement Serializable,
 * so Java-serializing a non-empty list throws NotSerializableException.
 */
package com.rendanix.aoyuandata.bean.personal;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RepairListBean extends ArrayList<RepairListBean.DataBean> {

    public static class DataBean {

        @SerializedName("id")
        public int id;
        @SerializedName("repairCode")
        public String repairCode;
        @SerializedName("description")
        public String description;
        @SerializedName("address")
        public String address;
        @SerializedName("repairStatus")
        public String repairStatus;
    }
}

/*
 * Holds a list of repair evaluations, each tied to an order by repairCode.
 */
package com.rendanix.aoyuandata.bean.personal;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RepairEvaluateBean extends ArrayList<RepairEvaluateBean.DataBean> implements Serializable {

    public static class DataBean implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("repairCode")
        public String repairCode;
        /**
         * choiceIds and score are single Strings; nothing here splits the ids or parses the score
         * as a number.
         */
        @SerializedName("choiceIds")
        public String choiceIds;
        @SerializedName("createdBy")
        public String createdBy;
        @SerializedName("createdDate")
        public String createdDate;
        @SerializedName("description")
        public String description;
        @SerializedName("score")
        public String score;
    }
}

/*
 * A Serializable list of staff entries; the class extends ArrayList of DataBean, so the object is
 * itself the list. Each entry carries identity, department and agency fields plus counters and
 * flags under JSON keys fixed by @SerializedName.
 */
package com.rendanix.aoyuandata.bean.property;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 员工信息
 */

public class StaffListBean extends ArrayList<StaffListBean.DataBean> implements Serializable {

    public static class DataBean implements Serializable {

        @SerializedName("employeeId")
        public String employeeId;
        @SerializedName("employeeName")
        public String employeeName;
        @SerializedName("headPortrait")
        public String headPortrait;
        @SerializedName("departmentName")
        public String departmentName;
        @SerializedName("agencyId")
        public int agencyId;
        @SerializedName("agencyName")
        public String agencyName;
        /**
         * favourableNo, proposalNo, isFavourable and isProposal are primitive ints, so an absent
         * key leaves them at 0.
         */
        @SerializedName("favourableNo")
        public int favourableNo;
        @SerializedName("proposalNo")
        public int proposalNo;
        @SerializedName("isFavourable")
        public int isFavourable;
        @SerializedName("isProposal")
        public int isProposal;
        @SerializedName("employeeUsername")
        public String employeeUsername;
    }
}

/*
 * Carries member profile data in the data field of a BaseResponse subclass, with the profile keys
 * mapped through @SerializedName.
 */
package com.rendanix.aoyuandata.bean.personal;

import com.rendanix.aoyuandata.bean.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class MemberInfoBean extends BaseResponse {

    public Data data;

    /**
     * A non-static inner class, so creating one with new needs an enclosing MemberInfoBean
     * instance. isHomeOwner and memberId stay 0 when their keys are absent.
     */
    public class Data {

        @SerializedName("advance")
        public String advance;
        @SerializedName("headImg")
        public String headImg;
        @SerializedName("isHomeOwner")
        public int isHomeOwner;
        @SerializedName("memberId")
        public int memberId;
        @SerializedName("memberIdEncrypt")
        public String memberIdEncrypt;
        @SerializedName("nickName")
        public String nickName;
    }
}

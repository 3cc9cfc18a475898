/*
 * Holds goodsId and agreeCount under fixed JSON keys; both read 0 if absent.
 */
package com.rendanix.aoyuandata.bean.property;

import com.google.gson.annotations.SerializedName;

/**
 * 好评赞
 */

public class PraiseBean {

    @SerializedName("goodsId")
    public int goodsId;
    @SerializedName("agreeCount")
    public int agreeCount;
}

/*
 * Holds feedbackId under a fixed JSON key; it reads 0 when absent.
 */
package com.rendanix.aoyuandata.bean.property;

import com.google.gson.annotations.SerializedName;

/**
 * 提交意见
 */

public class FeedbackBean {
    @SerializedName("feedbackId")
    public int feedbackId;
}

/*
 * Gson fields of a WeChat Pay order; the JSON key package is a Java keyword, so it maps onto
 * packageX.
 */
package com.rendanix.aoyuandata.bean.property;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付实体
 */

public class WXPayBean {
    public String appid;
    public String partnerid;
    public String prepayid;
    @SerializedName("package")
    public String packageX;
    public String noncestr;
    public String timestamp;
    public String sign;
}

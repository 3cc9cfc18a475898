/*
 * Pairs an integer result code with a text description.
 */
package com.rendanix.aoyuandata.bean.property;

/**
 * 支付结果bean
 */

public class PayResultBean {

    public int code;
    public String desc;
}

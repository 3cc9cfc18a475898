/*
 * Wraps one string token in the field QNToken, null until set.
 */
package com.rendanix.aoyuandata.bean.property;

public class QiNiuTokenBean {

    public String QNToken;
}

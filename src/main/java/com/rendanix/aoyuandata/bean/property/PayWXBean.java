package com.rendanix.aoyuandata.bean.property;

/**
 * 微信支付实体
 */

public class PayWXBean {
}

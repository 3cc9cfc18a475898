/*
 * Outcome of a WeChat payment as passed between the pay activity and helper.
 */
package com.rendanix.aoyuandata.wxapi;

public enum PayStatus {
    PAY_CANCEL, PAY_FAILURE, PAY_SUCCESS

}

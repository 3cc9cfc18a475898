/*
 * Extends BaseResponse typed on itself and adds one int flag, isExist.
 */
package com.rendanix.aoyuandata.bean.usercenter;

import com.rendanix.aoyuandata.bean.BaseResponse;

import java.io.Serializable;

public class IsRegisterBean extends BaseResponse<IsRegisterBean> implements Serializable {

    public int isExist;

}

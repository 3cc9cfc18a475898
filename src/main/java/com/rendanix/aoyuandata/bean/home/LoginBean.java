package com.rendanix.aoyuandata.bean.home;

/**
 * Description:  登陆实体
 */
public class LoginBean {

}

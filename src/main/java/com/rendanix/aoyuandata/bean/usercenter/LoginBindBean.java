/*
 * Plain holder pairing a bound user's account details with a token. Unlike LoginBean it is not
 * Serializable, and its user carries password, phone and endTime.
 */
package com.rendanix.aoyuandata.bean.usercenter;

/**
 * 绑定登录bean
 */
public class LoginBindBean {

    public UserInfoBean userInfo;
    public String token;

    public static class UserInfoBean {

        public int userId;
        public String username;
        public String password;
        public String phone;
        public String lastLogin;
        public String deviceId;
        public String source;
        public String version;
        public String appVersion;
        public String status;
        public String startTime;
        public String endTime;
    }
}

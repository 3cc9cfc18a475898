/*
 * Holder for a login result with tokens, a member id and a user whose nested UserThirdBean holds a
 * channel, openId, icon URL and gender. Unlike LoginBean it is not Serializable and has no
 * pushInfo or agencyList, and its user carries a password field.
 */
package com.rendanix.aoyuandata.bean.usercenter;

public class ThridLoginBean {

    public UserInfoBean userInfo;
    public String rendanixToken;
    public String rendanixMemberId;
    public String token;

    public static class UserInfoBean {

        public int userId;
        public String username;
        public String password;
        public String mobile;
        public String lastLogin;
        public String deviceId;
        public String source;
        public String version;
        public String appVersion;
        public String status;
        public String startTime;
        public Object avatar;
        public String name;
        public Object nickname;
        public Object sex;
        public Object email;
        public Object ip;
        public Object birthday;
        public UserThirdBean userThird;

        public static class UserThirdBean {

            public int id;
            public int userId;
            public int channel;
            public String openId;
            /**
             * createdDate is a long, while the other time fields here are strings.
             */
            public long createdDate;
            public Object name;
            public String iconUrl;
            public int gender;
        }
    }
}

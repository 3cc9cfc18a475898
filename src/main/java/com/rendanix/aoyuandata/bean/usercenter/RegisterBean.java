/*
 * Serializable holder for a registration result: user details with their rooms, push alias and
 * tags, a token and an agency list.
 */
package com.rendanix.aoyuandata.bean.usercenter;

import java.io.Serializable;
import java.util.List;

/**
 * Same top-level fields as LoginBean except rendanixToken and rendanixMemberId. Many user fields are
 * Object, so their values stay untyped.
 */
public class RegisterBean implements Serializable {

    public UserInfoBean userInfo;
    public PushInfoBean pushInfo;
    public String token;
    /**
     * Entries are untyped, so callers must cast each one.
     */
    public List<?> agencyList;

    public static class UserInfoBean implements Serializable {

        public int userId;
        public String username;
        public String source;
        /**
         * Unlike LoginBean, name, nickname and avatar are Object here, so code reading them as
         * strings needs a cast or toString.
         */
        public Object name;
        public Object nickname;
        public Object avatar;
        public Object sex;
        public String mobile;
        public Object email;
        public String lastLogin;
        public Object deviceId;
        public Object version;
        public Object appVersion;
        public Object tag;
        public Object ip;
        public Object status;
        public String startTime;
        public Object birthday;
        /**
         * Holds the same RoomBean type that LoginBean's user carries.
         */
        public List<RoomBean> roomList;
        public Object userThird;
    }

    public static class PushInfoBean implements Serializable {

        public String alias;
        public String tags;
    }
}

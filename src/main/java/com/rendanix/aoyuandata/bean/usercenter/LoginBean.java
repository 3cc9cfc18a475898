/*
 * Serializable holder for a login result: user details, push alias and tags, three string tokens
 * or ids, and an untyped agency list. The nested UserInfoBean reaches RoomBean through roomList.
 * All of these nested types must stay Serializable for a LoginBean with rooms to serialize.
 */
package com.rendanix.aoyuandata.bean.usercenter;

import java.io.Serializable;
import java.util.List;

public class LoginBean implements Serializable {

    public UserInfoBean userInfo;
    public String rendanixToken;
    public String rendanixMemberId;
    public PushInfoBean pushInfo;
    public String token;
    /**
     * The element type is unknown (List<?>), so readers can only treat entries as Object.
     */
    public List<?> agencyList;

    public static class UserInfoBean implements Serializable {

        public int userId;
        public String username;
        public String nickname;
        public String mobile;
        public String tag;
        public Object email;
        public Object ip;
        public String status;
        public Object sex;
        public Object birthday;
        public String lastLogin;
        public String deviceId;
        public String source;
        public String startTime;
        public String version;
        public String appVersion;
        public String avatar;
        public String name;
        public Object userThird;
        public List<RoomBean> roomList;
    }

    public static class PushInfoBean implements Serializable {

        public String alias;
        public String tags;
    }
}

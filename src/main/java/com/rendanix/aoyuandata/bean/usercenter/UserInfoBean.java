/*
 * Serializable user record with typed fields. sex is an int, and the other scalar fields besides
 * userId are strings, unlike the Object-typed fields of LoginBean's nested user.
 */
package com.rendanix.aoyuandata.bean.usercenter;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

    public int userId;
    public String username;
    public String name;
    public String nickname;
    public String avatar;
    public int sex;
    public String mobile;
    public String email;
    public String lastLogin;
    public String deviceId;
    public String source;
    public String version;
    public String appVersion;
    public String tag;
    public String ip;
    public String status;
    public String startTime;
    public String birthday;
    public UserThirdBean userThird;

    /**
     * Empty nested type; it holds no data.
     */
    public static class UserThirdBean implements Serializable {
    }
}

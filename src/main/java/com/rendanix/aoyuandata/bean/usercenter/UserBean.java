/*
 * Serializable user profile with private fields behind getters and setters, plus two public string
 * fields for member id and token. It can be built empty or from name, avatar, member id, gender,
 * phone and nickname. Within this class, name, fileUrl, roomList and thirdAvatarUrl change only
 * through their setters.
 */
package com.rendanix.aoyuandata.bean.usercenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息类
 */
public class UserBean implements Serializable {
    private String userName;
    private String avatarUrl;
    private int gender;
    private int memberId;
    private String phoneNumber;
    private String NickName;
    private String name;
    private String fileUrl;
    private List<RoomBean> roomList;


    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public List<RoomBean> getRoomList() {
        // Returns a new empty list when none is set, so callers can iterate without a null check;
        // items added to that returned list are lost because the field stays null.
        return roomList == null ? new ArrayList<RoomBean>() : roomList;
    }

    public void setRoomList(List<RoomBean> roomList) {
        this.roomList = roomList;
    }

    public UserBean() {
    }

    /**
     * memberId comes before gender and both are ints, so swapping the two arguments still compiles
     * but stores each value in the other field.
     */
    public UserBean(String userName, String avatarUrl, int memberId, int gender, String phoneNumber,String nickName) {
        this.userName = userName;
        this.avatarUrl = avatarUrl;
        this.memberId = memberId;
        this.gender = gender;
        this.phoneNumber = phoneNumber;
        this.NickName = nickName;
    }
    /**
     * These public strings sit outside the getter/setter pattern and are separate from the private
     * int memberId.
     */
    public String rendanixMemberId;
    public String rendanixToken;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return NickName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getGender() {
        return gender;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }


    //第三方登录返回的头像地址
    private String thirdAvatarUrl;

    public String getThirdAvatarUrl() {
        return thirdAvatarUrl;
    }

    public void setThirdAvatarUrl(String thirdAvatarUrl) {
        this.thirdAvatarUrl = thirdAvatarUrl;
    }
}

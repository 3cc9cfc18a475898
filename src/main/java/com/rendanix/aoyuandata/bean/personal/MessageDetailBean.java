/*
 * Holds one message's fields. Here hideContent is an int and memberId a String, unlike the types
 * MessageListBean.ListBean uses.
 */
package com.rendanix.aoyuandata.bean.personal;

import java.io.Serializable;

public class MessageDetailBean implements Serializable {

    public int messageId;
    public String messageType;

    public String memberId;
    public String sendTimeStr;
    public long sendTime;

    public String showContent;
    public int hideContent;
    public long expiresIn;
    public int readState;
}

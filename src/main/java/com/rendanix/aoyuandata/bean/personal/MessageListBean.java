/*
 * Holds one page of messages: the paging counters and flags are kept as sent, and list carries
 * ListBean rows that nothing here sorts or filters.
 */
package com.rendanix.aoyuandata.bean.personal;

import java.io.Serializable;
import java.util.List;

public class MessageListBean implements Serializable {

    public int total;
    public int pageNum;
    public int pageSize;
    public int size;
    public int startRow;
    public int endRow;
    public int pages;
    public int prePage;
    public int nextPage;

    public int firstPage;
    public int lastPage;

    public List<ListBean> list;

    public boolean hasPreviousPage;
    public boolean hasNextPage;


    /**
     * Shares its field names with MessageDetailBean but types memberId as int and hideContent as
     * String, so copying values between the two needs conversion.
     */
    public static class ListBean implements Serializable {

        public int messageId;
        public String messageType;

        public int memberId;
        public String sendTimeStr;
        public long sendTime;

        public String showContent;
        public String hideContent;
        public long expiresIn;
        public int readState;
    }
}

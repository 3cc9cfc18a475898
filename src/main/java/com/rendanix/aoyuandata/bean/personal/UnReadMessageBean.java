package com.rendanix.aoyuandata.bean.personal;

import java.io.Serializable;
import java.util.List;

public class UnReadMessageBean implements Serializable {

    public List<UnReadCountBean> unReadCount;

    /**
     * messageId is a String here but an int in the message beans.
     */
    public static class UnReadCountBean implements Serializable {

        public int count;
        public String messageId;

        public String title;
        public String typeId;

        public String content;
        /**
         * sendTime is a String and sendDate a long.
         */
        public String sendTime;
        public long sendDate;
    }
}

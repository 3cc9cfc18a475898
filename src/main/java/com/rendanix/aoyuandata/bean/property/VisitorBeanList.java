/*
 * One page of entries: primitive paging counters plus a list of VisitorBean records. Only
 * VisitorBean implements Serializable, so a single entry can be Java-serialized on its own while
 * the page wrapper cannot.
 */
package com.rendanix.aoyuandata.bean.property;

import java.io.Serializable;
import java.util.List;

/**
 * 访客
 */

public class VisitorBeanList {

    public int total;
    public int pageNum;
    public int pageSize;
    public int size;
    public int startRow;
    public int endRow;
    public int pages;
    public int prePage;
    public int nextPage;
    public boolean hasPreviousPage;
    public boolean hasNextPage;
    public int firstPage;
    public int lastPage;
    public List<VisitorBean> list;

    public static class VisitorBean implements Serializable{

        public int invitationId;
        public int invitationStatus;
        public String createdBy;
        public String createdDate;
        /**
         * lastUpdatedBy and lastUpdatedDate are Object while createdDate is a String, so their
         * runtime type must be checked before use.
         */
        public Object lastUpdatedBy;
        public Object lastUpdatedDate;
        public int delFlag;
        public String url;
        public int userId;
        public int roomId;
        public String effectiveTime;
        public int gender;
        public String visitorName;
    }
}

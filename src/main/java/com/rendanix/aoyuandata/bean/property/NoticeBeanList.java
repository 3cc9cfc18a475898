/*
 * A Serializable page of entries: paging counters plus a list of NoticeBean, each of which nests
 * its own noticeImgList of image entries. Every level implements Serializable, so the whole tree
 * can be Java-serialized as long as its Object-typed fields hold serializable values.
 */
package com.rendanix.aoyuandata.bean.property;

import java.io.Serializable;
import java.util.List;

public class NoticeBeanList implements Serializable{

    /**
     * Counters are primitives, so unset values read 0 or false rather than null.
     */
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
    public List<NoticeBean> list;

    public static class NoticeBean implements Serializable{

        public int id;
        public String agencyId;
        public String agencyName;
        public String title;
        public String content;
        public String createdBy;
        public String createdDate;
        public Object lastUpdatedBy;
        public Object lastUpdatedDate;
        /**
         * top is typed Object, so its runtime type must be checked before use.
         */
        public Object top;
        public String type;
        public List<NoticeImgListEntity> noticeImgList;

        public static class NoticeImgListEntity implements Serializable {
            public int id;
            public int ptId;
            public String ptImgUrl;
            public Object createdBy;
            public Object createdDate;
            public Object lastUpdatedBy;
            public Object lastUpdatedDate;
        }
    }
}

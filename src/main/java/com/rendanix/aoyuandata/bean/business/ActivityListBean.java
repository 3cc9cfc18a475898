/*
 * Holds one page of merchant activities. The paging counters sit beside list, whose ListBean
 * entries carry ActivityDetailBean's fields minus lastUpdatedDate, lastUpdatedBy and telphone.
 * Nothing here keeps the counters in step with list; each holds whatever was assigned.
 */
package com.rendanix.aoyuandata.bean.business;

import java.util.List;

/**
 * Description:  商家活动列表
 */
public class ActivityListBean {

    public int pageNum;
    public int pageSize;
    public int size;
    public int startRow;
    public int endRow;
    public int total;
    public int pages;
    public int prePage;
    public int nextPage;
    public boolean hasPreviousPage;
    public boolean hasNextPage;
    public int firstPage;
    public int lastPage;
    /**
     * Null until assigned, which callers must tell apart from an empty page.
     */
    public List<ListBean> list;

    public static class ListBean {

        public int id;
        public String createdDate;
        public String name;
        public String startTime;
        public String endTime;
        public int shopId;
        public String introduction;
        public String createdBy;
        public int status;
        public String storeId;
        public String shopName;
        public String storeName;
        public String img;
    }
}

/*
 * Two success overloads, one taking the whole notice bean list and one only its items, each with
 * the page tag.
 */
package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.property.NoticeBeanList;

import java.util.List;

public interface NoticeListContract {

    interface NoticeListCallback{
        void onNoticeListLoaded(int pageTag, NoticeBeanList noticeBeanList);

        void onNoticeListLoaded(List<NoticeBeanList.NoticeBean> list, int pageTag);
    }

}

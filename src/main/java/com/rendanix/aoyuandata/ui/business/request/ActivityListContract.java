/*
 * Callback for the mall activity list: showList gets one page of results and showError gets the
 * failure message.
 */
package com.rendanix.aoyuandata.ui.business.request;

import com.rendanix.aoyuandata.bean.business.ActivityListBean;

/**
 * 商场活动列表
 */
public class ActivityListContract {
    public interface ActivityListView {
        void showList(ActivityListBean bean);

        void showError(String message);
    }
}

/*
 * Callback for the activity detail screen: showDetail gets the loaded bean and showError gets the
 * failure message.
 */
package com.rendanix.aoyuandata.ui.business.request;

import com.rendanix.aoyuandata.bean.business.ActivityDetailBean;

/**
 * 活动详情
 */
public class ActivityDetailContract {
    public interface ActivityDetailView {
        void showDetail(ActivityDetailBean bean);

        void showError(String message);
    }
}

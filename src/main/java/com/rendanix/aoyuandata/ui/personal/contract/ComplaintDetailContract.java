package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.personal.ComplaintDetailBean;

public class ComplaintDetailContract {
    public interface ComplaintDetailView {
        void onComplaintDetail(ComplaintDetailBean detailBean);

        void onError();
    }
}

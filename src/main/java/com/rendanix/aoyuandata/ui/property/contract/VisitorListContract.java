package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.property.VisitorBeanList;

import java.util.List;

/**
 * Success passes only the list, while the error callback passes only pageTag.
 */
public interface VisitorListContract {

    interface VisitorListListener{
        void onVisitorListLoaded(List<VisitorBeanList.VisitorBean> list);

        void onVisitorListError(int pageTag);
    }

}

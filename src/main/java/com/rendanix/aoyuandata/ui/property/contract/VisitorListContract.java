package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.property.VisitorBeanList;

import java.util.List;

/**
 * Success passes only the list; a deletion passes back the removed row's position.
 */
public interface VisitorListContract {

    interface VisitorListListener{
        void onVisitorListLoaded(List<VisitorBeanList.VisitorBean> list);

        void onItemRemoved(int position);
    }

}

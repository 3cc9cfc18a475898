/*
 * Each type list has a loaded method and a failed method that takes an error text, and two further
 * methods open a consult or complaint detail by integer id.
 */
package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.property.FeedBackBeanList;

/**
 * Type lists and submissions of the consult and complaint pages.
 */
public interface FeedBackContract {

    interface FeedBackListener{
        void onConsultTypesLoaded(FeedBackBeanList beanList);

        void onConsultTypesFailed(String error);

        void onComplaintTypesLoaded(FeedBackBeanList beanList);

        void onComplaintTypesFailed(String error);

        void openConsultDetail(int id);

        void openComplaintDetail(int id);
    }

}

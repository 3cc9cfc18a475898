package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.property.FeedBackBeanList;

/**
 * onListLoaded and onSubmitResult are both overloaded, so every implementer must define all six
 * methods.
 */
public interface FeedBackContract {

    interface FeedBackListener{
        void onListLoaded(FeedBackBeanList beanList);

        void onListError(String error);

        void onSubmitResult(FeedBackBeanList beanList);

        void onSubmitError(String error);

        void onListLoaded(int pageTag);

        void onSubmitResult(int resCode);
    }

}

/*
 * Callback for loading a page of cars: success gets the page tag and the cars, and failure only
 * the tag.
 */
package com.rendanix.aoyuandata.ui.property.contract;

import com.rendanix.aoyuandata.bean.property.CarBeanList;

import java.util.List;

public interface CarListContract {

    interface CarListCallback{
        void onCarsLoaded(int pageTag, List<CarBeanList.CarBean> list);

        void onCarsFailed(int pageTag);
    }

}

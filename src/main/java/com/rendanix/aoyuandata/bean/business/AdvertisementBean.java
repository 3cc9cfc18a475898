/*
 * Models an advertisement response as the list itself. The class extends ArrayList of BeannerBean,
 * so an instance is indexed and iterated directly. Each entry nests its own list of image records.
 */
package com.rendanix.aoyuandata.bean.business;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 商期广告
 */
public class AdvertisementBean extends ArrayList<AdvertisementBean.BeannerBean> {


    /**
     * A non-static inner class, so creating one with new needs an enclosing AdvertisementBean, as
     * in outer.new BeannerBean(); the same holds for AdvertisementImgBeansBean inside it.
     */
    public class BeannerBean {

        public int id;
        public String name;
        public String content;
        public int onSale;
        public int type;
        public int sort;
        public long beginTime;
        public long endTime;
        public long createdDate;
        public String createdBy;
        /**
         * Typed as Object, so the stored value must be type-checked before any cast.
         */
        public Object lastUpdatedDate;
        public Object lastUpdatedBy;
        public List<AdvertisementImgBeansBean> advertisementImgBeans;

        public class AdvertisementImgBeansBean {

            public int id;
            public Object createdDate;
            public Object lastUpdatedDate;
            public int paId;
            public String paImgUrl;
            public Object createdBy;
            public Object lastUpdatedBy;
        }
    }
}

/*
 * Holds the home page's top section: a flash-sale activity, announcements, slide ads, a mobile
 * flash-sale banner and configured entries, each in its own inner class. Gson's @SerializedName
 * binds fields to JSON keys, so several Java names differ from their keys, such as announcement
 * from acs and slid from chars. The bean and all five inner classes are Serializable. Because the
 * inner classes are not static, serializing one also writes its enclosing GoalBuyBean, and
 * creating one with new needs an outer instance.
 */
package com.rendanix.aoyuandata.bean.home;

import com.rendanix.aoyuandata.bean.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description: 首页顶部商品相关信息实体类
 */
public class GoalBuyBean  implements Serializable {
    /**
     * Declared explicitly, so serialized copies stay readable after field changes while this value
     * is kept. SecKillData, AnnounceMent and SlidAdv repeat the same number, but each class is
     * versioned on its own, so the shared value links nothing.
     */
    private static final long serialVersionUID = 6500977941089159715L;

    /**
     * The JSON key secKillActivity fills secKillData. Renaming the field leaves parsing unchanged,
     * but editing the annotation string changes which key is read.
     */
    @SerializedName("secKillActivity")
    public SecKillData secKillData;
    @SerializedName("acs")
    public ArrayList<AnnounceMent> announcement;
    @SerializedName("chars")
    public ArrayList<SlidAdv> slid;
    @SerializedName("mobileSecKill")
    public MobileSeckillBean mobileSecKill;
    @SerializedName("configures")
    public ArrayList<Configures> configures;
    /**
     * Extends BaseResponse, so its fields sit beside whatever BaseResponse declares.
     * currentEndTime, nextStartTime and sysDate are longs, while startDate, endDate and modifyDate
     * are strings.
     */
    public class SecKillData extends BaseResponse implements Serializable {
        private static final long serialVersionUID = 6500977941089159715L;
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("secKillImg")
        public String secKillImg;
        @SerializedName("secKillUrl")
        public String secKillUrl;
        @SerializedName("currentEndTime")
        public long currentEndTime; //当前场结束时间
        @SerializedName("nextStartTime")
        public long nextStartTime;  //下一个场次开始时间
        /**
         * Stored as a long like currentEndTime and nextStartTime, so a difference such as
         * currentEndTime − sysDate needs no parsing: 5000 − 2000 gives 3000 in their shared unit.
         */
        @SerializedName("sysDate")
        public long sysDate;
        @SerializedName("startDate")
        public String startDate;
        @SerializedName("endDate")
        public String endDate;
        @SerializedName("modifyDate")
        public String modifyDate;
    }

    public class AnnounceMent implements Serializable {
        private static final long serialVersionUID = 6500977941089159715L;
        @SerializedName("title")
        public String title;
        @SerializedName("info")
        public String info;
    }

    public class SlidAdv implements Serializable {
        private static final long serialVersionUID = 6500977941089159715L;
        /**
         * The key adImg maps to the snake_case field ad_img, and ad_name, ad_url and product_id
         * follow the same pattern. When tracing the JSON, search by key, not by field name.
         */
        @SerializedName("adImg")
        public String ad_img;
        @SerializedName("isNav")
        public String isNav;
        @SerializedName("pointType")
        public String pointType;
        @SerializedName("adName")
        public String ad_name;
        @SerializedName("adUrl")
        public String ad_url;
        @SerializedName("activityId")
        public String activityId;
        @SerializedName("searchWords")
        public String searchWords;
        @SerializedName("productId")
        public String product_id;
        /**
         * Gson leaves it false when the key is absent.
         */
        @SerializedName("secKill")
        public boolean secKill;//是否是秒杀活动

    }

    public class MobileSeckillBean implements Serializable {

        public String secKillUrl;
        public long currentEndTime;
        public long nextStartTime;
        public long sysDate;
        public String secKillImg;
        /**
         * Height and width arrive as strings and must be parsed before any layout arithmetic.
         */
        public String imgHeight;
        public String imgWidth;
        public String secKillTitle;
    }

    /**
     * No serialVersionUID is declared, so adding or removing fields changes the derived one and
     * older serialized copies no longer read back.
     */
    public class Configures implements Serializable {

        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("url")
        public String url;
        @SerializedName("startTime")
        public String startTime;
        @SerializedName("endTime")
        public String endTime;
        @SerializedName("img")
        public String img;
        @SerializedName("btnId")
        public String btnId;
        /**
         * page and sort are the only int fields; everything else, including startTime and endTime,
         * is a String.
         */
        @SerializedName("page")
        public int page;
        @SerializedName("isDefault")
        public String isDefault;
        @SerializedName("sort")
        public int sort;
    }
}

/*
 * Exercises the mall (business) screens of one current mall against a StandInServer. setUp saves
 * mall 101 in the session, and most screens read their mall from there. count and row reach the
 * screen's R.id.recyclerview: count asks the adapter, while row forces a layout so a row view
 * exists to tap. stored searches a server section's serialised records for one field value. Taps
 * and started intents go through HomeTest.tap and HomeTest.next, which read each activity's own
 * queue of started intents.
 */
package com.rendanix.aoyuandata.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.rendanix.aoyuandata.AppTestSupport;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.bean.business.MallCityBean;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.business.activity.ActivityFavorableActivity;
import com.rendanix.aoyuandata.ui.business.activity.ActivityListActivity;
import com.rendanix.aoyuandata.ui.business.activity.BusinessCenterActivity;
import com.rendanix.aoyuandata.ui.business.activity.GoodsListActivity;
import com.rendanix.aoyuandata.ui.business.activity.IndoorMapActivity;
import com.rendanix.aoyuandata.ui.business.activity.ShopListActivity;
import com.rendanix.aoyuandata.ui.business.activity.UserFeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static com.rendanix.aoyuandata.AppTestSupport.loginAs;
import static com.rendanix.aoyuandata.AppTestSupport.session;
import static com.rendanix.aoyuandata.AppTestSupport.start;
import static com.rendanix.aoyuandata.AppTestSupport.waitFor;
import static com.rendanix.aoyuandata.home.HomeTest.next;
import static com.rendanix.aoyuandata.home.HomeTest.tap;
import static com.rendanix.aoyuandata.AppTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Mall jobs D1-D7 (D8, one good's page, is in HomeTest). */
@RunWith(RobolectricTestRunner.class)
public class BusinessTest {
    /**
     * Replaced in setUp before each test, so records the tests check, such as favourites and
     * feedback, start from the fixture's state.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        // Mall id 101 is the value d1 expects back in the mallId extra. The name is what the mall
        // screens show as the current mall.
        MallCityBean mall = new MallCityBean();
        mall.mallId = 101;
        mall.name = "阳光广场";
        session().saveCurrentMall(mall);
    }

    private static int count(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    /**
     * Measures the list at 480 by 4000 px and lays it out so its children exist without a window.
     * getChildAt counts laid-out children, which line up with adapter positions while the list is
     * scrolled to the top.
     */
    private static View row(Activity a, int index) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(index);
    }

    /**
     * Matches the serialised JSON text of each record. For example, field collectionId with value
     * 15 looks for the substring "collectionId":15 with no space after the colon.
     */
    private boolean stored(String section, String field, int value) {
        for (JsonElement e : server.list(section)) if (e.toString().contains("\"" + field + "\":" + value)) return true;
        return false;
    }

    @Test
    public void d1MallHomeAndD5GoodsByThemeAndD6ShopsByCategoryAndIndoorMap() {
        // The mall home must first show 11 list rows and reveal the activity block with its date
        // range. The limited-time, hot-shops and banner sections must also be visible, and the
        // activity banner passes mallId 101 on.
        BusinessCenterActivity mall = start(BusinessCenterActivity.class, new Intent());
        waitFor(() -> count(mall) == 11);
        waitFor(() -> mall.findViewById(R.id.bc_activity_layout).getVisibility() == View.VISIBLE);
        assertEquals("2017-05-01--2017-05-31", ((TextView) mall.findViewById(R.id.tv_activity_date)).getText().toString());
        for (int id : new int[]{R.id.bc_limit_time_buy_layout, R.id.home_header_shops_layout, R.id.bc_rollpagerview})
            assertEquals(View.VISIBLE, mall.findViewById(id).getVisibility());
        tap(mall.findViewById(R.id.im_activity_banner));
        assertEquals(101, next(mall).getIntExtra("mallId", 0));

        tap(mall.findViewById(R.id.bc_limit_time_buy_more));
        Activity goods = start(GoodsListActivity.class, next(mall));
        // The limited-time goods list loads three items.
        waitFor(() -> count(goods) == 3);

        AdapterView<?> grid = (AdapterView<?>) mall.findViewById(R.id.bg_classify_gridview);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // Clicks the first category with no item view. That opens a shop list of five shops, whose
        // floor spinner ends up with four entries.
        grid.performItemClick(null, 0, 0);
        ShopListActivity shops = start(ShopListActivity.class, next(mall));
        waitFor(() -> count(shops) == 5);
        Spinner floors = (Spinner) shops.findViewById(R.id.spinner_floor);
        waitFor(() -> floors.getAdapter() != null && floors.getAdapter().getCount() == 4);

        tap(mall.findViewById(R.id.iv_indoor_map));
        Activity map = start(IndoorMapActivity.class, next(mall));
        AdapterView<?> floorList = (AdapterView<?>) map.findViewById(R.id.lv_floor);
        // The indoor map's floor list fills with three floors.
        waitFor(() -> floorList.getAdapter() != null && floorList.getAdapter().getCount() == 3);
        RecyclerView mallShops = (RecyclerView) mall.findViewById(R.id.recyclerview);
        // Scrolling far past the end triggers load-more, which grows the list from 11 to 18 rows.
        mallShops.scrollBy(0, 100000);
        waitFor(() -> count(mall) == 18);
        // Keeps scrolling on every poll until the 18th row (position 17) is the last one visible,
        // proving the new rows can be reached.
        waitFor(() -> { mallShops.scrollBy(0, 100000); return ((LinearLayoutManager) mallShops.getLayoutManager()).findLastVisibleItemPosition() == 17; });
    }

    @Test
    public void d2MallActivitiesAndOneActivity() {
        // The activity list for mall 101 has two rows. Tapping the second opens activity 302,
        // whose page shows its title and date.
        Activity list = start(ActivityListActivity.class, new Intent().putExtra("mallId", 101));
        waitFor(() -> count(list) == 2);
        tap(row(list, 1));
        Intent detail = next(list);
        assertEquals(302, detail.getIntExtra("activityId", 0));
        Activity page = start(ActivityFavorableActivity.class, detail);
        TextView title = (TextView) page.findViewById(R.id.tv_activity_title);
        waitFor(() -> "换季五折".equals(title.getText().toString()));
        assertEquals("2017-05-10--2017-06-10", ((TextView) page.findViewById(R.id.tv_date)).getText().toString());
        // This activity has no phone number, so the phone icon gives the empty-number toast. The
        // shop name then opens shop 12 through intent_data.
        tap(page.findViewById(R.id.im_phone));
        assertEquals("电话号码不能为空哦", toast());
        tap(page.findViewById(R.id.tv_shop_name));
        assertEquals(12, next(page).getIntExtra("intent_data", 0));
        // Shop 11's page must show an activity date in its header.
        TextView date = (TextView) shop(11).findViewById(R.id.tv_activity_date);
        waitFor(() -> "2017-05-01--2017-05-31".equals(date.getText().toString()));
    }

    /**
     * Opens a shop page as ContainerActivity flag 1005 with the shop id in intent_data. It waits
     * until the shop name view exists and is non-empty, so callers get a page that has loaded.
     */
    private Activity shop(int id) {
        Activity shop = start(ContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("fragment_flag", 1005).putExtra("intent_data", id));
        waitFor(() -> shop.findViewById(R.id.tv_shopname) != null && ((TextView) shop.findViewById(R.id.tv_shopname)).getText().length() > 0);
        return shop;
    }

    @Test
    public void d3ShopPageFavouriteAndLikeAndD4Feedback() {
        // A guest on shop 14 gets the no-phone toast for the phone icon and a please-log-in toast
        // for the favourite heart.
        Activity guest = shop(14);
        tap(guest.findViewById(R.id.im_shop_phone));
        assertEquals("店铺未开放电话", toast());
        tap(guest.findViewById(R.id.rl_Collect));
        assertEquals("请先登录", toast());

        loginAs("13800000001", "123456");
        Activity shop = shop(15);
        View heart = shop.findViewById(R.id.rl_Collect);
        TextView faves = (TextView) shop.findViewById(R.id.tv_fave_num);
        // Three taps on the heart toggle the favourite. The count must read 1, 0, 1, and the
        // favorites section must hold a record for shop 15 exactly when it reads 1.
        for (String shown : new String[]{"1", "0", "1"}) {
            tap(heart);
            waitFor(() -> shown.equals(faves.getText().toString()));
            assertEquals(shown.equals("1"), stored("favorites", "collectionId", 15));
        }
        waitFor(() -> count(shop) == 2);
        // Tapping the praise count on the second product row likes good 206, so its agree list
        // holds one entry. A second tap empties the list again.
        tap(row(shop, 1).findViewById(R.id.tv_praise_count));
        waitFor(() -> "1".equals(((TextView) row(shop, 1).findViewById(R.id.tv_praise_count)).getText().toString()));
        assertTrue(server.find("goods", "id", "206").toString().contains("\"agree\":[1]"));
        tap(row(shop, 1).findViewById(R.id.tv_praise_count));
        waitFor(() -> server.find("goods", "id", "206").toString().contains("\"agree\":[]"));

        // The header's right button opens feedback, whose subtype spinner gets two entries.
        // Submitting with no content is refused with a toast.
        tap(shop.findViewById(R.id.header_layout_rightview_container));
        Activity feedback = start(UserFeedbackActivity.class, next(shop));
        Spinner sub = (Spinner) feedback.findViewById(R.id.spinner_subtype);
        waitFor(() -> sub.getAdapter() != null && sub.getAdapter().getCount() == 2);
        tap(feedback.findViewById(R.id.btn_submit));
        assertEquals("请选择类型并填写反馈内容", toast());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("店员态度很好");
        // With content filled in, a submit finishes the screen and leaves a feedback record for
        // shop 15.
        tap(feedback.findViewById(R.id.btn_submit));
        waitFor(feedback::isFinishing);
        assertTrue(stored("shopFeedbacks", "shopId", 15));
    }
}

package com.rendanix.aoyuandata.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.rendanix.aoyuandata.AppTestSupport;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.bean.home.CityBean;
import com.rendanix.aoyuandata.bean.init.CMBeanList;
import com.rendanix.aoyuandata.common.util.Prefs;
import com.rendanix.aoyuandata.db.DictionaryDao;
import com.rendanix.aoyuandata.ui.MainActivity;
import com.rendanix.aoyuandata.ui.business.activity.SelectCityActivity;
import com.rendanix.aoyuandata.ui.business.activity.SpecialGoodsDetailsActivity;
import com.rendanix.aoyuandata.ui.home.activity.SearchActivity;
import com.rendanix.aoyuandata.ui.home.activity.SearchHistoryActivity;
import com.rendanix.aoyuandata.ui.personal.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandInServer;

import static com.rendanix.aoyuandata.AppTestSupport.session;
import static com.rendanix.aoyuandata.AppTestSupport.settle;
import static com.rendanix.aoyuandata.AppTestSupport.start;
import static com.rendanix.aoyuandata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home tab jobs B1-B6: the feed, the mall choice, notices, shortcuts, the quick menu and search. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    private RecyclerView home() {
        main = start(MainActivity.class, new Intent());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() > 15);
        return list;
    }

    /** A tap as a person makes it: after a pause (fast repeats are dropped) and the press animation. */
    static void tap(View view) {
        settle(350);
        assertTrue(view.performClick());
        settle(400);
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void b1FeedShowsTheSectionsAndPagesTheShops() {
        RecyclerView list = home();
        assertTrue(((ViewGroup) main.findViewById(R.id.home_header_shops_list_layout)).getChildCount() > 0);
        View flash = ((ViewGroup) main.findViewById(R.id.home_header_flash_list_layout)).getChildAt(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_header_select_layout).getVisibility());
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 19);
        tap(flash);
        assertEquals(SpecialGoodsDetailsActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void b2NearestMallIsChosenAdIsKeptAndAMallCanBePicked() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.address() + "/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        String part = "--b\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n";
        c.getOutputStream().write((String.format(part, "token", server.uploadToken()) + String.format(part, "key", "startpage-ad.gif")
                + String.format(part, "file", "GIF89a") + "--b--\r\n").getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        session().setLocation(new CityBean("深圳", 114.1, 22.5));
        main = start(MainActivity.class, new Intent());
        waitFor(() -> session().getCurrentMall() != null && session().getCurrentMall().mallId == 103);
        waitFor(() -> !Prefs.getString("StartPageBean").isEmpty());
        assertEquals("https://m.shop.example/act/5", JSONObject.parseObject(Prefs.getString("StartPageBean")).getString("url"));

        DictionaryDao.getInstance(main).updateMarkets(main, new Gson().fromJson(
                "[{agencyId:101,name:'阳光广场',cityId:36,cityName:'广州'},{agencyId:103,name:'万象城',cityId:37,cityName:'深圳'}]", CMBeanList.class));
        tap(main.findViewById(R.id.home_location));
        Activity pick = start(SelectCityActivity.class, next(main));
        ListView cities = (ListView) pick.findViewById(R.id.lv_city), malls = (ListView) pick.findViewById(R.id.lv_mall);
        cities.performItemClick(null, 1, 1);
        assertEquals("万象城 ✓", malls.getAdapter().getItem(0));
        cities.performItemClick(null, 0, 0);
        malls.performItemClick(null, 0, 0);
        assertEquals(101, session().getCurrentMall().mallId);
        assertTrue(pick.isFinishing());
    }

    /** Logged-in runs are left out: the endless notice rotation never lets Robolectric's looper go idle. */
    @Test
    public void b3b4b5GuestSeesNoNoticesAndShortcutsAndMenuLeadToLogin() {
        home();
        assertEquals(View.GONE, main.findViewById(R.id.home_notice_hot_layout).getVisibility());
        tap(main.findViewById(R.id.home_notice_hot_layout));
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        tap(main.findViewById(R.id.home_service_pay));
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        tap(main.findViewById(R.id.home_menu));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.home_menu_house).getVisibility());
        tap(menu.findViewById(R.id.home_menu_shake));
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void b6SearchKeepsHistoryAndFindsGoods() {
        home();
        tap(main.findViewById(R.id.home_edit));
        Activity history = start(SearchHistoryActivity.class, next(main));
        EditText input = (EditText) history.findViewById(R.id.tv_search);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("输入不能为空", toast());
        input.setText("咖啡");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent search = next(history);
        assertEquals("咖啡", search.getStringExtra("search_text"));
        assertEquals(1, ((ViewGroup) start(SearchHistoryActivity.class, new Intent()).findViewById(R.id.tag_layout)).getChildCount());

        SearchActivity result = start(SearchActivity.class, search);
        RecyclerView goods = (RecyclerView) result.findViewById(R.id.rv_commodity);
        waitFor(() -> goods.getAdapter().getItemCount() == 2);
        goods.measure(0, 0);
        goods.layout(0, 0, 480, 800);
        tap(goods.getChildAt(0));
        Activity good = start(SpecialGoodsDetailsActivity.class, next(result));
        TextView name = (TextView) good.findViewById(R.id.tv_commodityname);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("拿铁咖啡", name.getText().toString());
    }
}

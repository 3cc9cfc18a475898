/*
 * Exercises the home tab of MainActivity and the screens it opens against a StandInServer, plus a
 * good's detail page. home() builds MainActivity through an ActivityController kept in shown, so a
 * test can later run its lifecycle. until advances the clock while polling, where plain waitFor
 * would leave paused frames undrawn. tap pauses before and after each click. next and its wrappers
 * opened and page read the intents an activity started. menu opens the quick-menu popup. Tests
 * that log in call home() again, so each user gets a fresh MainActivity.
 */
package com.rendanix.aoyuandata.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.rendanix.aoyuandata.AppTestSupport;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.bean.home.CityBean;
import com.rendanix.aoyuandata.common.util.Prefs;
import com.rendanix.aoyuandata.service.InitDataService;
import com.rendanix.aoyuandata.ui.MainActivity;
import com.rendanix.aoyuandata.ui.business.activity.SelectCityActivity;
import com.rendanix.aoyuandata.ui.business.activity.SpecialGoodsDetailsActivity;
import com.rendanix.aoyuandata.ui.home.activity.SearchActivity;
import com.rendanix.aoyuandata.ui.home.activity.SearchHistoryActivity;
import com.rendanix.aoyuandata.ui.personal.activity.LoginActivity;
import com.rendanix.aoyuandata.ui.personal.activity.MessageCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.rendanix.aoyuandata.AppTestSupport.loginAs;
import static com.rendanix.aoyuandata.AppTestSupport.session;
import static com.rendanix.aoyuandata.AppTestSupport.settle;
import static com.rendanix.aoyuandata.AppTestSupport.start;
import static com.rendanix.aoyuandata.AppTestSupport.toast;
import static com.rendanix.aoyuandata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home tab jobs B1-B6: the feed, the mall choice, notices, shortcuts, the quick menu and search; D8, a good's page. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Replaced in setUp before each test. b2 uploads a file to it, and d8 adds goods to its lists.
     */
    private StandInServer server;
    /**
     * Set by home() or by b2, and read by opened, page and menu, so those helpers need one of them
     * to have run first.
     */
    private MainActivity main;
    private ActivityController<MainActivity> shown;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    /**
     * setup() takes MainActivity through create, start and resume and makes it visible. The wait
     * for more than 15 rows ensures the feed has loaded before a test looks at its sections.
     */
    private RecyclerView home() {
        shown = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main = shown.get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerview);
        until(() -> list.getAdapter().getItemCount() > 15);
        return list;
    }

    /** Waits with the clock running: a paused Choreographer draws (and lifts its sync barrier) only as time passes. */
    static void until(Callable<Boolean> condition) {
        // Each poll first lets 50 ms of clock pass, so frames and delayed posts run between
        // checks.
        waitFor(() -> { settle(50); return condition.call(); });
    }

    /** A tap as a person makes it: after a pause (fast repeats are dropped) and the press animation. */
    static void tap(View view) {
        settle(350);
        assertTrue(view.performClick());
        settle(400);
    }

    /**
     * Reads only the queue of the given activity, not the application's. It returns null when
     * nothing was started.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Compares class names, so the check holds whatever extras the intent carries.
     */
    private void opened(Class<?> screen) {
        assertEquals(screen.getName(), next(main).getComponent().getClassName());
    }

    /**
     * Returns 0 when the started intent has no fragment_flag, so a missing flag fails the
     * expected-value check.
     */
    private int page() {
        return next(main).getIntExtra("fragment_flag", 0);
    }

    /**
     * Opens the quick menu and returns the content view of the latest popup window, so its items
     * can be found by id.
     */
    private View menu() {
        tap(main.findViewById(R.id.home_menu));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void b1FeedShowsTheSectionsAndPagesTheShops() {
        RecyclerView list = home();
        assertTrue(((ViewGroup) main.findViewById(R.id.home_header_shops_list_layout)).getChildCount() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_header_select_layout).getVisibility());
        View flash = ((ViewGroup) main.findViewById(R.id.home_header_flash_list_layout)).getChildAt(0);
        // Scrolling to the bottom loads more, growing the feed to 19 rows.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 19);
        list.scrollBy(0, -100000);
        View pull = main.findViewById(R.id.refreshload_view);
        // Each pair is an action and a y position at x 10: down at 10, moves to 120 and 500, then
        // up at 500, a 490 px pull-down on the refresh view. The refresh reloads the feed, so the
        // count drops below 19.
        for (int[] e : new int[][]{{0, 10}, {2, 120}, {2, 500}, {1, 500}}) pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        until(() -> list.getAdapter().getItemCount() < 19);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 19); // a refresh turns load-more back on
        tap(flash);
        opened(SpecialGoodsDetailsActivity.class);
    }

    @Test
    public void b2NearestMallIsChosenAdIsKeptAndAMallCanBePicked() throws Exception {
        // Posts a multipart form to the server root with token, key and file fields, so the server
        // holds a start-page ad file. InitDataService then runs until it stops itself.
        HttpURLConnection c = (HttpURLConnection) new URL(server.address() + "/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        // Each form part is made by filling in the field name and value. The closing boundary is
        // appended after the last part.
        String part = "--b\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n";
        c.getOutputStream().write((String.format(part, "token", server.uploadToken()) + String.format(part, "key", "startpage-ad.gif")
                + String.format(part, "file", "GIF89a") + "--b--\r\n").getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        ServiceController<InitDataService> init = Robolectric.buildService(InitDataService.class).create().startCommand(0, 1);
        until(() -> shadowOf(init.get()).isStoppedBySelf());
        // With the location set, the home screen must pick the nearest mall and show its name in
        // the hot-shops header. The start-page bean must be saved to Prefs with the ad's URL.
        session().setLocation(new CityBean("深圳", 114.1, 22.5));
        main = start(MainActivity.class, new Intent());
        TextView hotShopsMall = (TextView) main.findViewById(R.id.home_header_shops_location);
        waitFor(() -> "万象城".equals(hotShopsMall.getText().toString()));
        waitFor(() -> !Prefs.getString("StartPageBean").isEmpty());
        assertEquals("https://m.shop.example/act/5", JSONObject.parseObject(Prefs.getString("StartPageBean")).getString("url"));

        tap(main.findViewById(R.id.home_location));
        // Picking the first mall in the list must finish the picker, and the header then shows
        // that mall's name.
        Activity pick = start(SelectCityActivity.class, next(main));
        ((ListView) pick.findViewById(R.id.lv_mall)).performItemClick(null, 0, 0);
        assertTrue(pick.isFinishing());
        waitFor(() -> "阳光广场".equals(hotShopsMall.getText().toString()));
    }

    @Test
    public void b3b4b5NoticesShortcutsAndMenuForGuestNewcomerAndOwner() {
        // As a guest, the notice strip is hidden, and both the pay shortcut and the menu's shake
        // item send the user to login.
        home();
        assertEquals(View.GONE, main.findViewById(R.id.home_notice_hot_layout).getVisibility());
        tap(main.findViewById(R.id.home_service_pay));
        opened(LoginActivity.class);
        tap(menu().findViewById(R.id.home_menu_shake));
        opened(LoginActivity.class);

        // A user with no verified house gets the verify-house toast from the pay shortcut, and
        // both that shortcut and the house menu item open page 1033. The notice strip stays hidden
        // for this user.
        loginAs("13800000007", "777777");
        home();
        tap(main.findViewById(R.id.home_service_pay));
        assertEquals(main.getString(R.string.verify_house), toast());
        assertEquals(1033, page());
        tap(menu().findViewById(R.id.home_menu_house));
        assertEquals(1033, page());
        assertEquals(View.GONE, main.findViewById(R.id.home_notice_hot_layout).getVisibility());

        loginAs("13800000001", "123456");
        ShadowChoreographer.setPaused(true); // the notice ticker animates for ever; frames follow the clock
        home();
        TextView notice = (TextView) main.findViewById(R.id.home_notice_hot);
        until(() -> notice.getText().length() > 0);
        tap(main.findViewById(R.id.home_notice_hot_layout));
        Intent notices = next(main);
        assertEquals(1010, notices.getIntExtra("fragment_flag", 0));
        // The -1 default shows the intent carries an AGENCY_ID of 0 rather than no extra at all.
        assertEquals(0, notices.getIntExtra("AGENCY_ID", -1));
        // Takes the screen through pause, stop, restart and resume, to check that the notice
        // ticker runs again afterwards.
        shown.pause().stop().restart().start().resume();
        Set<String> titles = new HashSet<>();
        // Set.add returns false for a title already seen, so the condition holds only when a new
        // title arrives and brings the count to three.
        until(() -> titles.add(notice.getText().toString()) && titles.size() == 3); // the strip turns again
        // For this user the pay shortcut opens page 1028, and the menu hides the house item. Shake
        // gives the feature-in-development toast, and the info item opens MessageCenterActivity.
        tap(main.findViewById(R.id.home_service_pay));
        assertEquals(1028, page());
        View menu = menu();
        assertEquals(View.GONE, menu.findViewById(R.id.home_menu_house).getVisibility());
        tap(menu.findViewById(R.id.home_menu_shake));
        assertEquals(main.getString(R.string.feature_in_development), toast());
        tap(menu().findViewById(R.id.home_menu_info));
        opened(MessageCenterActivity.class);
    }

    @Test
    public void b6SearchKeepsHistoryAndFindsGoods() {
        home();
        tap(main.findViewById(R.id.home_edit));
        Activity history = start(SearchHistoryActivity.class, next(main));
        EditText input = (EditText) history.findViewById(R.id.tv_search);
        // Enter on an empty field gives a toast and starts nothing. After text is typed, Enter
        // starts the search, and a fresh history screen shows one saved tag.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("输入不能为空", toast());
        input.setText("咖啡");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent search = next(history);
        assertEquals(1, ((ViewGroup) start(SearchHistoryActivity.class, new Intent()).findViewById(R.id.tag_layout)).getChildCount());

        SearchActivity result = start(SearchActivity.class, search);
        RecyclerView goods = (RecyclerView) result.findViewById(R.id.rv_commodity);
        waitFor(() -> goods.getAdapter().getItemCount() == 2);
        // measure(0, 0) passes unspecified size specs in both directions. The layout at 480 by 800
        // px then creates the row views, so a row can be tapped.
        goods.measure(0, 0);
        goods.layout(0, 0, 480, 800);
        tap(goods.getChildAt(0));
        // The first result opens a good's page, which must load that good's name.
        Activity good = start(SpecialGoodsDetailsActivity.class, next(result));
        TextView name = (TextView) good.findViewById(R.id.tv_commodityname);
        waitFor(() -> "拿铁咖啡".equals(name.getText().toString()));

        input = (EditText) result.findViewById(R.id.tv_search);
        // A new search from the results screen, switched to the shops tab, lists two shops. The
        // second one opens container page 1005 for shop 25.
        input.setText("迪");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        result.findViewById(R.id.rb_shop).performClick();
        RecyclerView shops = (RecyclerView) result.findViewById(R.id.rv_shop);
        waitFor(() -> shops.getAdapter().getItemCount() == 2);
        shops.measure(0, 0);
        shops.layout(0, 0, 480, 800);
        tap(shops.getChildAt(1));
        Intent shop = next(result);
        assertEquals(1005, shop.getIntExtra("fragment_flag", 0));
        assertEquals(25, shop.getIntExtra("intent_data", 0));
    }

    @Test
    public void d8AGoodsPageShowsTheGoodOfItsIdOnly() {
        // Adds two goods to shop 31, unless the server already holds a good with that id.
        for (String[] g : new String[][]{{"501", "500ml矿泉水"}, {"500", "保温杯"}}) { // the one named "500" is listed first
            JsonObject good = new JsonObject();
            good.addProperty("id", Integer.parseInt(g[0]));
            good.addProperty("shopId", 31);
            good.addProperty("name", g[1]);
            good.addProperty("price", 10);
            if (server.find("goods", "id", g[0]) == null) server.list("goods").add(good);
        }
        // Each page is opened by its id, passed as a String extra, and must show that good's own
        // name. This holds even when another good's name contains the same digits and that good
        // comes earlier in the list.
        for (String[] g : new String[][]{{"500", "保温杯"}, {"501", "500ml矿泉水"}}) {
            Activity page = start(SpecialGoodsDetailsActivity.class, new Intent().putExtra("intent_data", g[0]));
            TextView name = (TextView) page.findViewById(R.id.tv_commodityname);
            waitFor(() -> g[1].equals(name.getText().toString()));
        }
    }
}

/*
 * Walks the message centre, notice and promotion lists, favourite shops, the user's houses, owner
 * verification by SMS and the open-door screen under Robolectric, with tests run in name order.
 * Helpers build ContainerActivity intents with a fragment flag and optional string or house-bean
 * data, take the intent an activity last started, and lay a recycler view out at 1080 by 1800 so
 * rows at given adapter positions exist as views. Tests log in where they need a session and poll
 * with waitFor until loads from the server appear. e12b seeds 34 messages and 17 favourites before
 * paging through three lists.
 */
package com.rendanix.aoyuandata.messages;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rendanix.aoyuandata.AppTestSupport;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.bean.personal.OwnerHouseBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.MainActivity;
import com.rendanix.aoyuandata.ui.personal.activity.HouseConfirmActivity;
import com.rendanix.aoyuandata.ui.personal.activity.HouseManageActivity;
import com.rendanix.aoyuandata.ui.personal.activity.MessageCenterActivity;
import com.rendanix.aoyuandata.ui.personal.activity.MobileOpenDoorActivity;
import com.rendanix.aoyuandata.ui.personal.activity.MyFavoriteActivity;
import com.rendanix.aoyuandata.ui.personal.activity.RepairDetailsActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInServer;

import static com.rendanix.aoyuandata.AppTestSupport.click;
import static com.rendanix.aoyuandata.AppTestSupport.session;
import static com.rendanix.aoyuandata.AppTestSupport.start;
import static com.rendanix.aoyuandata.AppTestSupport.toast;
import static com.rendanix.aoyuandata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, favourite shops, houses and the open-door screens (jobs E9-E16); tests run in name order. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessagesTest {

    /**
     * intent_data is set only for a String or a house bean; any other value, null included, leaves
     * the extra out.
     */
    private static Intent container(int flag, Object data) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("fragment_flag", flag);
        if (data instanceof String) i.putExtra("intent_data", (String) data);
        if (data instanceof OwnerHouseBean.DataBean) i.putExtra("intent_data", (OwnerHouseBean.DataBean) data);
        return i;
    }

    private static Intent next(Activity a) {
        // Removes and returns the next intent the activity started, or null when there is none.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Throws if the id is missing or is not a text view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lays the list out; the row at an adapter position or null. */
    private static View row(Activity a, int listId, int position) {
        // A fixed 1080 by 1800 measure and layout binds only the rows that fit; a position beyond
        // them gives null, which the waits use as their condition.
        RecyclerView list = (RecyclerView) a.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String rowText(Activity a, int listId, int position, int id) {
        // Throws when the row at this position is not laid out.
        return ((TextView) row(a, listId, position).findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    @Test
    public void e09_messageCenterShowsUnreadCountsAndOpensEachList() {
        AppTestSupport.loginAs("13800000001", "123456");
        MessageCenterActivity center = start(MessageCenterActivity.class, null);
        // Counts arrive from the server after the screen starts, so the coupon count is awaited
        // before anything is read.
        waitFor(() -> "1".equals(text(center, R.id.tv_coupon_count)));
        assertEquals("2", text(center, R.id.tv_notice_count));
        assertEquals("2017-06-02 10:00", text(center, R.id.tv_notice_date));
        click(center, R.id.notice_messages);
        Intent notices = next(center);
        // The notice list is opened with flag 1018 and the unread count as its string data.
        assertEquals("2", notices.getStringExtra("intent_data"));
        assertEquals(1018, notices.getIntExtra("fragment_flag", 0));
        click(center, R.id.coupon_messages);
        // Promotions open with flag 1013.
        assertEquals(1013, next(center).getIntExtra("fragment_flag", 0));
    }

    @Test
    public void e10_noticesAreListedMarkedReadAndOpenWhatTheyConcern() {
        AppTestSupport.loginAs("13800000001", "123456");
        ContainerActivity list = start(ContainerActivity.class, container(1018, "2"));
        // Also waits for the session's notice sync, so notices are marked read before the centre
        // is checked again below.
        waitFor(() -> session().isNoticeSynced() && row(list, R.id.recyclerview, 2) != null);
        assertEquals("5月21日小区停水", rowText(list, R.id.recyclerview, 2, R.id.tv_details));
        // The first notice concerns a listing and opens its detail screen.
        row(list, R.id.recyclerview, 0).performClick();
        ContainerActivity listing = start(ContainerActivity.class, next(list));
        waitFor(() -> "阳光花园精装两房出租".equals(text(listing, R.id.cardetail_title)));
        // The second concerns a repair and opens the repair details with its code.
        row(list, R.id.recyclerview, 1).performClick();
        Intent repair = next(list);
        assertEquals(RepairDetailsActivity.class.getName(), repair.getComponent().getClassName());
        assertEquals("R20170601001", repair.getStringExtra("REPAIRCODE"));
        MessageCenterActivity center = start(MessageCenterActivity.class, null);
        waitFor(() -> "1".equals(text(center, R.id.tv_coupon_count)));
        // After the list was read the notice badge is hidden.
        assertEquals(View.INVISIBLE, center.findViewById(R.id.image_notice).getVisibility());
    }

    @Test
    public void e11_promotionsAreListedAndAnEmptyListLeadsHome() {
        AppTestSupport.loginAs("13800000002", "654321");
        // Opens promotions for the second account with string data 5.
        ContainerActivity own = start(ContainerActivity.class, container(1013, "5"));
        waitFor(() -> session().isCouponSynced() && row(own, R.id.recyclerview, 0) != null);
        assertEquals("新店开业满100减20", rowText(own, R.id.recyclerview, 0, R.id.tv_details));
        ContainerActivity empty = start(ContainerActivity.class, container(1018, ""));
        // A notice list with empty data has nothing to show for this account; the empty layout
        // with its button is drawn as row 0.
        waitFor(() -> row(empty, R.id.recyclerview, 0) != null && empty.findViewById(R.id.empty_layout_btn) != null);
        // Setting tab 1 first makes the reset to tab 0 by the empty button observable.
        session().setMainTab(1);
        click(empty, R.id.empty_layout_btn);
        assertEquals(MainActivity.class.getName(), next(empty).getComponent().getClassName());
        assertEquals(0, session().getMainTab());
    }

    @Test
    public void e12_favouriteShopsAreListedOpenedAndRemoved() {
        AppTestSupport.loginAs("13800000001", "123456");
        MyFavoriteActivity favourites = start(MyFavoriteActivity.class, null);
        waitFor(() -> row(favourites, R.id.recyclerview_nearby_shop, 2) != null);
        row(favourites, R.id.recyclerview_nearby_shop, 0).performClick();
        // A short click opens the shop, passing its id 11.
        assertEquals(11, next(favourites).getIntExtra("intent_data", 0));
        View first = row(favourites, R.id.recyclerview_nearby_shop, 0);
        // A down event, 1 s of clock, then an up 3000 ms later at the same point make a long
        // press.
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppTestSupport.settle(1000);
        first.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 5, 5, 0));
        AppTestSupport.settle(300);
        assertNull(next(favourites)); // a long press only asks to delete
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        waitFor(() -> "取消收藏成功".equals(toast()));
        // The header button enters edit mode; deleting with nothing selected only warns.
        click(favourites, R.id.header_layout_rightview_container);
        click(favourites, R.id.tv_delete_selected);
        assertEquals("请选择删除项", toast());
        MyFavoriteActivity again = start(MyFavoriteActivity.class, null);
        waitFor(() -> row(again, R.id.recyclerview_nearby_shop, 1) != null);
        // Reopening shows the remaining favourites, with the removed shop gone from the first
        // place.
        assertEquals("优衣库", rowText(again, R.id.recyclerview_nearby_shop, 0, R.id.tv_shop_name));
    }

    @Test
    public void e12b_pagedListsComeBackToTheirFirstPageAndANoticeOpensItsRental() {
        StandInServer server = AppTestSupport.server();
        // Each of the 17 rounds adds one notice and one promotion for member 4 and one favourite
        // shop, with shop ids 11 to 27.
        for (int i = 0; i < 17; i++) {
            for (String type : new String[]{"MESSAGE_NOTICE", "UMP_ACTIVITY"}) {
                JsonObject m = new JsonObject();
                m.addProperty("messageId", server.nextId());
                m.addProperty("messageType", type);
                m.addProperty("memberId", 4);
                m.addProperty("sendTimeStr", "2017-07-01 09:00");
                // Round 0 has the latest send time, and its notice is the row 0 the last step
                // opens.
                m.addProperty("sendTime", 1498870800000L - i);
                m.addProperty("showContent", type + i);
                // Only round 0's notice has non-empty hideContent; all the others are empty.
                m.addProperty("hideContent", i == 0 && type.startsWith("M") ? "104_2" : "");
                server.list("messages").add(m);
            }
            JsonObject favourite = new JsonObject();
            favourite.addProperty("id", server.nextId());
            favourite.addProperty("userId", 4);
            favourite.addProperty("collectionId", 11 + i);
            favourite.addProperty("type", 1);
            server.list("favorites").add(favourite);
        }
        // Logs in after seeding, so the lists load the added rows.
        AppTestSupport.loginAs("13800000008", "222222");
        // Each entry: activity class, start intent and list id.
        Object[][] lists = {{ContainerActivity.class, container(1018, ""), R.id.recyclerview}, {ContainerActivity.class, container(1013, ""), R.id.recyclerview},
                {MyFavoriteActivity.class, null, R.id.recyclerview_nearby_shop}};
        for (Object[] l : lists) {
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) l[0], (Intent) l[1]).setup();
            RecyclerView list = (RecyclerView) c.get().findViewById((int) l[2]);
            // The first page holds 15 items; scrolling far past the end loads the rest, 17 in all.
            waitFor(() -> list.getAdapter().getItemCount() == 15);
            list.scrollBy(0, 100000);
            waitFor(() -> list.getAdapter().getItemCount() == 17);
            c.pause().stop().restart().start().resume(); // back from a detail
            // Coming back resets the list to its first page of 15.
            waitFor(() -> list.getAdapter().getItemCount() == 15);
            // Scrolling up and down again must load page two once more, so paging state was reset
            // as well.
            list.scrollBy(0, -100000);
            list.scrollBy(0, 100000);
            waitFor(() -> list.getAdapter().getItemCount() == 17);
        }
        ContainerActivity notices = start(ContainerActivity.class, container(1018, ""));
        waitFor(() -> row(notices, R.id.recyclerview, 0) != null);
        // Round 0's notice opens its rental listing.
        row(notices, R.id.recyclerview, 0).performClick();
        ContainerActivity rental = start(ContainerActivity.class, next(notices));
        waitFor(() -> "翠湖苑一房出售".equals(text(rental, R.id.housedetail_title)));
    }

    @Test
    public void e13_myHousesListsTheRoomsOfTheUser() {
        AppTestSupport.loginAs("13800000001", "123456");
        HouseManageActivity houses = start(HouseManageActivity.class, null);
        waitFor(() -> row(houses, R.id.recyclerview, 1) != null);
        assertEquals("阳光花园-2栋1单元1502", rowText(houses, R.id.recyclerview, 1, R.id.tv_house_detail));
        // The header action is hidden on this screen.
        assertEquals(View.INVISIBLE, houses.findViewById(R.id.header_layout_rightview_container).getVisibility());
    }

    @Test
    public void e14_anOwnerVerifiesTheHouseWithAnSmsCodeAndItCountsForTheLoginGate() {
        StandInServer server = AppTestSupport.server();
        // A mobile number and ID card number for a new owner.
        String mobile = "13800000003", card = "440101198001010033";
        JsonObject form = new JsonObject();
        form.addProperty("mobile", mobile);
        form.addProperty("password", "123456");
        // The code the server issued for this number goes into the registration form.
        form.addProperty("smsCode", server.sendSms(mobile, "1"));
        // Holds the response or failure of the call; the wait below ends once either is stored.
        final Object[] done = new Object[1];
        ApiClient.create2(RuntimeEnvironment.getApplication()).initService().get("user/register/mobile/doRegister", form, new BaseSubscriber(Object.class) {
            public void onFailure(ApiError.ApiException e) { done[0] = e; }
            public void onNext(Object o) { done[0] = o; }
        });
        waitFor(() -> done[0] != null);
        AppTestSupport.loginAs(mobile, "123456");
        // The newly registered user starts with no rooms.
        assertEquals(0, session().getRoomInfos().length);

        ContainerActivity choice = start(ContainerActivity.class, container(1033, null));
        click(choice, R.id.header_layout_rightview_container);
        HouseConfirmActivity confirm = start(HouseConfirmActivity.class, next(choice));
        type(confirm, R.id.et_owner_mobile, mobile);
        click(confirm, R.id.tv_request_captcha);
        // The code sent for verification differs from the registration one, so a change in the
        // last code shows a new SMS went out.
        waitFor(() -> !server.lastSmsCode(mobile).equals(form.get("smsCode").getAsString()));
        // A leading 0 makes the code wrong.
        type(confirm, R.id.et_confirm_captcha, "0" + server.lastSmsCode(mobile));
        // Confirm stays disabled until the card number is filled in too.
        assertFalse(confirm.findViewById(R.id.btn_confirm).isEnabled());
        type(confirm, R.id.et_credit_numebr, card);
        click(confirm, R.id.btn_confirm);
        waitFor(() -> "验证码错误".equals(toast()));
        type(confirm, R.id.et_confirm_captcha, server.lastSmsCode(mobile));
        click(confirm, R.id.btn_confirm);
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent result = next(confirm);
        // The result screen receives card, mobile and two status strings, in that order.
        assertEquals(Arrays.asList(card, mobile, "0", "1"), result.getStringArrayListExtra("intent_data"));
        ContainerActivity shown = start(ContainerActivity.class, result);
        assertTrue(text(shown, R.id.tv_confirm_house_result).contains("1套房屋"));
        click(shown, R.id.btn_confirm_result);
        // Create and start are enough for the house screen to load the rooms into the session.
        Robolectric.buildActivity(HouseManageActivity.class, next(shown)).create().start();
        waitFor(() -> session().getRoomInfos().length == 1);
        // The verified room becomes the user's only owned house.
        assertEquals("翠湖苑-3栋0303", session().getOwnerHouses()[0]);
    }

    @Test
    public void e15_theTenantsOfAHouseCanBeDialled() {
        // The house bean is built in the test with one tenant, so this screen needs no server
        // data.
        OwnerHouseBean.DataBean house = new OwnerHouseBean.DataBean();
        house.redundancyInfo = "阳光花园-1栋1单元101";
        OwnerHouseBean.DataBean.RoomTenantVosBean tenant = new OwnerHouseBean.DataBean.RoomTenantVosBean();
        tenant.tmName = "李四";
        tenant.tmPhone = "13800000002";
        tenant.tmSex = "2";
        house.roomTenantVos = new ArrayList<>(Arrays.asList(tenant));
        ContainerActivity renters = start(ContainerActivity.class, container(1035, house));
        assertEquals("阳光花园-1栋1单元101", text(renters, R.id.tv_house_address));
        assertEquals("李四", rowText(renters, R.id.recyclerview, 0, R.id.tv_name));
        // Tapping the tenant's sex view dials the tenant.
        row(renters, R.id.recyclerview, 0).findViewById(R.id.tv_renter_sex).performClick();
        assertEquals("tel:13800000002", next(renters).getDataString());
    }

    @Test
    public void e16_theOpenDoorScreenAsksForBluetoothAndOffersARetry() {
        MobileOpenDoorActivity intro = start(MobileOpenDoorActivity.class, null);
        click(intro, R.id.tv_bottom);
        ContainerActivity open = start(ContainerActivity.class, next(intro));
        // Confirming the dialog asks the system to enable Bluetooth.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        Intent enable = shadowOf(open).getNextStartedActivityForResult().intent;
        assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE", enable.getAction());
        // Refusing shows a toast and reveals the retry button.
        shadowOf(open).receiveResult(enable, Activity.RESULT_CANCELED, null);
        assertEquals("不允许蓝牙开启", toast());
        assertEquals(View.VISIBLE, open.findViewById(R.id.tv_try_again).getVisibility());
        MobileOpenDoorActivity again = start(MobileOpenDoorActivity.class, null);
        // Started again, the intro finishes at once and forwards to the container with flag 1027.
        assertTrue(again.isFinishing());
        assertEquals(1027, next(again).getIntExtra("fragment_flag", 0));
    }
}

/*
 * Exercises the property screens under Robolectric: the community feed, announcements, fee payment
 * by Alipay and WeChat, payment history, visitor invitations and passes, staff rating and
 * lost-and-found, with tests run in name order. Screens open as ContainerActivity chosen by
 * fragment flag. next falls back to the application's started intents, row finds the list under
 * either of two ids and lays it out at 1080 by 3000, and until moves the clock 50 ms before each
 * check. Several tests add entries to server data before opening a screen; j01 and j03 take theirs
 * out again once it has been read.
 */
package com.rendanix.aoyuandata.property;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.bean.property.VisitorBeanList;
import com.rendanix.aoyuandata.pop.PayMonthDialog;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.WebViewActivity;
import com.rendanix.aoyuandata.wheel.WheelView;
import com.rendanix.aoyuandata.wxapi.WXEntryActivity;
import com.rendanix.aoyuandata.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.concurrent.Callable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.rendanix.aoyuandata.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Community, notices, fees, visitors, staff rating and lost-and-found (J1-J3, J14-J21, N2, N4, N8). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PropertyTest {

    private static void login() {
        loginAs("13800000001", "123456");
    }

    private static ContainerActivity open(int flag) {
        // Every screen here is a ContainerActivity chosen by its fragment_flag extra.
        return start(ContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("fragment_flag", flag));
    }

    private static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Some intents are started through the application rather than the activity, so both
        // queues are checked, the activity's first.
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Object o, int id) {
        return ((TextView) (o instanceof Activity ? ((Activity) o).findViewById(id) : ((View) o).findViewById(id))).getText().toString();
    }

    private static void tap(View v) {
        v.performClick();
    }

    /** Lays the list out and returns the row at an adapter position, or null. */
    private static View row(Activity a, int position) {
        // Screens name their list either recyclerview or recyclerView; the first one present is
        // used.
        RecyclerView list = (RecyclerView) a.findViewById(a.findViewById(R.id.recyclerview) != null ? R.id.recyclerview : R.id.recyclerView);
        // OR-ing each size with EXACTLY builds the measure spec directly, 1080 by 3000, tall
        // enough to bind many rows.
        list.measure(1080 | View.MeasureSpec.EXACTLY, 3000 | View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 1080, 3000);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    /** Waits while the clock moves on (frames follow the clock while the choreographer is paused). */
    private static void until(Callable<Boolean> c) {
        waitFor(() -> { settle(50); return c.call(); });
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void j01_communityFeedSwitchesCommunityAndOpensItsTiles() {
        JsonArray tenants = server().find("rooms", "roomId", "201").getAsJsonArray("roomTenantVos");
        JsonObject me = new JsonObject();
        me.addProperty("tmPhone", "13800000002");
        tenants.add(me); // a tenant in both communities for this test only
        // The tenant entry is removed even if login throws, so later tests see the room as before.
        try {
            loginAs("13800000002", "654321");
        } finally {
            tenants.remove(me);
        }
        ShadowChoreographer.setPaused(true); // the notice ticker animates for ever; frames follow the clock
        ContainerActivity a = open(1000);
        until(() -> row(a, 2) != null);
        assertTrue(text(row(a, 1), R.id.item_content).startsWith("端午"));
        click(a, R.id.topbar_title);
        // This entry of the title popup switches to the other community, as the title check below
        // shows.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(2131755043).performClick();
        settle(400);
        assertEquals("翠湖苑", text(a, R.id.topbar_title));
        View pull = a.findViewById(R.id.refreshload_view);
        // Events with action codes DOWN, MOVE, MOVE, UP: press at y 10, drag to 120 and then 500,
        // release at 500, a pull-down that refreshes the feed.
        for (int[] e : new int[][]{{0, 10}, {2, 120}, {2, 500}, {1, 500}}) pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        until(() -> row(a, 1) != null && text(row(a, 1), R.id.item_content).startsWith("翠湖苑"));
        row(a, 0).findViewById(R.id.header_community_express).performClick();
        // The express tile opens the web view screen with the express tracking site.
        Intent web = next(a);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.kuaidi100.com", web.getStringExtra("wb_url"));
    }

    @Test
    public void j03_announcementListOpensOneAnnouncement() {
        login();
        JsonArray pictures = server().find("notices", "id", "1").getAsJsonArray("noticeImgList");
        JsonObject picture = new JsonObject();
        picture.addProperty("ptImgUrl", "notice-4-1.jpg");
        pictures.add(picture); // a notice with a picture, for this test only
        ContainerActivity list = open(1010);
        waitFor(() -> row(list, 1) != null);
        // Removed once the list has loaded, so only this load saw the picture.
        pictures.remove(picture);
        assertEquals("二期停水通知", text(row(list, 1), R.id.item_title));
        row(list, 0).performClick();
        Intent open = next(list);
        open.writeToParcel(Parcel.obtain(), 0); // as a device does when it starts the screen
        ContainerActivity d = start(ContainerActivity.class, open);
        WebView web = (WebView) d.findViewById(R.id.notice_detail_webview);
        // The detail renders HTML into the web view; the wait ends once data has been loaded with
        // a base URL.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("消防演练"));
    }

    @Test
    public void j14_payChosenMonthsByAlipay() {
        login();
        ContainerActivity a = open(1028);
        // The fee value is shown once the room's fees have loaded.
        waitFor(() -> a.findViewById(R.id.paycost_fee_wuye_value).getVisibility() == View.VISIBLE);
        click(a, R.id.paycost_fee_wuye);
        ContainerActivity wuye = start(ContainerActivity.class, next(a));
        // Confirming a month dialog with nothing chosen warns that a month is needed.
        new PayMonthDialog(wuye, null, null).show();
        tap(dialog().findViewById(R.id.dialog_pay_btn_sure));
        assertEquals("请选择缴费月份", toast());
        RecyclerView months = (RecyclerView) wuye.findViewById(R.id.recyclerview);
        months.getAdapter().notifyDataSetChanged(); // rows are bound again, as when scrolled back into view
        // After rebinding, row 1 still holds two fee lines rather than gaining more.
        assertEquals(2, ((ViewGroup) row(wuye, 1).findViewById(R.id.item_money_details_layout)).getChildCount());
        click(wuye, R.id.paycost_wuye_btn);
        GridView grid = (GridView) dialog().findViewById(R.id.dialog_pay_grid_view);
        // Selects the first month in the dialog's grid.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        tap(dialog().findViewById(R.id.dialog_pay_btn_sure));
        Intent pay = next(wuye);
        // The chosen month comes to 135.5.
        assertEquals(135.5, pay.getDoubleExtra("PAY_MONEY", 0), 0.001);
        ContainerActivity settle = start(ContainerActivity.class, pay);
        // Sets the status the next Alipay payment returns.
        PayTask.setNextResultStatusForTest("9000");
        click(settle, R.id.settlement_sure_btn);
        waitFor(() -> "支付成功".equals(text(settle, R.id.settlement_result_info)));
    }

    @Test
    public void j15_prepayTwelveMonthsAndWeChatHandsBackTheResult() {
        login();
        ContainerActivity a = open(1028);
        waitFor(() -> a.findViewById(R.id.paycost_fee_wuye_value).getVisibility() == View.VISIBLE);
        click(a, R.id.paycost_room_switch);
        // The entry with id R.id.start + 1 selects the other room, as the address check shows.
        tap(dialog().findViewById(R.id.start + 1));
        // Hiding the fee value first lets the wait below detect the reload for the new room.
        a.findViewById(R.id.paycost_fee_wuye_value).setVisibility(View.GONE);
        tap(dialog().findViewById(R.id.dialog_room_btn));
        waitFor(() -> a.findViewById(R.id.paycost_fee_wuye_value).getVisibility() == View.VISIBLE);
        assertEquals("2栋1单元1502", text(a, R.id.paycost_room_address));
        click(a, R.id.paycost_fee_wuye);
        ContainerActivity wuye = start(ContainerActivity.class, next(a));
        // For this room the button offers prepaying.
        assertEquals("预缴费", text(wuye, R.id.paycost_wuye_btn));
        click(wuye, R.id.paycost_wuye_btn);
        Dialog d = dialog();
        tap(d.findViewById(R.id.dialog_advance_months_layout));
        ((WheelView) d.findViewById(R.id.wheel_one)).setCurrentItem(3);
        tap(d.findViewById(R.id.wheel_submit));
        tap(d.findViewById(R.id.dialog_pay_btn_sure));
        Intent pay = next(wuye);
        assertEquals(12, pay.getIntExtra("intent_data", 0));
        // Twelve months come to 1800.
        assertEquals(1800, pay.getDoubleExtra("PAY_MONEY", 0), 0.001);
        ContainerActivity settle = Robolectric.buildActivity(ContainerActivity.class, pay).setup().recreate().get(); // turned before paying
        // Picks the option beside Alipay, which the toast below shows is WeChat.
        tap(((ViewGroup) settle.findViewById(R.id.pay_ways_ali).getParent()).getChildAt(1));
        click(settle, R.id.settlement_sure_btn);
        assertEquals("未安装微信或微信版本过低", toast());
        Bundle b = new Bundle();
        new PayResp().toBundle(b); // errCode 0, as WeChat hands a paid result back
        // The WeChat pay entry screen finishes at once and passes the result on to the settlement
        // screen.
        assertTrue(start(WXPayEntryActivity.class, new Intent().putExtras(b)).isFinishing());
        waitFor(() -> "支付成功".equals(text(settle, R.id.settlement_result_info)));
    }

    @Test
    public void j16_paymentHistoryAndOnePayment() {
        login();
        for (int i = 0; i < 15; i++) { // 16 records for room 101, one for room 102
            JsonObject r = new JsonObject();
            // Rounds 0 to 13 go to room 101; round 14 goes to room 102 with payMoney 10 + 14 = 24
            // and number PN-14.
            r.addProperty("roomId", i < 14 ? 101 : 102);
            r.addProperty("payType", 1);
            r.addProperty("payMoney", 10 + i);
            r.addProperty("payNumber", "PN-" + i);
            r.addProperty("payTime", 1480000000000L);
            r.addProperty("recordType", 1);
            server().list("payRecords").add(r);
        }
        ContainerActivity a = open(1039);
        // Row 15 existing means all 16 records for room 101 have loaded.
        waitFor(() -> row(a, 15) != null);
        assertEquals("¥135.50", text(row(a, 0), R.id.item_fee_all));
        click(a, R.id.paycost_room_switch);
        tap(dialog().findViewById(R.id.start + 1));
        tap(dialog().findViewById(R.id.dialog_room_btn));
        // After switching rooms exactly one row shows, the record added for room 102 at 24.00.
        waitFor(() -> row(a, 0) != null && row(a, 1) == null && "¥24.00".equals(text(row(a, 0), R.id.item_fee_all)));
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.item_title).getVisibility()); // the other room's only record heads its year
        row(a, 0).findViewById(R.id.item_paycost_record).performClick();
        ContainerActivity d = start(ContainerActivity.class, next(a));
        assertEquals("PN-14", text(d, R.id.paycost_details_serial_number));
    }

    @Test
    public void j17_twoDeletionsConfirmedBeforeTheFirstAnswerRemoveThoseTwoRows() {
        login();
        for (String name : new String[]{"李雷", "韩梅梅"}) {
            JsonObject v = new JsonObject();
            // Two invitations with ids 601 and 602, both valid and not deleted.
            v.addProperty("invitationId", "李雷".equals(name) ? 601 : 602);
            v.addProperty("invitationStatus", 0);
            v.addProperty("delFlag", 0);
            v.addProperty("userId", 1);
            v.addProperty("roomId", 101);
            v.addProperty("visitorName", name);
            server().list("invitations").add(v);
        }
        ContainerActivity a = open(1024);
        waitFor(() -> row(a, 2) != null);
        // Both deletions are confirmed back to back, before the server answers the first.
        row(a, 0).performLongClick();
        tap(dialog().findViewById(R.id.tv_right));
        row(a, 1).performLongClick();
        tap(dialog().findViewById(R.id.tv_right));
        // Waits until the first deletion is stored; the settle lets the second answer arrive.
        waitFor(() -> server().find("invitations", "invitationId", "601").get("delFlag").getAsInt() == 1);
        settle(300);
        // The first of the seeded invitations is left as row 0.
        assertEquals("陈明", text(row(a, 0), R.id.item_title));
    }

    @Test
    public void j17_visitorInvitationsAndDeletingOne() {
        login();
        ContainerActivity a = open(1024);
        waitFor(() -> row(a, 1) != null);
        // Row 0 is active and row 1 invalid; the invalid one is deleted.
        assertEquals("生效中", text(row(a, 0), R.id.item_state));
        assertEquals("已无效", text(row(a, 1), R.id.item_state));
        row(a, 1).performLongClick();
        tap(dialog().findViewById(R.id.tv_right));
        waitFor(() -> row(a, 1) == null);
        assertEquals("删除成功", toast());
        assertEquals("陈明", text(row(a, 0), R.id.item_title));
    }

    @Test
    public void j18_inviteAVisitor() {
        login();
        ContainerActivity a = open(1025);
        click(a, R.id.visitor_add_commit_btn);
        // Submitting with no name only warns.
        assertEquals("请输入姓名", toast());
        ((TextView) a.findViewById(R.id.visitor_add_name_value)).setText("张伟");
        click(a, R.id.visitor_add_commit_btn);
        // With a name the screen finishes and hands back the new visitor.
        waitFor(a::isFinishing);
        assertEquals("张伟", ((VisitorBeanList.VisitorBean) next(a).getSerializableExtra("intent_data")).visitorName);
    }

    @Test
    public void j19_visitorPassIsShownSavedSharedAndCancelled() {
        login();
        ContainerActivity list = open(1024);
        waitFor(() -> row(list, 0) != null);
        row(list, 0).performClick();
        ContainerActivity a = start(ContainerActivity.class, next(list));
        // Gives the QR code time to be drawn before its image is checked.
        settle(200);
        assertNotNull(((ImageView) a.findViewById(R.id.visitor_detail_qr_img)).getDrawable());
        assertEquals("阳光花园-1栋1单元101", text(a, R.id.visitor_detail_address));
        click(a, R.id.visitor_detail_save_to_album);
        assertEquals("保存到相册成功", toast());
        click(a, R.id.visitor_detail_share);
        // Sharing starts a chooser that wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) next(a).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The WeChat entry screen finishes as soon as it starts.
        assertTrue(start(WXEntryActivity.class, null).isFinishing());
        click(a, R.id.header_layout_rightview_container);
        // Cancelling the pass from the header shows its state view.
        waitFor(() -> a.findViewById(R.id.visitor_detail_state).getVisibility() == View.VISIBLE);
    }

    @Test
    public void j20_rateAStaffMemberOnce() {
        login();
        ContainerActivity a = open(1030);
        waitFor(() -> row(a, 0) != null);
        row(a, 0).findViewById(R.id.im_praise).performClick();
        // The praise icon opens the rating screen for that staff member.
        ContainerActivity e = start(ContainerActivity.class, next(a));
        ((TextView) e.findViewById(R.id.evaluate_content)).setText("修水管很及时");
        click(e, R.id.header_layout_rightview_container);
        waitFor(e::isFinishing);
        assertEquals("谢谢评价", toast());
        ContainerActivity again = open(1030);
        // After one rating the count reads 13; a second tap only shows the already-rated message.
        waitFor(() -> row(again, 0) != null && "13".equals(text(row(again, 0), R.id.tv_praise_count)));
        row(again, 0).findViewById(R.id.im_praise).performClick();
        assertEquals(again.getString(R.string.already_evaluate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j21_lostAndFoundItems() {
        login();
        ContainerActivity a = open(1034);
        waitFor(() -> row(a, 1) != null);
        assertEquals("在1栋大堂拾到一串钥匙", text(row(a, 0), R.id.item_content));
        // An item with pictures shows its single-image group.
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.item_img_group_one).getVisibility());
    }
}

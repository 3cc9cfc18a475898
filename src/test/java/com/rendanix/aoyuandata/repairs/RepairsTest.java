/*
 * Robolectric UI tests for booking repairs, repair records, complaints and consultations: before
 * each test a login runs, then the test clicks through activities and checks both the screens and
 * the server's JSON from server(). Navigation is followed by taking the next started Intent and
 * starting that activity, so each test walks the same chain of screens a user would. Photo and
 * voice uploads are driven by handing the screens temp files and waiting until QiniuUploader has a
 * URL for that path. Several tests edit the server's repair objects in place before opening a
 * screen to set up a case, and test methods run in name order.
 */
package com.rendanix.aoyuandata.repairs;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.*;
import android.widget.*;

import com.alipay.sdk.app.PayTask;
import com.google.gson.*;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.common.audio.AudioRecorder;
import com.rendanix.aoyuandata.common.upload.QiniuUploader;
import com.rendanix.aoyuandata.common.util.Prefs;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.personal.activity.*;
import com.rendanix.aoyuandata.wheel.WheelView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

import standin.RepairArea;

import static com.rendanix.aoyuandata.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Repairs, complaints and consultations (J4-J8, J22, N3, N7, E17-E21). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RepairsTest {
    /**
     * Runs before every test; the RECORD_AUDIO grant lets the voice recording in j04 and j08 go
     * ahead without a permission prompt.
     */
    @Before
    public void login() {
        loginAs("13800000001", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The flag travels as the fragment_flag extra; j04 checks that its success button forwards
     * with the same extra set to 1036.
     */
    private static ContainerActivity open(int flag) {
        return start(ContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("fragment_flag", flag));
    }

    /**
     * A start may be recorded on the activity's shadow or on the application's, so both are
     * checked; the result is null only when neither has a pending Intent.
     */
    private static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Activities and dialogs are reduced to their decor view so one lookup serves both; any other
     * object is cast to View and throws ClassCastException if it is not one.
     */
    private static View v(Object o) {
        return o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : o instanceof Dialog ? ((Dialog) o).getWindow().getDecorView() : (View) o;
    }

    /**
     * A missing view gives "" rather than throwing, so waitFor conditions comparing text keep
     * polling while a screen is still loading.
     */
    private static String text(Object o, int id) {
        TextView t = (TextView) v(o).findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    /**
     * An id of 0 clicks o itself, which must then be a View (used for popup buttons); the settle
     * calls around the click give popups and async work room, unlike click.
     */
    private static void tap(Object o, int id) {
        settle(350);
        if (id == 0) ((View) o).performClick(); else click(o, id);
        settle(500);
    }

    private static void click(Object o, int id) {
        v(o).findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * These screens submit from the header's right-hand view, so each form's submit goes there.
     */
    private static void submit(Activity a) {
        tap(a, R.id.header_layout_rightview_container);
    }

    /**
     * Reads from the most recent PopupWindow only; it throws NullPointerException when no popup
     * has been shown.
     */
    private static View popup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * Counts adapter items, not laid-out child views, so it is right even before any layout pass.
     */
    private static int count(Object o, int id) {
        return ((RecyclerView) v(o).findViewById(id)).getAdapter().getItemCount();
    }

    /**
     * A detached view tree is never laid out, so it is measured and laid out at 1080x3000 first;
     * otherwise findViewHolderForAdapterPosition returns null and itemView throws.
     */
    private static View child(Object o, int id, int i) {
        ViewGroup g = (ViewGroup) v(o).findViewById(id);
        g.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        g.layout(0, 0, 1080, 3000);
        // Only rows that fit in the 3000px height get view holders, so a high position can still
        // yield null here.
        return g instanceof RecyclerView ? ((RecyclerView) g).findViewHolderForAdapterPosition(i).itemView : g.getChildAt(i);
    }

    /**
     * Plays back the picker's answer with request code 233 and a two-byte temp file, lays out the
     * grid, then waits until the uploader has a URL for that path.
     */
    private static void photo(Activity a) throws Exception {
        File f = File.createTempFile("pick", ".jpg");
        Files.write(f.toPath(), new byte[]{1, 2});
        shadowOf(a).callOnActivityResult(233, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(f.getPath()))));
        child(a, R.id.open_gridview, 0);
        waitFor(() -> QiniuUploader.getInstance().getUrl(f.getPath()) != null);
    }

    /** Records from the voice tile; the test writes the file the microphone would. */
    private static String voice(Activity a) throws Exception {
        // The third grid tile's image opens the recording popup; the first press of record_start
        // starts recording and the press after 2500 of settling stops it.
        tap(child(a, R.id.open_gridview, 2), R.id.item_img);
        tap(popup(R.id.record_start), 0);
        settle(2500);
        tap(popup(R.id.record_start), 0);
        // outputFile is private, so it is read by reflection; renaming that field makes
        // getDeclaredField throw NoSuchFieldException.
        Field out = AudioRecorder.class.getDeclaredField("outputFile");
        out.setAccessible(true);
        String path = (String) out.get(AudioRecorder.getInstance());
        Files.write(new File(path).toPath(), new byte[]{3});
        // Completing hands the written file to the uploader; the returned URL is what j04 later
        // looks up with server().file.
        tap(popup(R.id.record_complete), 0);
        waitFor(() -> QiniuUploader.getInstance().getUrl(path) != null);
        return QiniuUploader.getInstance().getUrl(path);
    }

    /**
     * Confirms with the centre button without turning any wheel, so whatever item the wheel starts
     * on is chosen.
     */
    private static void pickFirst(Activity a, int field) {
        tap(a, field);
        settle(1000);
        popup(R.id.wheel_clickCenter).performClick();
    }

    /**
     * Uses click rather than tap, so the entry view must already exist when the 1029 screen is
     * started.
     */
    private static ContainerActivity form(int entry) {
        ContainerActivity a = open(1029);
        click(a, entry);
        return start(ContainerActivity.class, next(a));
    }

    private static RepairDetailsActivity detail(String code) {
        RepairDetailsActivity d = start(RepairDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), RepairDetailsActivity.class).putExtra("REPAIRCODE", code));
        // The list gets its header only once the details have loaded, which makes the header count
        // the ready signal.
        waitFor(() -> ((ListView) d.findViewById(R.id.lv_list)).getHeaderViewsCount() > 0);
        return d;
    }

    /**
     * Linear search of the personal repairs by repairCode; it returns the server's own object, so
     * edits to it change what the screens load, and null when no code matches, which makes status
     * throw.
     */
    private static JsonObject repair(String code) {
        for (JsonElement e : server().map("repairs").getAsJsonArray("personal"))
            if (code.equals(e.getAsJsonObject().get("repairCode").getAsString())) return e.getAsJsonObject();
        return null;
    }

    private static String status(String code) {
        return repair(code).get("repairStatus").getAsString();
    }

    /**
     * Shared by the complaint and consultation tests: open the first record, wait for its text,
     * send a reply and wait for the reply list to reach 3 rows.
     */
    private static void followUp(Activity list, Class<? extends Activity> type, String content) {
        waitFor(() -> count(list, R.id.lv_complaint_record) > 0);
        child(list, R.id.lv_complaint_record, 0).performClick();
        Activity d = start(type, next(list));
        waitFor(() -> text(d, R.id.tv_consult_detail).equals(content));
        type(d, R.id.et_reply, "谢谢");
        click(d, R.id.tv_send);
        waitFor(() -> ((ListView) d.findViewById(R.id.lv_complaint_reply)).getCount() == 3);
    }

    @Test
    public void e17_repairRecordsPersonalAndPublic() {
        ContainerActivity a = open(1036);
        ViewGroup pager = (ViewGroup) a.findViewById(R.id.viewpager);
        // Both pager pages must exist and the first list must hold at least four repairs before
        // its first row is clicked.
        waitFor(() -> pager.getChildCount() == 2 && count(pager.getChildAt(0), R.id.lv_repair_record) >= 4);
        child(pager.getChildAt(0), R.id.lv_repair_record, 0).performClick();
        assertEquals("R9004", next(a).getStringExtra("REPAIRCODE"));
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        waitFor(() -> count(pager.getChildAt(1), R.id.lv_repair_record) > 0);
        child(pager.getChildAt(1), R.id.lv_repair_record, 0).performClick();
        ContainerActivity d = start(ContainerActivity.class, next(a));
        waitFor(() -> count(d, R.id.recyclerview) == 4);
        assertEquals("P9101", text(child(d, R.id.recyclerview, 0), R.id.tv_order_number));
        // The server's first public repair is edited before the pull so the refreshed row can only
        // show the new text if it was refetched.
        server().map("repairs").getAsJsonArray("public").get(0).getAsJsonObject().addProperty("content", "大堂灯已换");
        View pull = d.findViewById(R.id.refreshload_view);
        // Each pair is {action, y} at x 10: ACTION_DOWN at 10, ACTION_MOVE to 120 and 500, then
        // ACTION_UP at 500, a 490px downward drag that triggers the refresh.
        for (int[] e : new int[][]{{0, 10}, {2, 120}, {2, 500}, {1, 500}}) pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        waitFor(() -> text(child(d, R.id.recyclerview, 0), R.id.tv_repair_body).equals("大堂灯已换"));
    }

    @Test
    public void e18_cancelConfirmEvaluateAndViewEvaluation() {
        // Two attachments, each a status plus a file URL from the server; the checks below expect
        // one entry in the photo list and a working voice button.
        JsonArray files = new JsonArray();
        for (String[] kind : new String[][]{{"1", "p.jpg"}, {"2", "v.mp3"}}) {
            JsonObject f = new JsonObject();
            f.addProperty("status", kind[0]);
            f.addProperty("attachmentUrl", server().fileUrls(kind[1]));
            files.add(f);
        }
        repair("R9004").add("repairAttachments", files);
        RepairDetailsActivity cancelled = detail("R9004");
        ListView steps = (ListView) cancelled.findViewById(R.id.lv_list);
        // Taken before the cancel so the reload can be detected as exactly one extra step.
        int shown = steps.getCount();
        // The header's right view opens the cancel dialog; rp_btn2 is chosen before confirming.
        click(cancelled, R.id.header_layout_rightview_container);
        Dialog d = ShadowDialog.getLatestDialog();
        click(d, R.id.rp_btn2);
        click(d, R.id.tv_evaluate_confirm);
        waitFor(() -> "108".equals(status("R9004")));
        waitFor(() -> steps.getCount() == shown + 1); // reloaded after the cancel
        assertEquals(1, count(cancelled, R.id.recyclerview_photo));
        ImageButton play = (ImageButton) cancelled.findViewById(R.id.maintenance_voice_play);
        play.performClick();
        // Playing swaps the button's drawable to the stop icon, checked through the resource it
        // was created from.
        assertEquals(R.mipmap.ic_play_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
        RepairDetailsActivity done = detail("R9002");
        assertEquals("确定维修完成", text(done, R.id.tv_bottom));
        click(done, R.id.tv_bottom);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_evaluate) != null);
        Dialog rate = ShadowDialog.getLatestDialog();
        // Submitting with no star picked must be refused with a toast; the fifth star (child 4) is
        // then picked and the second submit sets status 107.
        click(rate, R.id.btn_evaluate);
        assertEquals("请选择星级", toast());
        ((ViewGroup) rate.findViewById(R.id.rating_bar)).getChildAt(4).performClick();
        click(rate, R.id.btn_evaluate);
        waitFor(() -> "107".equals(status("R9002")));
        // With serviceCost removed, R9003's bottom button opens the existing evaluation read-only:
        // its text must match exactly, trailing space included, and the submit button is GONE.
        repair("R9003").remove("serviceCost");
        click(detail("R9003"), R.id.tv_bottom);
        waitFor(() -> text(ShadowDialog.getLatestDialog(), R.id.et_evaluate_publish).equals("师傅很专业 "));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_evaluate).getVisibility());
    }

    @Test
    public void e19_agreeCostThenPayByWechatOrAlipay() {
        RepairDetailsActivity d = detail("R9001");
        click(d, R.id.tv_bottom);
        RepairLiabilityActivity l = start(RepairLiabilityActivity.class, next(d));
        // Agreeing on the liability screen sets status 104 and finishes it, and its next Intent
        // leads to the payment order.
        click(l, R.id.tv_bottom);
        waitFor(l::isFinishing);
        assertEquals("104", status("R9001"));
        PaymentOrderActivity p = start(PaymentOrderActivity.class, next(l));
        // Without a method chosen there is only a toast, and the WeChat choice also ends in a
        // toast here, so payment goes through Alipay.
        click(p, R.id.tv_pay_confirm);
        assertEquals("请选择支付方式", toast());
        click(p, R.id.pay_use_wenxin);
        click(p, R.id.tv_pay_confirm);
        assertEquals("未安装微信或微信版本过低", toast());
        click(p, R.id.pay_use_ali);
        // Must precede the click: the PayTask stub uses this status for the next payV2 call only
        // and answers "6001" otherwise.
        PayTask.setNextResultStatusForTest("9000");
        RepairArea.pay(server(), "R9001");
        click(p, R.id.tv_pay_confirm);
        waitFor(p::isFinishing);
        RepairPaymentResultActivity r = start(RepairPaymentResultActivity.class, next(p));
        waitFor(() -> text(r, R.id.tv_state_body).endsWith("已支付"));
    }

    @Test
    public void e20_complaintRecordDetailAndReply() {
        followUp(start(ComplaintRecordActivity.class, new Intent()), ComplaintDetailsActivity.class, "楼上装修太吵");
    }

    @Test
    public void e21_consultRecordDetailAndReply() {
        followUp(start(ConsultRecordActivity.class, new Intent()), ConsultDetailActivity.class, "物业费怎么交");
    }

    @Test
    public void j04_bookPersonalRepairWithPhotoVoiceTypeAndTime() throws Exception {
        Prefs.putString("communityID", "2"); // chosen on the community page
        ContainerActivity a = form(R.id.tv_indoor_repairs);
        tap(a, R.id.maintenance_address_value);
        Activity pick = start(ContainerActivity.class, next(a));
        List<String> rows = new ArrayList<>();
        // The picker list mixes heading rows with address rows; the first five are read as
        // TextViews and compared in order.
        for (int i = 0; i < 5; i++) rows.add(((TextView) child(pick, R.id.recyclerview, i)).getText().toString());
        assertEquals(Arrays.asList("房屋", "阳光花园-1栋1单元101", "阳光花园-2栋1单元1502", "车位", "B1-018"), rows);
        // Validation order: empty content is reported first, and the charging-standard row asks
        // for a repair type before one is picked.
        submit(a);
        assertEquals("请输入报修内容", toast());
        tap(a, R.id.line_charging_standard);
        assertEquals("请选择维修类型", toast());
        type(a, R.id.maintenance_content, "厨房水龙头漏水");
        pickFirst(a, R.id.maintenance_repairs_value);
        tap(a, R.id.maintenance_time_value);
        settle(1000);
        // Wheel indexes 1, 1 and 3 are set directly, and the chosen time must then end with the
        // 09:00~11:00 slot.
        for (int[] w : new int[][]{{R.id.wheel_one, 1}, {R.id.wheel_two, 1}, {R.id.wheel_three, 3}})
            ((WheelView) popup(w[0])).setCurrentItem(w[1]);
        popup(R.id.wheel_clickCenter).performClick();
        assertTrue(text(a, R.id.maintenance_time_value).endsWith("09:00~11:00"));
        photo(a);
        String key = voice(a);
        submit(a);
        waitFor(() -> a.findViewById(R.id.maintenance_success_layout).getVisibility() == View.VISIBLE);
        // The order id shown on the success screen is the key used to find the new repair on the
        // server.
        JsonObject r = repair(text(a, R.id.maintenance_order_id));
        assertEquals("3", r.getAsJsonArray("repairTypes").get(0).getAsJsonObject().get("typeId").getAsString()); // community 2's
        // One attachment from photo and one from voice.
        assertEquals(2, r.getAsJsonArray("repairAttachments").size());
        assertNotNull(server().file(key));
        tap(a, R.id.maintenance_success_btn);
        assertEquals(1036, next(a).getIntExtra("fragment_flag", 0));
    }

    @Test
    public void j05_reportPublicAreaRepair() {
        Prefs.putString("communityID", "2");
        ContainerActivity a = form(R.id.tv_outdoors_repairs);
        type(a, R.id.maintenance_content, "电梯按钮失灵");
        submit(a);
        // Public orders get ids starting with P, as the P9101 fixture does.
        waitFor(() -> text(a, R.id.maintenance_order_id).startsWith("P"));
        JsonArray all = server().map("repairs").getAsJsonArray("public");
        // The newest public repair must carry agencyId 2, the community set above.
        assertEquals(2, all.get(all.size() - 1).getAsJsonObject().get("agencyId").getAsInt());
    }

    @Test
    public void j06_callServiceDeskOfChosenCommunity() {
        Prefs.putString("communityID", "2");
        ContainerActivity a = open(1029);
        settle(1000);
        click(a, R.id.linelayout_contact_service);
        // The dial Intent must carry the phone number belonging to community 2.
        assertEquals("tel:020-88880002", next(a).getData().toString());
    }

    @Test
    public void j07_askQuestionWithPhoto() throws Exception {
        ContainerActivity a = open(1008);
        type(a, R.id.feedback_content, "停车费怎么收");
        // Content is filled but the type is not, so the type toast is expected.
        submit(a);
        assertEquals("请选择咨询类型", toast());
        pickFirst(a, R.id.feedback_type);
        photo(a);
        submit(a);
        waitFor(a::isFinishing);
        ConsultDetailActivity d = start(ConsultDetailActivity.class, next(a));
        waitFor(() -> text(d, R.id.tv_consult_detail).equals("停车费怎么收"));
    }

    @Test
    public void j08_fileComplaintWithPhotoAndVoice() throws Exception {
        ContainerActivity a = open(1009);
        pickFirst(a, R.id.feedback_type);
        // Here the type is picked but the content is empty, so the content toast comes first.
        submit(a);
        assertEquals("请输入投诉内容", toast());
        type(a, R.id.feedback_content, "垃圾没人清");
        photo(a);
        voice(a);
        submit(a);
        waitFor(a::isFinishing);
        JsonArray complaints = server().map("repairs").getAsJsonArray("complaint");
        complaints.get(complaints.size() - 1).getAsJsonObject().remove("complantMsgList"); // not answered yet
        // Built through ActivityController, not start, so the test can later drive its lifecycle.
        ActivityController<ComplaintDetailsActivity> c = Robolectric.buildActivity(ComplaintDetailsActivity.class, next(a)).setup();
        ComplaintDetailsActivity d = c.get();
        waitFor(() -> text(d, R.id.tv_consult_detail).equals("垃圾没人清"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_record_play).getVisibility());
        // Only the class bits are compared, so variation flags on the reply field don't matter.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((TextView) d.findViewById(R.id.et_reply)).getInputType() & InputType.TYPE_MASK_CLASS);
        ImageButton play = (ImageButton) d.findViewById(R.id.maintenance_voice_play);
        play.performClick();
        // The activity goes through a full pause/stop/restart/resume cycle between the two play
        // presses, and playback must still end on the stop icon.
        c.pause().stop().restart().start().resume();
        play.performClick();
        assertEquals(R.mipmap.ic_play_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
    }
}

/*
 * Drives the account and Personal tab screens in Robolectric against a StandInServer, one test per
 * job, and checks what a user would see: toasts, view text and state, the intents each tap starts,
 * and the records the server ends up holding. The static helpers work as one kit. open and start
 * launch screens, next drains the application's queue of started activities, type and text reach
 * TextViews by id, and toast, sms and loggedIn poll through waitFor until the app catches up.
 * setUp replaces the shared server before each test, so the helpers that read it work only after
 * setUp has run.
 */
package com.rendanix.aoyuandata.account;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.JsonObject;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.ui.*;
import com.rendanix.aoyuandata.ui.personal.activity.*;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import standin.StandInServer;

import static com.rendanix.aoyuandata.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Account and Personal tab jobs E1-E8, E24-E26, from the screens a user opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Static so that the static helpers (sms, and the apiCalls snapshot in e4) can reach it. setUp
     * reassigns it, so each test reads only its own fixture.
     */
    static StandInServer server;

    @Before
    public void setUp() {
        server = server();
    }

    /**
     * Builds an explicit intent for the class and lets AppTestSupport.start run the activity, so a
     * screen can be opened without tapping through to it.
     */
    public static <T extends Activity> T open(Class<T> type) {
        return start(type, new Intent(getApplication(), type));
    }

    public static Intent next(Class<?> type) {
        return next(type, 1);
    }

    /**
     * Pops every started intent from the application's queue inside waitFor, counts those whose
     * component class matches, and returns the last match once n have been seen. For example, with
     * n = 2 and matches A then B it returns B. Intents for other classes are consumed and dropped,
     * so a later call cannot see them. The one-element arrays exist because a lambda may only
     * capture effectively final locals. The ++seen[0] > 0 test is true for every match, so each
     * match is both counted and kept.
     */
    static Intent next(Class<?> type, int n) {
        Intent[] found = new Intent[1];
        int[] seen = {0};
        waitFor(() -> {
            // The loop runs until the queue is empty on each poll, so a match started before the
            // wait is still found.
            for (Intent i; (i = shadowOf(getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()) && ++seen[0] > 0) found[0] = i;
            return seen[0] >= n;
        });
        return found[0];
    }

    /**
     * Taps the view and then blocks until an activity of the given class has been started.
     */
    static Intent next(Activity a, int id, Class<?> type) {
        click(a, id);
        return next(type);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Calls AppTestSupport.toast() by its full name because this method's name hides the
     * statically imported no-argument toast. Waits until the latest toast shows exactly this text.
     */
    static void toast(String text) {
        waitFor(() -> text.equals(com.rendanix.aoyuandata.AppTestSupport.toast()));
    }

    /**
     * A non-empty session token alone is not enough: login also has to start MainActivity, and
     * waiting for it removes that intent from the queue.
     */
    static void loggedIn() {
        waitFor(() -> !session().getToken().isEmpty());
        next(MainActivity.class);
    }

    /**
     * Polls until the server has recorded a code for the number, then reads it a second time to
     * return it.
     */
    static String sms(String mobile) {
        waitFor(() -> server.lastSmsCode(mobile) != null);
        return server.lastSmsCode(mobile);
    }

    /**
     * Setting main tab 1 in the session before launch makes MainActivity come up on the Personal
     * tab, not the home tab.
     */
    static MainActivity personalTab() {
        session().setMainTab(1);
        return open(MainActivity.class);
    }

    /**
     * Presses the right-hand button of the most recent dialog, so the step before it must have
     * opened that dialog.
     */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
    }

    /**
     * As a guest, the tab shows the login prompt and the avatar opens LoginActivity. After logging
     * in, a freshly opened tab shows the nickname and the property layout, and the avatar opens
     * the profile screen instead.
     */
    @Test
    public void e1PersonalTab() {
        MainActivity m = personalTab();
        assertEquals("点击登录", text(m, R.id.personal_nickname));
        next(m, R.id.personal_avatar, LoginActivity.class);
        loginAs("13800000001", "123456");
        MainActivity m2 = personalTab();
        // The nickname comes from the server after launch, so it is polled rather than asserted at
        // once.
        waitFor(() -> "老张".equals(text(m2, R.id.personal_nickname)));
        assertTrue(m2.findViewById(R.id.personal_wuye_layout).isShown());
        next(m2, R.id.personal_avatar, PersonalInfoActivity.class);
    }

    @Test
    public void e2WebShopOrders() {
        // The intent from the orders row is actually started, so the WebView's shadow can report
        // the URL that was loaded, anchor included.
        WebViewActivity w = start(WebViewActivity.class, next(personalTab(), R.id.layout_my_order, WebViewActivity.class));
        assertEquals("https://m.shop.example/member/orders#0", shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void e3LogIn() {
        // Login stays disabled while the fields are empty. The bad inputs are then fixed one at a
        // time to trigger each toast in turn: a short phone number, a password containing a space,
        // then a wrong password.
        LoginActivity a = open(LoginActivity.class);
        assertFalse(a.findViewById(R.id.btn_login).isEnabled());
        type(a, R.id.et_phone, "1380000");
        type(a, R.id.et_password, "12 34");
        click(a, R.id.btn_login);
        toast("输入的不是手机号码");
        type(a, R.id.et_phone, "13800000001");
        click(a, R.id.btn_login);
        toast("输入密码长度不对或者有非法字符");
        type(a, R.id.et_password, "999999");
        click(a, R.id.btn_login);
        toast(a.getString(R.string.password_error));
        type(a, R.id.et_password, "123456");
        // The show-password toggle must display the plain digits. The layout's text is what is
        // drawn, so it would differ if the field were still masked.
        click(a, R.id.iamge_show_pwd);
        assertEquals("123456", ((TextView) a.findViewById(R.id.et_password)).getLayout().getText().toString());
        click(a, R.id.btn_login);
        loggedIn();
    }

    @Test
    public void e3CaptchaAfterFourFailedLogins() {
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.et_phone, "13800000001");
        type(a, R.id.et_password, "999999");
        // Each of the four failed logins waits for a new toast before the next click, so the
        // requests never overlap. The fifth click must then get the captcha-error toast.
        for (int i = 0; i < 4; i++) {
            // A fresh count is taken on every pass, which the lambda captures as the baseline for
            // that attempt.
            int shown = ShadowToast.shownToastCount();
            click(a, R.id.btn_login);
            waitFor(() -> ShadowToast.shownToastCount() > shown);
        }
        click(a, R.id.btn_login);
        toast("验证码输入错误");
    }

    @Test
    public void e4Register() {
        // Registration is reached from the login screen's quick-register link, and the agreement
        // link must open WebViewActivity with the agreement URL in wb_url.
        RegisterActivity a = start(RegisterActivity.class, next(open(LoginActivity.class), R.id.tv_quick_register, RegisterActivity.class));
        click(a, R.id.tv_agree_contract);
        assertEquals("https://register.example/pre/agreement.html", next(WebViewActivity.class).getStringExtra("wb_url"));
        type(a, R.id.et_register_phone, "13900000004");
        click(a, R.id.tv_request_captcha);
        String code = sms("13900000004");
        // A label starting with an opening bracket means the captcha countdown has begun after the
        // code was sent.
        waitFor(() -> text(a, R.id.tv_request_captcha).startsWith("("));
        type(a, R.id.et_register_password, "abc123");
        // Appending a digit makes the code wrong while keeping its length plausible.
        type(a, R.id.et_register_captcha, code + "0");
        // The agree image toggles, so this first click clears the agreement and registering is
        // refused with a toast. The second click sets it again.
        click(a, R.id.image_agree_contract);
        click(a, R.id.btn_register);
        toast("必须先同意注册用户协议");
        click(a, R.id.image_agree_contract);
        // The apiCalls snapshot shows that the registration with the wrong code reached the
        // server. settle then gives its reply time to be handled before the test checks that no
        // token was issued.
        int calls = server.apiCalls;
        click(a, R.id.btn_register);
        waitFor(() -> server.apiCalls > calls);
        settle(300);
        assertEquals("", session().getToken());
        type(a, R.id.et_register_captcha, code);
        click(a, R.id.btn_register);
        loggedIn();
    }

    @Test
    public void e5ResetPassword() {
        // Password reset: a wrong SMS code gives a toast, and the right one finishes the screen.
        // Logging in with the new password proves the server stored it.
        ResetPwdActivity a = start(ResetPwdActivity.class, next(open(LoginActivity.class), R.id.tv_password_lost, ResetPwdActivity.class));
        type(a, R.id.et_phone, "13800000009");
        click(a, R.id.tv_request_captcha);
        String code = sms("13800000009");
        type(a, R.id.et_password, "new-pass9");
        type(a, R.id.et_captcha, code + "0");
        click(a, R.id.btn_confirm);
        toast("验证码错误");
        type(a, R.id.et_captcha, code);
        click(a, R.id.btn_confirm);
        waitFor(a::isFinishing);
        loginAs("13800000009", "new-pass9");
    }

    @Test
    public void e6EditProfile() throws Exception {
        loginAs("13800000008", "222222");
        PersonalInfoActivity a = open(PersonalInfoActivity.class);
        type(a, R.id.et_nickname, "小八");
        // A back press with an unsaved nickname change must raise a dialog rather than finish the
        // screen. The left button dismisses the dialog and stays, so editing can go on.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left).performClick();
        type(a, R.id.et_fullname, "钱八");
        click(a, R.id.tv_choose_gender);
        // Gender is picked from the latest popup window, and the server later holds the man option
        // as sex 1.
        shadowOf(getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gender_man).performClick();
        click(a, R.id.tv_avatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_from_album).performClick();
        // A three-byte temp file acts as the chosen photo, so the server's stored avatar bytes can
        // be compared with it exactly.
        File photo = File.createTempFile("avatar", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // receiveResult hands the screen a result as though PhotoPickerActivity had returned it,
        // carrying the file path in the SELECTED_PHOTOS list. Calling next here also confirms the
        // picker was launched.
        shadowOf(a).receiveResult(next(me.iwf.photopicker.PhotoPickerActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        click(a, R.id.header_layout_rightview_container); // before the upload ends
        // Moves the main looper's clock on 700 ms so the save and the upload both get to run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        // The user record is looked up once. The wait then rereads its nickname, and the next
        // checks join name and sex with a space.
        JsonObject u = server.find("users", "mobile", "13800000008");
        waitFor(() -> "小八".equals(StandInServer.str(u, "nickname")));
        assertEquals("钱八 1", StandInServer.str(u, "name") + " " + StandInServer.str(u, "sex"));
        assertArrayEquals(new byte[]{1, 2, 3}, server.file(StandInServer.str(u, "avatar")));
    }

    /**
     * Tells UMShareAPI which identity to return for the platform; a null openId gives a null map,
     * which the app treats as a cancelled login. Returns null when the openId is null or starts
     * with the wx-open-0 prefix, where no bind screen is expected. Otherwise it starts and returns
     * the ContainerActivity that asks for a phone number.
     */
    static ContainerActivity thirdLogin(SHARE_MEDIA platform, String openId) {
        UMShareAPI.giveIdentityForTest(platform, openId == null ? null : Collections.singletonMap("openid", openId));
        click(open(LoginActivity.class), platform == SHARE_MEDIA.QQ ? R.id.btn_login_qq : R.id.btn_login_weixin);
        return openId == null || openId.startsWith("wx-open-0") ? null : start(ContainerActivity.class, next(ContainerActivity.class));
    }

    @Test
    public void e7QqOrWeChatLogin() {
        // A cancelled QQ login shows the cancel toast. A known WeChat openId then logs straight
        // in.
        thirdLogin(SHARE_MEDIA.QQ, null);
        toast("取消第三方登录");
        thirdLogin(SHARE_MEDIA.WEIXIN, "wx-open-0002");
        loggedIn();
    }

    @Test
    public void e8LinkQqToExistingAccount() {
        // A malformed phone number gives the is_mobile toast. The first valid number opens another
        // ContainerActivity, but the test stays on c. A second number leads to the password step,
        // where a wrong password is refused before the right one links the account and logs in.
        ContainerActivity c = thirdLogin(SHARE_MEDIA.QQ, "qq-open-2");
        type(c, R.id.et_confirm_phone, "1380000");
        click(c, R.id.btn_next);
        toast(c.getString(R.string.is_mobile));
        type(c, R.id.et_confirm_phone, "13800000001");
        next(c, R.id.btn_next, ContainerActivity.class);
        type(c, R.id.et_confirm_phone, "13800000002");
        ContainerActivity b = start(ContainerActivity.class, next(c, R.id.btn_next, ContainerActivity.class));
        type(b, R.id.et_login_pwd, "000000");
        click(b, R.id.btn_complete);
        toast("密码错误");
        type(b, R.id.et_login_pwd, "654321");
        click(b, R.id.btn_complete);
        loggedIn();
    }

    @Test
    public void e8LinkWeChatToNewAccount() {
        // A WeChat identity with no account, plus an unused phone number, leads to a sign-up step.
        // There the SMS code and a password finish registration and log in.
        ContainerActivity c = thirdLogin(SHARE_MEDIA.WEIXIN, "wx-open-new");
        type(c, R.id.et_confirm_phone, "13900000008");
        ContainerActivity b = start(ContainerActivity.class, next(c, R.id.btn_next, ContainerActivity.class));
        type(b, R.id.et_bind_register_captcha, sms("13900000008"));
        type(b, R.id.et_bind_register_pwd, "wx1234");
        click(b, R.id.btn_next);
        loggedIn();
    }

    @Test
    public void e24LogOut() {
        loginAs("13800000001", "123456");
        SettingActivity s = start(SettingActivity.class, next(personalTab(), R.id.tv_setting, SettingActivity.class));
        click(s, R.id.btn_logout);
        confirm();
        next(MainActivity.class);
        assertEquals("", session().getToken());
        assertFalse(open(SettingActivity.class).findViewById(R.id.btn_logout).isEnabled());
    }

    @Test
    public void e25ClearCacheFeedbackAbout() {
        SettingActivity s = open(SettingActivity.class);
        click(s, R.id.tv_clean_cache);
        confirm();
        assertEquals("", text(s, R.id.tv_cache_size));
        click(s, R.id.tv_suggestion_feedback);
        // The chooser is read straight from the queue, since next would look for a component class
        // that this intent lacks.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(getApplication()).getNextStartedActivity().getAction());
        ContainerActivity c = start(ContainerActivity.class, next(s, R.id.tv_about, ContainerActivity.class));
        assertTrue(text(c, R.id.tv_app_copyright).startsWith("Copyright©"));
    }

    /**
     * ContainerActivity chooses which fragment to show from the fragment_flag extra, so any flag's
     * screen can be opened directly.
     */
    static ContainerActivity container(int flag) {
        return start(ContainerActivity.class, new Intent(getApplication(), ContainerActivity.class).putExtra("fragment_flag", flag));
    }

    @Test
    public void e26PlaceholderScreens() {
        // Flag 1032 must list five items and flag 1017 must have two tabs. The bind-phone screen
        // must show its captcha field without any login.
        assertEquals(5, ((RecyclerView) container(1032).findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(2, ((TabLayout) container(1017).findViewById(R.id.tb_layout)).getTabCount());
        assertTrue(open(BindPhoneActivity.class).findViewById(R.id.et_bind_captcha).isShown());
        loginAs("13800000001", "123456");
        MyFavoriteActivity f = open(MyFavoriteActivity.class);
        ((TabLayout) f.findViewById(R.id.fragment_tab)).getTabAt(1).select();
        settle(200);
        assertNotNull(f.findViewById(R.id.recyclerview_globalbuy));
    }
}

/*
 * Helpers shared by the Robolectric tests. server() starts one StandInServer per JVM, passes the
 * app its setting through a system property, and clears three app singletons so each test starts
 * with fresh state. waitFor and settle pump the main looper so that results posted there get
 * delivered. loginAs uses waitFor to wait for a real login before saving the token and user in
 * AppSession. The remaining helpers launch an activity, click a view by id and read the latest
 * toast's text.
 */
package com.rendanix.aoyuandata;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.bean.usercenter.LoginBean;
import com.rendanix.aoyuandata.bean.usercenter.UserBean;
import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared test set-up: the stand-in server, fresh app singletons, waiting, a logged-in user. */
public final class AppTestSupport {
    /**
     * Static, so every test in the JVM reuses the same server while the app singletons are still
     * reset on each call.
     */
    private static StandInServer server;

    private AppTestSupport() {
    }

    /** Starts the stand-in server once, points the app at it and drops singletons of earlier tests. */
    public static StandInServer server() {
        try {
            if (server == null) {
                server = StandInServer.start(0);
            }
            System.setProperty("aoyuandata.standin", server.setting());
            // Sets each class's static instance field to null, so an instance built in an earlier
            // test is not reused. A missing class or field fails the test as an
            // IllegalStateException.
            for (String name : new String[]{"common.AppSession", "common.executor.CacheStore", "db.DictionaryDao"}) {
                Field field = Class.forName("com.rendanix.aoyuandata." + name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static AppSession session() {
        return AppSession.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, letting its clock move on, until the condition holds (requests post back to it). */
    public static void waitFor(Callable<Boolean> condition) {
        // A fifteen-second wall-clock limit makes a condition that never holds fail instead of
        // hanging.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // Each pass moves the looper clock 10 ms and runs what became due, then sleeps 20
                // ms of real time so work on other threads can progress.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets queued work and short delays on the main looper run. */
    public static void settle(long millis) {
        // Each pass moves the looper clock 100 ms but sleeps only 20 ms, so delays posted to it
        // run up to five times faster than real time. For example, settle(2200) covers far more
        // than 2200 ms of posted delays.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption ends the wait early without an error.
                return;
            }
        }
    }

    /** Logs in through the app's own request layer and keeps the session as LoginActivity does. */
    public static void loginAs(final String mobile, String password) {
        server();
        JsonObject params = new JsonObject();
        params.addProperty("loginName", mobile);
        params.addProperty("password", password);
        // A one-element array lets the anonymous subscriber hand the answer back to this method.
        final LoginBean[] result = new LoginBean[1];
        ApiClient.create2(RuntimeEnvironment.getApplication()).setBaseUrl("").initService().get("login", params,
                new BaseSubscriber(LoginBean.class) {
                    @Override
                    public void onNext(Object o) {
                        result[0] = (LoginBean) o;
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        // The failure is thrown from the callback instead of being stored, so
                        // result stays null.
                        throw e;
                    }
                });
        waitFor(() -> result[0] != null);
        UserBean user = new UserBean();
        user.setPhoneNumber(mobile);
        user.setUserName(result[0].userInfo.username);
        user.setMemberId(result[0].userInfo.userId);
        user.setRoomList(result[0].userInfo.roomList);
        session().saveToken(result[0].token);
        session().saveUser(user);
    }

    /** The text of the latest toast (ToastUtils shows its own view), or "" when none was shown. */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        // A toast whose view lacks tv_toast_content makes this lookup throw.
        return t == null ? "" : ((android.widget.TextView) t.getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible before
        // it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            // The message names the missing id's resource entry, so the failure shows which view
            // was absent.
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
    }
}

/*
 * Process-wide singleton that keeps login and user state in the SharedPreferences file "session",
 * plus location, tab and badge flags in memory. Observer notifications are posted to the main
 * looper, so observers always run on the main thread with a NotifyEvent even when the change came
 * from a background thread. The token is mirrored into SessionState.value at construction and on
 * every save. Room lists are derived on each call from the stored user JSON, so they follow the
 * latest saveUser.
 */
package com.rendanix.aoyuandata.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.rendanix.aoyuandata.bean.business.MallCityBean;
import com.rendanix.aoyuandata.bean.home.CityBean;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.bean.usercenter.UserBean;
import com.rendanix.aoyuandata.common.event.NotifyEvent;
import com.rendanix.aoyuandata.common.executor.SessionState;
import com.rendanix.aoyuandata.common.util.Prefs;
import com.rendanix.aoyuandata.ui.WebViewActivity;
import com.rendanix.aoyuandata.ui.personal.activity.LoginActivity;
import com.rendanix.aoyuandata.wxapi.PayStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;
import java.util.UUID;

/**
 * The app's session: the logged-in user, its token and rooms, the chosen mall, the location, the
 * main tab and the events that screens observe (java.util.Observer gets a NotifyEvent).
 */
public class AppSession extends Observable {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile AppSession instance;
    private final Context context;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CityBean location;
    private int mainTab;
    /**
     * Both badge flags live only in memory, so they start false on every process start.
     */
    private boolean noticeSynced;
    private boolean couponSynced;

    private AppSession(Context context) {
        // The application context is kept so the singleton never holds an Activity alive.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("session", Context.MODE_PRIVATE);
        // Seeds SessionState with the persisted token, "" when none was saved.
        SessionState.getInstance().value = getToken();
    }

    /** The context is needed only on the first call (WYApplication makes that call). */
    public static AppSession getInstance(Context context) {
        if (instance == null) {
            synchronized (AppSession.class) {
                if (instance == null) {
                    instance = new AppSession(context);
                }
            }
        }
        return instance;
    }

    // ---- events ----

    public void postEvent(final String event, final int value) {
        post(new NotifyEvent(event, value));
    }

    /**
     * Stored in the same preferences file as the token and user.
     */
    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void notifyPayCheck(PayStatus status) {
        // The PayStatus itself travels as the event data.
        post(new NotifyEvent("notity_check_pay", status));
    }

    private void post(final NotifyEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // java.util.Observable delivers nothing unless setChanged is called before
                // notifyObservers.
                setChanged();
                notifyObservers(event);
            }
        });
    }

    public void setMainTab(int index) {
        mainTab = index;
        // Observers receive the new index as the event value.
        postEvent("main_tab", index);
    }

    public int getMainTab() {
        return mainTab;
    }

    // ---- device and app ----

    public String getChannel() {
        return "official";
    }

    public String getUuid() {
        // Generated once and persisted, so the id stays the same across launches until the app's
        // data is cleared.
        String uuid = prefs.getString("uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            // On lookup failure an empty PackageInfo comes back, so the version code reads 0 and
            // the name null instead of throwing.
            return new PackageInfo();
        }
    }

    public int getVersionCode() {
        return packageInfo().versionCode;
    }

    public String getVersionName() {
        return packageInfo().versionName;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getStatusBarHeight() {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform defines no such dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Height of a bottom panel that slides in: a third of the screen. */
    public float getLayoutHeight() {
        return getScreenHeight() / 3f;
    }

    public float getPanelHeight() {
        // Half the screen height, e.g. 960 for a 1920-pixel screen.
        return getScreenHeight() / 2f;
    }

    public int getColor(int resId) {
        return context.getResources().getColor(resId);
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public Uri getResourceUri(int resId) {
        return Uri.parse("res://" + context.getPackageName() + "/" + resId);
    }

    public File getImageDir() {
        File dir = new File(context.getExternalFilesDir(null), "images");
        // mkdirs does nothing when the folder already exists, so calling this repeatedly is
        // harmless.
        dir.mkdirs();
        return dir;
    }

    public void openUrl(String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("wb_url", url);
        // NEW_TASK is required because the application context, not an Activity, starts the
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- login ----

    public String getToken() {
        return prefs.getString("token", "");
    }

    public void saveToken(String token) {
        // null is stored as "", so getToken never returns null; "" is also the value gotoLogin
        // writes to drop the session.
        prefs.edit().putString("token", token == null ? "" : token).apply();
        SessionState.getInstance().value = token == null ? "" : token;
    }

    public UserBean getUser() {
        String json = prefs.getString("user", "");
        // Deserialised afresh on every call, so each caller gets its own object and changes to it
        // are kept only after saveUser.
        return json.isEmpty() ? null : gson.fromJson(json, UserBean.class);
    }

    public void saveUser(UserBean user) {
        prefs.edit().putString("user", user == null ? "" : gson.toJson(user)).apply();
    }

    /** The session has ended: the token is dropped, observers hear "goto_login" and login opens. */
    public void gotoLogin(int from) {
        saveToken("");
        postEvent("goto_login", from);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- rooms: a parking space has buildingType "2", every other room is a house ----

    private List<RoomBean> rooms() {
        UserBean user = getUser();
        // A missing user or room list gives an empty list, so every room query returns empty
        // arrays, "" or null rather than throwing.
        return user == null || user.getRoomList() == null ? new ArrayList<RoomBean>() : user.getRoomList();
    }

    private static boolean isParking(RoomBean room) {
        return "2".equals(room.buildingType);
    }

    private static String label(RoomBean room) {
        return TextUtils.isEmpty(room.redundancyInfo) ? room.roomName : room.redundancyInfo;
    }

    /**
     * Filters rooms by two optional criteria where null means any: parking matches the room kind,
     * owner compares the room's userId with the member id. Parking spaces are labelled by
     * roomName, other rooms by redundancyInfo falling back to roomName. E.g. labels(false, true)
     * lists the houses whose userId equals the member id.
     */
    private String[] labels(Boolean parking, Boolean owner) {
        List<String> list = new ArrayList<>();
        UserBean user = getUser();
        for (RoomBean room : rooms()) {
            if ((parking == null || parking == isParking(room))
                    && (owner == null || owner == (user != null && room.userId == user.getMemberId()))) {
                list.add(parking != null && parking ? room.roomName : label(room));
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public String[] getRoomInfos() {
        return labels(null, null);
    }

    public String[] getRoomAddresses() {
        return labels(false, null);
    }

    public String[] getOwnerHouses() {
        return labels(false, true);
    }

    public String[] getTenantHouses() {
        return labels(false, false);
    }

    public String[] getCarNumbers() {
        return labels(true, null);
    }

    /** A room by its address label or room name, else the first room of the community of that name. */
    public RoomBean getRoom(String labelOrName) {
        for (RoomBean room : rooms()) {
            if (label(room).equals(labelOrName) || TextUtils.equals(room.roomName, labelOrName)) {
                return room;
            }
        }
        // This pass runs only when no label or room name matched, so an exact room always wins
        // over a community name.
        for (RoomBean room : rooms()) {
            if (communityName(room).equals(labelOrName)) {
                return room;
            }
        }
        return null;
    }

    public RoomBean findRoomByCar(String carNumber) {
        for (RoomBean room : rooms()) {
            // Car numbers are the roomName of parking rooms, the same strings getCarNumbers lists.
            if (isParking(room) && TextUtils.equals(room.roomName, carNumber)) {
                return room;
            }
        }
        return null;
    }

    public RoomBean getRoomById(int roomId) {
        for (RoomBean room : rooms()) {
            if (room.roomId == roomId) {
                return room;
            }
        }
        return null;
    }

    /** The first house's address, or "" without one. */
    public String getCurrentAddress() {
        String[] houses = getRoomAddresses();
        return houses.length > 0 ? houses[0] : "";
    }

    /** The community of a room is the part of its address before the first "-". */
    private static String communityName(RoomBean room) {
        String text = label(room);
        // E.g. "Garden-3-101" gives "Garden"; a label with no dash is its own community.
        return text.contains("-") ? text.substring(0, text.indexOf('-')) : text;
    }

    public String[] getCommunityNames() {
        // LinkedHashSet drops repeated community names while keeping the order in which rooms
        // first show them.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (RoomBean room : rooms()) {
            names.add(communityName(room));
        }
        return names.toArray(new String[names.size()]);
    }

    public String getCommunityId(String communityName) {
        for (RoomBean room : rooms()) {
            if (communityName(room).equals(communityName)) {
                // The agId of the first room in that community; "" when none matches.
                return String.valueOf(room.agId);
            }
        }
        return "";
    }

    /** The community chosen on the community page (Prefs "communityID"), else the first room's. */
    public int getCommunityId() {
        String id = Prefs.getString("communityID");
        if (!TextUtils.isEmpty(id)) {
            // Integer.parseInt throws NumberFormatException when the stored id is not a number;
            // with no stored id and no rooms the result is 0.
            return Integer.parseInt(id);
        }
        List<RoomBean> list = rooms();
        return list.isEmpty() ? 0 : list.get(0).agId;
    }

    // ---- location and mall ----

    public CityBean getLocation() {
        return location;
    }

    public void setLocation(CityBean location) {
        this.location = location;
        // Observers get only the event name and read the new city through getLocation.
        postEvent("notity_location", 0);
    }

    public MallCityBean getCurrentMall() {
        String json = prefs.getString("mall", "");
        return json.isEmpty() ? null : gson.fromJson(json, MallCityBean.class);
    }

    public void saveCurrentMall(MallCityBean mall) {
        // A null mall is written as the JSON text "null", which getCurrentMall parses back to
        // null.
        prefs.edit().putString("mall", gson.toJson(mall)).apply();
    }

    /** The nearby section is hidden while no mall is known. */
    public boolean isNearbyHidden() {
        return getCurrentMall() == null;
    }

    // ---- messages ----

    /** Nothing in the app reports unread messages to the session, so there are none to show. */
    public boolean hasUnreadMessages() {
        return false;
    }

    /** Promotion messages were read; the coupon badge goes. */
    public void setCouponSynced(boolean read) {
        couponSynced = read;
        postEvent("notity_coupon_message_sync", 0);
    }

    /** Notice messages were read; the notice badge goes. */
    public void setLoading(boolean read) {
        noticeSynced = read;
        postEvent("notity_notice_message_sync", 0);
    }

    public boolean isNoticeSynced() {
        return noticeSynced;
    }

    public boolean isCouponSynced() {
        return couponSynced;
    }
}

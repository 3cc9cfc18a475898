/*
 * Shows the personal-center screen: the user's avatar and nickname, a message badge, shop order
 * shortcuts and property-service entries, with login and house checks before most of them. Views
 * are bound and click listeners attached in initListener; onResume then chooses the logged-in or
 * logged-out layout, fills the header from the cached user and asks the presenter for fresh data.
 * Server results come back through setUserInfo and setRoomList, and those write into the cached
 * user. Observer notifications from userCache refresh the header and the badge when another screen
 * changes them. Scrolling fades the top bar and its title in as the parallax header moves out of
 * view.
 */
package com.rendanix.aoyuandata.ui.personal.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.usercenter.RoomListBean;
import com.rendanix.aoyuandata.bean.usercenter.UserBean;
import com.rendanix.aoyuandata.bean.usercenter.UserInfoBean;
import com.rendanix.aoyuandata.db.DictionaryDao;
import com.rendanix.aoyuandata.common.event.NotifyEvent;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.widget.scrollview.StickyScrollView;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.personal.activity.ComplaintRecordActivity;
import com.rendanix.aoyuandata.ui.personal.activity.ConsultRecordActivity;
import com.rendanix.aoyuandata.ui.personal.activity.HouseManageActivity;
import com.rendanix.aoyuandata.ui.personal.activity.LoginActivity;
import com.rendanix.aoyuandata.ui.personal.activity.MessageCenterActivity;
import com.rendanix.aoyuandata.ui.personal.activity.MobileOpenDoorActivity;
import com.rendanix.aoyuandata.ui.personal.activity.MyFavoriteActivity;
import com.rendanix.aoyuandata.ui.personal.activity.PersonalInfoActivity;
import com.rendanix.aoyuandata.ui.personal.activity.SettingActivity;
import com.rendanix.aoyuandata.ui.personal.contract.UserInfoContract;
import com.rendanix.aoyuandata.ui.personal.presenter.UserRoomPresenter;
import com.rendanix.aoyuandata.ui.property.activity.HostingListActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * Registers itself as an Observer of the base class's userCache in initListener and unregisters in
 * onDestroy, so any view it touches from update must already be bound by then.
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener, StickyScrollView.OnScrollViewListener, UserInfoContract.UserInfoView, Observer {

    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private View topBar;
    private TextView topBarTitle;
    private LinearLayout topMenuLayout;
    private LinearLayout wuyeLayout;
    private StickyScrollView scrollView;
    private RelativeLayout headerContainer;
    private ImageView messageBadge;
    /**
     * Measured height of the parallax header in pixels; it stays 0 until the first layout pass,
     * and onScrolled uses it as the fade range.
     */
    private int headerHeight;
    /**
     * Bean read from the cache in loadUserInfo; setUserInfo edits this same object and saves it,
     * so it is null until onResume has run with a token.
     */
    private UserBean user;
    /**
     * Fallback avatar that loadUserInfo caches here, so setUserInfo can still use it when neither
     * the server nor the cached user has a primary avatar.
     */
    private String thirdAvatarUrl;
    /**
     * Kept on the fragment rather than the view, so the badge state survives view recreation and
     * is reapplied in initListener and onResume.
     */
    private boolean hasNewMessage;
    private UserRoomPresenter presenter;

    public static PersonalFragment newInstance() {
        return new PersonalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the root's layout params are not taken from the
        // container.
        return View.inflate(getActivity(), R.layout.fragment_personal, null);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        // Ties the presenter's Rx streams to the PAUSE event, so requests still running when the
        // fragment pauses are cut off, and onResume starts them again.
        com.trello.rxlifecycle.LifecycleTransformer lifecycle = bindLifecycle(com.trello.rxlifecycle.android.FragmentEvent.PAUSE);
        presenter = new UserRoomPresenter(this, lifecycle);
    }

    @Override
    public void initListener(View view) {
        // Registered before the views below are bound; a notification arriving during this method
        // would reach update while those fields are still null.
        userCache.addObserver(this);

        initTopBar(view);

        scrollView = (StickyScrollView) view.findViewById(R.id.stickyScrollView);
        headerContainer = (RelativeLayout) view.findViewById(R.id.header_container);
        nicknameView = (TextView) view.findViewById(R.id.personal_nickname);
        messageBadge = (ImageView) view.findViewById(R.id.count);
        avatarView = (SimpleDraweeView) view.findViewById(R.id.personal_avatar);
        avatarView.setOnClickListener(this);
        // Reapplies the badge from the field, because a notification may have arrived before this
        // view existed.
        if (hasNewMessage) {
            messageBadge.setVisibility(View.VISIBLE);
        } else {
            messageBadge.setVisibility(View.GONE);
        }


        nicknameView.setOnClickListener(this);
        viewHolder.findView(R.id.tv_myhouse).setOnClickListener(this);
        viewHolder.findView(R.id.tv_favorite).setOnClickListener(this);
        viewHolder.findView(R.id.tv_setting).setOnClickListener(this);
        scrollView.setScrollViewListener(this);
        viewHolder.findView(R.id.layout_pending_payment).setOnClickListener(this);
        viewHolder.findView(R.id.layout_deliver_goods).setOnClickListener(this);
        viewHolder.findView(R.id.layout_receipt_goods).setOnClickListener(this);
        viewHolder.findView(R.id.layout_share_goods).setOnClickListener(this);
        viewHolder.findView(R.id.layout_my_order).setOnClickListener(this);
        viewHolder.findView(R.id.image_message_center).setOnClickListener(this);
        viewHolder.findView(R.id.tv_my_score).setOnClickListener(this);
        viewHolder.findView(R.id.tv_my_privilege).setOnClickListener(this);
        viewHolder.findView(R.id.tv_my_coupon).setOnClickListener(this);
        // Both menu layouts are kept in fields because onResume toggles their visibility on each
        // resume.
        topMenuLayout = (LinearLayout) viewHolder.findView(R.id.personal_top_menu_layout);

        viewHolder.findView(R.id.tv_visitor_invite).setOnClickListener(this);
        viewHolder.findView(R.id.tv_mobile_open_door).setOnClickListener(this);
        wuyeLayout = (LinearLayout) viewHolder.findView(R.id.personal_wuye_layout);
        wuyeLayout.findViewById(R.id.tv_guarantee_record).setOnClickListener(this);
        wuyeLayout.findViewById(R.id.tv_complaint_record).setOnClickListener(this);
        wuyeLayout.findViewById(R.id.tv_consult_record).setOnClickListener(this);
        wuyeLayout.findViewById(R.id.tv_deposit_record).setOnClickListener(this);
        wuyeLayout.findViewById(R.id.tv_paycost_record).setOnClickListener(this);

        // 设置视差 View
        scrollView.setParalaxView(headerContainer);
        scrollView.setParalaxView(headerContainer);
        // 获取头部高度
        ViewTreeObserver vto = headerContainer.getViewTreeObserver();
        // Reads the header height once, after the first layout; before that getHeight returns 0.
        // The listener removes itself so later layouts do not overwrite the value.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerHeight = headerContainer.getHeight();
                headerContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty token means logged out: show the login prompt and default avatar, and hide the
        // house-only menus.
        if (TextUtils.isEmpty(userCache.getToken())) {
            nicknameView.setText("点击登录");
            ImageLoader.loadResourceImage(avatarView, R.mipmap.ic_personal_avatar);
            topMenuLayout.setVisibility(View.GONE);
            wuyeLayout.setVisibility(View.GONE);
        } else {
            // Logged in but with no room address, the house menus stay hidden; they appear once at
            // least one address is cached.
            if (userCache.getRoomAddresses().length > 0) {
                topMenuLayout.setVisibility(View.VISIBLE);
                wuyeLayout.setVisibility(View.VISIBLE);
            } else {
                topMenuLayout.setVisibility(View.GONE);
                wuyeLayout.setVisibility(View.GONE);
            }

            // The cached user is shown first so the header fills at once, and the presenter call
            // then brings fresh data through the view callbacks.
            loadUserInfo();
            loadRoomList();
        }
        if (hasNewMessage) {
            messageBadge.setVisibility(View.VISIBLE);
        } else {
            messageBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the avatar and the name to show from the cached user. The avatar prefers avatarUrl
     * and falls back to thirdAvatarUrl, which is loaded even if it is empty. The name prefers
     * nickName, then userName; when both are empty the text is left as it was. With no cached user
     * nothing changes and the user field becomes null.
     */
    private void loadUserInfo() {
        user = userCache.getUser();
        if (null != user) {
            String avatarUrl = user.getAvatarUrl();
            String userName = user.getUserName();
            String nickName = user.getNickName();
            thirdAvatarUrl = user.getThirdAvatarUrl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader.loadImageFromSource(avatarView, avatarUrl, 300, 300);
            } else {
                ImageLoader.loadImageFromSource(avatarView, thirdAvatarUrl, 300, 300);
            }
            if (!TextUtils.isEmpty(nickName)) {
                nicknameView.setText(nickName);
            } else if (!TextUtils.isEmpty(userName)) {
                nicknameView.setText(userName);
            }
        }
    }

    private void loadRoomList() {
        // Passes the base class's context to the presenter, which reports back through this view's
        // contract methods.
        presenter.loadUserInfo(context);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {

    }

    private void initTopBar(View view) {
        // Sizes the spacer to the cached status bar height, so the top bar sits just below the
        // system status bar.
        viewHolder.findView(R.id.status_bar_gap).getLayoutParams().height = userCache.getStatusBarHeight();
        topBar = viewHolder.findView(R.id.personal_topbar);
        // Starts fully transparent with the title hidden, which matches what onScrolled draws at
        // scroll position 0.
        topBar.setBackgroundColor(0);
        topBarTitle = (TextView) viewHolder.findView(R.id.topbar_title);
        topBarTitle.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Most entries that need an account send a logged-out user to LoginActivity. The shop
        // entries only open a URL through userCache, with no token check here.
        switch (v.getId()) {
            case R.id.tv_nickname:
            case R.id.personal_avatar:
            case R.id.personal_nickname:
                if (!TextUtils.isEmpty(userCache.getToken())) {
                    startActivity(new Intent(context, PersonalInfoActivity.class));
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            case R.id.layout_my_order:
                userCache.openUrl("https://m.shop.example/member/orders#0");
                break;
            case R.id.layout_pending_payment:
                userCache.openUrl("https://m.shop.example/member/orders?category=1&from=index#1");
                break;
            case R.id.layout_deliver_goods:
                userCache.openUrl("https://m.shop.example/member/orders?category=3&from=index#3");
                break;
            case R.id.layout_receipt_goods:
                userCache.openUrl("https://m.shop.example/member/orders?category=4&from=index#4");
                break;
            case R.id.layout_share_goods:
                userCache.openUrl("https://m.shop.example/member/comment_none#0");
                break;
            case R.id.tv_myhouse:
                if (TextUtils.isEmpty(userCache.getToken())) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // Without any room address the user is sent to the container screen with flag
                    // 1033 instead of the house list.
                    if (userCache.getRoomAddresses().length > 0) {
                        startActivity(new Intent(context, HouseManageActivity.class));
                    } else {
                        Intent intent = new Intent(context, ContainerActivity.class);
                        intent.putExtra("fragment_flag", 1033);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_favorite:
                if (TextUtils.isEmpty(userCache.getToken())) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    startActivity(new Intent(context, MyFavoriteActivity.class));
                }
                break;
            case R.id.tv_my_score:
                ToastUtils.showShort(getResources().getString(R.string.feature_in_development));
                break;
            case R.id.tv_my_privilege:
                ToastUtils.showShort(getResources().getString(R.string.feature_in_development));
                break;
            case R.id.tv_my_coupon:
                // The dictionary's ump version picks the coupon route: "1" opens the coupons page
                // through the shop's login jump with a return URL, and any other value, including
                // null, opens it directly.
                if ("1".equals(DictionaryDao.getInstance(activity).getUmpVersion())) {
                    userCache.openUrl("https://m.shop.example/login/jyJump?returnUrl=https://m.shop.example/member/coupons#0");
                } else {
                    userCache.openUrl("https://m.shop.example/member/coupons#0");
                }
                break;
            case R.id.tv_setting:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.image_message_center:
                if (!TextUtils.isEmpty(userCache.getToken())) {
                    startActivity(new Intent(context, MessageCenterActivity.class));
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            case R.id.tv_visitor_invite:
                checkLoginAndJump(1024);
                break;
            case R.id.tv_mobile_open_door:
                if (TextUtils.isEmpty(userCache.getToken())) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // Like the house entry: opening the door needs at least one room address;
                    // otherwise a verify-house toast is shown and the container screen with flag
                    // 1033 opens.
                    if (userCache.getRoomAddresses().length > 0) {
                        startActivity(new Intent(context, MobileOpenDoorActivity.class));
                    } else {
                        ToastUtils.showLongResource(R.string.verify_house);
                        Intent intent = new Intent(context, ContainerActivity.class);
                        intent.putExtra("fragment_flag", 1033);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_deposit_record:
                Intent intent = new Intent(context, HostingListActivity.class);
                // Passes true under "intent_data" to HostingListActivity; what that flag selects
                // is decided by that activity.
                intent.putExtra("intent_data", true);
                startActivity(intent);
                break;
            case R.id.tv_paycost_record:
                jumpToContainer(1039);
                break;
            case R.id.tv_guarantee_record:
                Intent guaranteeIntent = new Intent(context, ContainerActivity.class);
                guaranteeIntent.putExtra("fragment_flag", 1036);
                startActivity(guaranteeIntent);
                break;
            case R.id.tv_consult_record:
                startActivity(new Intent(context, ConsultRecordActivity.class));
                break;
            case R.id.tv_complaint_record:
                startActivity(new Intent(context, ComplaintRecordActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Maps the scroll offset y to an alpha from 0 to 255 for the bar and its title. Example with
     * headerHeight 400: at y = 150, scale = 0.375 and alpha = 95.625, cast to 95. The bar turns
     * opaque once y passes 300 (headerHeight - 100), and the title only past 400. At y = 350 the
     * bar is opaque while the title has alpha 223. While headerHeight is still 0, any y > 0 takes
     * the opaque branches, so no division by zero happens.
     */
    @Override
    public void onScrolled(StickyScrollView scrollView, int x, int y, int oldx, int oldy) {

        // 改变顶部导航条透明度和标题透明度
        if (y <= 0) {
            topBar.setBackgroundColor(Color.argb(0, 35, 35, 35));
        } else if (y > 0 && y <= headerHeight - 100) {
            float scale = (float) y / headerHeight;
            float alpha = (255 * scale);
            topBar.setBackgroundColor(Color.argb((int) alpha, 35, 35, 35));
        } else {
            topBar.setBackgroundColor(Color.argb(0xff, 35, 35, 35));
        }

        // This second branch runs after the first. At y <= 0 it replaces the dark transparent
        // background with a white transparent one; both are invisible, since alpha is 0.
        if (y <= 0) {
            topBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
            topBarTitle.setVisibility(View.INVISIBLE);
        } else if (y > 0 && y <= headerHeight) {
            float scale = (float) y / headerHeight;
            float alpha = (255 * scale);
            // Uses the full header height rather than height - 100, so the title fades in more
            // slowly than the bar.
            topBarTitle.setTextColor(Color.argb((int) alpha, 255, 255, 255));
            topBarTitle.setVisibility(View.VISIBLE);
        } else {
            topBarTitle.setTextColor(Color.argb(0xff, 255, 255, 255));
            topBarTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {

        // Every notification sent through userCache must carry a NotifyEvent, because this cast
        // throws for any other payload.
        NotifyEvent event = (NotifyEvent) data;
        if (event.matches("notity_userinfo")) {
            UserBean bean = userCache.getUser();
            if (null != bean) {
                String avatarUrl = bean.getAvatarUrl();
                String nickName = bean.getNickName();
                String thirdAvatarUrl = bean.getThirdAvatarUrl();
                if (!TextUtils.isEmpty(avatarUrl)) {
                    // Avatars that start with "http" are passed as URL strings. Anything else is
                    // taken as a local file path and turned into a file Uri, for example after the
                    // user picks a new photo on the device.
                    if (avatarUrl.startsWith("http")) {
                        avatarView.setImageURI(avatarUrl);
                    } else {
                        Uri uri = Uri.fromFile(new File(avatarUrl));
                        avatarView.setImageURI(uri);
                    }
                } else if (!TextUtils.isEmpty(thirdAvatarUrl)) {
                    avatarView.setImageURI(thirdAvatarUrl);
                }
                if (!TextUtils.isEmpty(nickName)) {
                    nicknameView.setText(nickName);
                }
            }
        } else if (event.matches("notity_notice_message_sync2")) {

            // Re-reads the unread state from the cache and stores it in the field, so it is
            // reapplied when the view is rebuilt.
            hasNewMessage = userCache.hasUnreadMessages();
            if (hasNewMessage) {
                messageBadge.setVisibility(View.VISIBLE);
            } else {
                messageBadge.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setUserInfo(UserInfoBean info) {
        String avatar = info.avatar;
        String username = info.username;
        String name = info.name;
        String nickname = info.nickname;
        int sex = info.sex;

        if (!TextUtils.isEmpty(avatar)) {
            avatarView.setImageURI(avatar);
        } else {
            UserBean cachedUser = userCache.getUser();
            String avatarUrl = null != cachedUser ? cachedUser.getAvatarUrl() : null;
            if (!TextUtils.isEmpty(avatarUrl)) {
                avatarView.setImageURI(avatarUrl);
            } else if (!TextUtils.isEmpty(thirdAvatarUrl)) {
                avatarView.setImageURI(thirdAvatarUrl);
            }
        }
        if (!TextUtils.isEmpty(nickname)) {
            nicknameView.setText(nickname);
            // The nickname is copied into the bean right away; the remaining fields are copied
            // only after the null check below.
            if (null != user) {
                user.setNickName(nickname);
            }
        } else if (!TextUtils.isEmpty(username)) {
            nicknameView.setText(username);
        }
        if (null == user) {
            return;
        }
        // Only non-empty server values overwrite cached ones, so a blank field in the response
        // keeps the stored value. Gender is always copied, because an int has no empty state.
        if (!TextUtils.isEmpty(username)) {
            user.setUserName(username);
        }
        if (!TextUtils.isEmpty(name)) {
            user.setName(name);
        }
        if (!TextUtils.isEmpty(avatar)) {
            user.setAvatarUrl(avatar);
        }
        user.setGender(sex);
        // Saving through userCache may notify observers, including this fragment's own update
        // method.
        userCache.saveUser(user);
    }

    @Override
    public void setRoomList(RoomListBean list) {
        // A null or empty list leaves the cached user's rooms unchanged. A non-empty list is set
        // on the bean that getUser returns, and this method does not call saveUser.
        if (null != list && list.size() > 0) {
            UserBean userBean = userCache.getUser();
            if (null != userBean) {
                userBean.setRoomList(list);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so that later cache notifications do not reach this
        // fragment's views once they are gone.
        if (null != userCache) {
            userCache.deleteObserver(this);
        }
        super.onDestroy();
    }
}

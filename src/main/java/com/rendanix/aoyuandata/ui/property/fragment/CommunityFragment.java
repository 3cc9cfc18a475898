/*
 * Shows a community home screen: a title bar naming the user's first community, with a picker that
 * switches the stored community id when there are several; a header of service tiles; a rotating
 * headline ticker; and a paged, pull-to-refresh list of notices with image grids. initListener
 * wires the views and calls onRefresh, which asks the presenter for the ticker titles and for page
 * 1 of the list, and the presenter answers through the two onNoticeListLoaded callbacks. The
 * ticker is a self-rescheduling Handler loop that keeps its position in the notice view's tag. The
 * first title load starts it, onStop stops it and onStart resumes it.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.DividerItemDecoration;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.property.NoticeBeanList;
import com.rendanix.aoyuandata.bean.property.NoticeBeanList.NoticeBean;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.AnimationUtils2;
import com.rendanix.aoyuandata.common.util.Prefs;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.common.widget.popup.SpinnerPopup;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.personal.activity.LoginActivity;
import com.rendanix.aoyuandata.ui.property.activity.HostingListActivity;
import com.rendanix.aoyuandata.ui.property.contract.NoticeListContract;
import com.rendanix.aoyuandata.ui.property.presenter.NoticePresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.trello.rxlifecycle.LifecycleTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * 小区首页Fragment
 */
public class CommunityFragment extends BaseFragment implements View.OnClickListener, ItemEventListener, RefreshLoadView.RefreshListener, NoticeListContract.NoticeListCallback {

    private NoticePresenter presenter;

    /**
     * Last page number requested: onRefresh resets it to 1 and onLoadMore increments it before
     * each request, so the first load-more asks for page 2.
     */
    private int page;
    private HeaderFooterAdapter adapter;
    /**
     * Rows shown in the list: onItemBound indexes into it by position, and the size checks in
     * onNoticeListLoaded read it.
     */
    private ArrayList<NoticeBean> notices = new ArrayList<>();
    private View headerView;
    private RefreshLoadView refreshLayout;
    private RecyclerView recyclerView;
    private SpinnerPopup spinnerPopup;
    /**
     * Lets a tap on the title or the arrow toggle the community picker instead of always opening
     * it.
     */
    private boolean spinnerShowing;
    private TextView titleView;
    private TextView noticeView;
    /**
     * Slide distance in pixels for the ticker animation, computed lazily by startNoticeAnimation
     * and left at 0 until the view has a size.
     */
    private int noticeHeight;
    private ArrayList<String> noticeTitles = new ArrayList<>();
    /**
     * Drives the ticker: each message 0 shows the title at the index stored in the notice view's
     * tag, stores index + 1, plays the four-second slide and posts the next message 4000 ms later,
     * matching the animation's length.
     */
    private Handler noticeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Object obj = noticeView.getTag();
                    if (obj != null && obj instanceof Integer) {
                        int index = (int) obj;
                        // Wraps past the end: with 3 titles the tag runs 0, 1, 2, 3, and tag 3
                        // shows title 0 again; it also absorbs a shorter title list that arrives
                        // mid-cycle.
                        if (index >= noticeTitles.size()) {
                            index = 0;
                        }
                        // False only when the list is empty; the text then stays as it was while
                        // the loop keeps running.
                        if (noticeTitles.size() > index) {
                            noticeView.setText(noticeTitles.get(index));
                        }
                        int newIndex = index + 1;
                        noticeView.setTag(newIndex);
                    }
                    startNoticeAnimation();
                    noticeHandler.sendEmptyMessageDelayed(0, 4000);
                    break;
            }
        }
    };

    public static CommunityFragment newInstance() {
        Bundle args = new Bundle();
        // The only argument is intent_index set to 0, and this class never reads it back.
        args.putInt("intent_index", 0);
        CommunityFragment instance = new CommunityFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_community, null);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        // The transformer is built for the fragment's PAUSE event and handed to the presenter
        // together with this fragment as its callback.
        LifecycleTransformer lifecycleProvider = bindLifecycle(com.trello.rxlifecycle.android.FragmentEvent.PAUSE);
        presenter = new NoticePresenter(this, lifecycleProvider);
    }

    @Override
    public void initListener(View rootView) {
        // Both must run first: the header view is added to the adapter below, and initTitleBar may
        // finish the activity when no community is known.
        initTitleBar();
        initHeader();

        refreshLayout = (RefreshLoadView) rootView.findViewById(R.id.refreshload_view);
        refreshLayout.setRefreshListener(this, true, true);
        refreshLayout.setBackgroundColor(Color.parseColor("#f0f0f0"));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, R.drawable.divider));

        adapter = new HeaderFooterAdapter(activity, notices, R.layout.item_community);
        adapter.addHeader(headerView);
        adapter.setItemEventListener(this, false, true, false);
        recyclerView.setAdapter(adapter);

        // Starts the first load, so initData must already have created the presenter.
        onRefresh();
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {

    }

    private void initTitleBar() {
        HeaderLayout titleBar = (HeaderLayout) viewHolder.getView(R.id.title_bar);
        titleBar.setTitle("", R.mipmap.ic_back);
        titleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's back button first closes an open picker, and it finishes the
                // activity only when no picker was showing.
                if (!closeSpinnerIfShowing()) {
                    activity.finish();
                }
            }
        });
        titleView = (TextView) viewHolder.getView(R.id.topbar_title);
        String[] communityNames = userCache.getCommunityNames();
        // With no community there is nothing to show, so the screen toasts and closes.
        if (communityNames == null || communityNames.length == 0) {
            ToastUtils.showLong("\u8bf7\u5148\u53bb\u8ba4\u8bc1\u623f\u5c4b");
            activity.finish();
        } else {
            try {
                // The title is the part before the first dash, so A-B-C shows A; any exception
                // here is only logged, and the title stays unset.
                String communityName = communityNames[0];
                String[] split = communityName.split("-");
                titleView.setText(split[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Selects the first community by storing its id under communityID; picking another
            // community later overwrites the same key.
            Prefs.putString("communityID", userCache.getCommunityId(communityNames[0]));
            // A single community leaves nothing to switch, so the arrow is hidden and no click
            // listeners are set on the title.
            if (communityNames.length == 1) {
                viewHolder.getView(R.id.topbar_spinner).setVisibility(View.GONE);
            } else {
                titleView.setOnClickListener(this);
                viewHolder.getView(R.id.topbar_spinner).setOnClickListener(this);
            }
        }
    }

    private void initHeader() {
        // Inflated without a parent, because the adapter hosts this view as its header row.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_community, null);
        headerView.findViewById(R.id.header_community_maintenance).setOnClickListener(this);
        //寄存服务
        headerView.findViewById(R.id.header_community_hosting).setOnClickListener(this);
        //投诉建议
        headerView.findViewById(R.id.header_community_complaints).setOnClickListener(this);
        headerView.findViewById(R.id.header_community_consulting).setOnClickListener(this);
        //快递查询
        headerView.findViewById(R.id.header_community_express).setOnClickListener(this);
        //遗留空间
        headerView.findViewById(R.id.header_remaining_space).setOnClickListener(this);
        //缴纳物业费
        headerView.findViewById(R.id.header_community__pay_cost).setOnClickListener(this);
        //寻物失物
        headerView.findViewById(R.id.header_community_lost).setOnClickListener(this);
        // A tap on the ticker row calls checkLoginAndJump with the same code as the maintenance
        // tile.
        headerView.findViewById(R.id.community_notice_hot_layout).setOnClickListener(this);
        noticeView = (TextView) headerView.findViewById(R.id.community_notice_hot);
    }

    private void startNoticeAnimation() {
        // Top plus height starts the text fully below its own bottom edge before it slides in;
        // before layout both values are 0, so the value is computed again on the next tick.
        if (noticeHeight <= 0) {
            noticeHeight = noticeView.getTop() + noticeView.getHeight();
        }
        // Phase one runs from 0 to 500 ms: the text slides in from below and fades in.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new LinearInterpolator());
        TranslateAnimation showAction = new TranslateAnimation(0, 0, noticeHeight, 0);
        showAction.setDuration(500);
        AlphaAnimation alphaShow = new AlphaAnimation(0, 1);
        alphaShow.setDuration(500);
        animationSet.addAnimation(showAction);
        animationSet.addAnimation(alphaShow);

        // Phase two starts at 3500 ms and slides the text up and out while fading it, ending at
        // 4000 ms, just as the handler posts the next title; setFillBefore holds the visible start
        // state until the offset.
        TranslateAnimation hideAction = new TranslateAnimation(0, 0, 0, -noticeHeight);
        hideAction.setDuration(500);
        hideAction.setFillBefore(true);
        hideAction.setStartOffset(3500);
        AlphaAnimation alphaHide = new AlphaAnimation(1, 0);
        alphaHide.setDuration(500);
        alphaHide.setFillBefore(true);
        alphaHide.setStartOffset(3500);
        animationSet.addAnimation(hideAction);
        animationSet.addAnimation(alphaHide);
        noticeView.startAnimation(animationSet);
    }

    @Override
    public void onRefresh() {
        // Notices are appended in onNoticeListLoaded, so the list must be emptied here or a refresh
        // would duplicate them.
        if (notices.size() > 0) {
            adapter.clearItems();
        }
        // Ticker titles come from a separate request with a fixed 1 that does not depend on page.
        presenter.loadNotices(context, userCache.getCommunityId(), 1);
        // page is reset before the paged request, so the list starts again at page 1.
        page = 1;
        presenter.loadNoticesPaged(activity, userCache.getCommunityId(), page);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, so a refresh followed by two load-mores asks for pages
        // 1, 2 and 3.
        page++;
        presenter.loadNoticesPaged(activity, userCache.getCommunityId(), page);
    }

    @Override
    public void onItemBound(ViewHolder viewHolder, final int position) {
        NoticeBean notice = notices.get(position);
        viewHolder.setText(R.id.item_content, notice.content);
        viewHolder.setText(R.id.item_time, notice.createdDate);

        LinearLayout firstLine = (LinearLayout) viewHolder.getView(R.id.item_img_group_one);
        LinearLayout secondLine = (LinearLayout) viewHolder.getView(R.id.item_img_group_two);

        // Only the image URLs are kept, and every click listener in the row shares this list, so
        // the pager can move through all of the notice's images.
        List<NoticeBean.NoticeImgListEntity> images = notice.noticeImgList;
        final ArrayList<String> urls = new ArrayList<>();
        for (NoticeBean.NoticeImgListEntity image : images) {
            urls.add(image.ptImgUrl);
        }
        int imgCount = urls.size();
        if (imgCount == 0) {
            firstLine.setVisibility(View.GONE);
            secondLine.setVisibility(View.GONE);
        } else if (imgCount <= 3) {
            firstLine.setVisibility(View.VISIBLE);
            secondLine.setVisibility(View.GONE);
            // Slot width splits the screen among the images: a 1080 px screen with 2 images gives
            // 540 px each, always with height 350.
            int imgSize = userCache.getScreenWidth() / imgCount;

            // The loop visits all three slots so that slots left over from a recycled row with
            // more images get hidden.
            for (int i = 0; i < 3; i++) {
                SimpleDraweeView imgView = (SimpleDraweeView) firstLine.getChildAt(i);
                if (i < imgCount) {
                    imgView.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageFromSource(imgView, urls.get(i), imgSize, 350);
                    imgView.setOnClickListener(new ImageClickListener(urls, i));
                } else {
                    imgView.setVisibility(View.GONE);
                }
                // One or two images get a fixed slot height of 350 px; three images keep the
                // height from the layout.
                if (imgCount <= 2) {
                    imgView.getLayoutParams().height = 350;
                }
            }
        } else {
            firstLine.setVisibility(View.VISIBLE);
            secondLine.setVisibility(View.VISIBLE);
            // Four or more images always use a third of the screen each; only the first six URLs
            // are shown, and the rest are ignored.
            int imgSize = userCache.getScreenWidth() / 3;
            for (int i = 0; i < 6; i++) {
                SimpleDraweeView imgView;
                if (i < 3) {
                    imgView = (SimpleDraweeView) firstLine.getChildAt(i);
                } else {
                    imgView = (SimpleDraweeView) secondLine.getChildAt(i - 3);
                }
                if (i < imgCount) {
                    imgView.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageFromSource(imgView, urls.get(i), imgSize, 350);
                    imgView.setOnClickListener(new ImageClickListener(urls, i));
                } else {
                    // Unused second-row slots become INVISIBLE rather than GONE so the images that
                    // remain keep their third-width columns; first-row slots are never unused here
                    // because the count is above 3.
                    imgView.setVisibility(i < 3 ? View.GONE : View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onItemEvent(int eventType, int position, View clickView, Object cookie) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_spinner:
            case R.id.topbar_title:
                // A second tap while the picker is open dismisses it and plays the arrow's closing
                // animation.
                if (spinnerShowing && spinnerPopup != null) {
                    spinnerPopup.dismiss();
                    spinnerShowing = false;
                    AnimationUtils2.animateClose(viewHolder.getView(R.id.topbar_spinner), null);
                } else {
                    String[] names = userCache.getCommunityNames();
                    int length = names.length;
                    ArrayList<String> datas = new ArrayList<String>();
                    for (int i = 0; i < length; i++) {
                        datas.add(names[i]);
                    }
                    // The current title is passed as the selected entry, and the full list of
                    // community names becomes the choices.
                    final String currentName = titleView.getText().toString();
                    spinnerPopup = SpinnerPopup.create(activity).setChildItems(currentName,
                            datas).setCallback(R.id.topbar_title, new SpinnerPopup.SelectCallback() {
                        @Override
                        public void onItemSelected(int childIndex, String item) {
                            // An empty selection only stops the arrow animation; a real choice
                            // updates the title and the stored community id.
                            if (TextUtils.isEmpty(item)) {
                                viewHolder.getView(R.id.topbar_spinner).clearAnimation();
                            } else {
                                titleView.setText(item);
                                spinnerShowing = false;
                                Prefs.putString("communityID", userCache.getCommunityId(item));
                            }
                        }
                    });
                    spinnerShowing = true;
                    spinnerPopup.showAsDropDown(v);
                    AnimationUtils2.animateOpen(viewHolder.getView(R.id.topbar_spinner), null);
                }
                break;
            case R.id.header_community_maintenance:
                checkLoginAndJump(1010);
                break;
            case R.id.header_community_hosting://寄存服务
                checkLoginAndJump(1029);
                break;
            case R.id.header_community_complaints://投诉建议
                checkLoginAndJump(1009);
                break;
            case R.id.header_community_consulting:
                checkLoginAndJump(1008);
                break;
            case R.id.header_community_express://快递查询
                // Express lookup opens an external page through userCache.openUrl with no login
                // check.
                userCache.openUrl("http://m.kuaidi100.com");
                break;
            case R.id.header_remaining_space://遗留空间
                // The login gate is done inline: with no token the user goes to login; with no
                // community comes a toast and the ContainerActivity screen for fragment_flag 1033;
                // otherwise the hosting list opens.
                String token = userCache.getToken();
                if (TextUtils.isEmpty(token)) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (userCache.getCommunityNames().length <= 0) {
                        ToastUtils.showLongResource(R.string.verify_house);
                        Intent intent = new Intent(context, ContainerActivity.class);
                        intent.putExtra("fragment_flag", 1033);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, HostingListActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.header_community__pay_cost://物业费
                checkLoginAndJump(1028);
                break;
            case R.id.header_community_lost://寻物失物
                userCache.openUrl("https://h5.ayibang.com");
                break;
            case R.id.community_notice_hot_layout:
                checkLoginAndJump(1010);
                break;
        }
    }

    @Override
    public boolean interceptBack() {
        // A back press that closes the picker is consumed here; otherwise the base class decides.
        if (closeSpinnerIfShowing()) {
            return true;
        } else {
            return super.interceptBack();
        }
    }

    public boolean closeSpinnerIfShowing() {
        // Returns true only when it actually dismissed the popup, and its callers use that to
        // decide whether to go on with back or finish; the flag is reset so the next tap opens the
        // picker again.
        if (spinnerPopup != null && spinnerPopup.isShowing()) {
            spinnerPopup.dismiss();
            spinnerShowing = false;
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes the ticker only if titles have arrived before, which a set tag shows; removing
        // any pending message 0 first keeps a single loop running.
        if (noticeView != null && noticeView.getTag() != null) {
            noticeHandler.removeMessages(0);
            noticeHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onStop() {
        if (noticeHandler != null) {
            // Drops every pending ticker message, so the loop stays silent while the fragment is
            // stopped.
            noticeHandler.removeCallbacksAndMessages(null);
        }
        super.onStop();
    }

    @Override
    public void onNoticeListLoaded(int type, NoticeBeanList beanList) {
        // Titles are replaced, not appended, and the running loop picks up the new ones on its
        // next tick.
        noticeTitles.clear();
        for (NoticeBean notice : beanList.list) {
            noticeTitles.add(notice.title);
        }
        // A null tag marks a ticker that has never started, so only the first load starts the
        // loop; later loads would otherwise start a second chain of messages running alongside it.
        if (noticeView.getTag() == null) {
            noticeView.setTag(0);
            noticeHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onNoticeListLoaded(List<NoticeBean> result, int pageType) {
        // pageType 1 is the refresh result: the page is appended to notices and the whole list is
        // redrawn.
        if (pageType == 1) {
            refreshLayout.finishRefresh();
            if (result.size() > 0) {
                notices.addAll(result);
                adapter.notifyDataSetChanged();
            }
        } else {
            refreshLayout.finishLoadMore();
            // Load-more results are inserted one at a time at the current end of notices.
            for (NoticeBean notice : result) {
                adapter.insertItem(notices.size(), notice);
            }
        }
        // A short page means there is no more data: a refresh returning 8 rows turns off load-more
        // and adds the no-data footer, while an empty first page adds no footer because notices
        // stays empty.
        if (notices.size() > 0 && result.size() < 15) {
            refreshLayout.setFootEnable(false);
            adapter.addNoDataFooter();
        }
    }

    /**
     * Opens the photo pager at the tapped image; the cast requires the host activity to be a
     * ContainerActivity.
     */
    public class ImageClickListener implements View.OnClickListener {

        private ArrayList<String> images;
        private int index;

        public ImageClickListener(ArrayList<String> images, int index) {
            this.images = images;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            ((ContainerActivity) activity).openPhotoPager(images, index);
        }
    }

}

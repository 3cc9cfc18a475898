/*
 * Runs the home screen: a refreshable shop list whose single header holds an ad carousel, a
 * rotating notice strip, service and nearby shortcuts, and sections for hot shops, selected
 * brands, flash-sale goods and a side banner gallery. Requests go out through the presenter, and
 * answers come back through the HomeView callbacks. Each callback fills one list field and
 * rebuilds its header section, hiding the section when there is nothing to show. The fragment also
 * observes the shared user cache: location, unread-message, current-mall and pay-cost events
 * update the title, reload data when the mall changes, or open a page. The onRefresh that ends
 * initListener needs the presenter built in initData, and onStop and onResume stop and restart the
 * notice loop.
 */
package com.rendanix.aoyuandata.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.banner.BannerPagerAdapter;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.business.MallCityBean;
import com.rendanix.aoyuandata.bean.business.MoreShopBean;
import com.rendanix.aoyuandata.bean.business.NewGoods;
import com.rendanix.aoyuandata.bean.home.BigBrandBean;
import com.rendanix.aoyuandata.bean.home.CityBean;
import com.rendanix.aoyuandata.bean.home.NearbyMallBean;
import com.rendanix.aoyuandata.bean.home.ShopBeanList2;
import com.rendanix.aoyuandata.bean.property.HomeBannerBean;
import com.rendanix.aoyuandata.bean.property.NoticeBeanList;
import com.rendanix.aoyuandata.common.event.NotifyEvent;
import com.rendanix.aoyuandata.common.util.AnimationUtils2;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.common.widget.gallery.GalleryFlow;
import com.rendanix.aoyuandata.db.DictionaryDao;
import com.rendanix.aoyuandata.pop.MenuPopWindow;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.business.activity.BusinessCenterActivity;
import com.rendanix.aoyuandata.ui.business.activity.SelectCityActivity;
import com.rendanix.aoyuandata.ui.business.activity.SpecialGoodsDetailsActivity;
import com.rendanix.aoyuandata.ui.home.adapter.HomeBannerAdapter;
import com.rendanix.aoyuandata.ui.home.adapter.BigBrandAdapter;
import com.rendanix.aoyuandata.ui.home.activity.SearchHistoryActivity;
import com.rendanix.aoyuandata.ui.personal.activity.HouseConfirmActivity;
import com.rendanix.aoyuandata.ui.personal.activity.LoginActivity;
import com.rendanix.aoyuandata.ui.personal.activity.MessageCenterActivity;
import com.rendanix.aoyuandata.ui.property.activity.HostingListActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as the click handler for every header and menu button, the row-bind and row-click
 * listener for the shop list, the pull-to-refresh and load-more listener, the presenter's view,
 * and an observer of the user cache.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, ItemEventListener, RefreshLoadView.RefreshListener, HomeContract.HomeView, Observer {

    /**
     * Created in initData. Every load in onRefresh, reloadData, onLoadMore and requestNearbyShops
     * goes through it, so those must not run before initData.
     */
    private HomePresenter presenter;
    private RollPagerView bannerPager;
    private BannerPagerAdapter bannerAdapter;
    /**
     * Kept index-aligned with the images added to bannerAdapter in showBanners, so a carousel
     * click position can be looked up here to find the URL to open.
     */
    private ArrayList<HomeBannerBean> bannerList = new ArrayList<>();
    private RefreshLoadView refreshLoadView;
    private RecyclerView recyclerView;
    /**
     * Wraps shopList directly, so it has to be notified after shopList is changed in showShopList,
     * and clearItems in reloadData works on that same list.
     */
    private HeaderFooterAdapter shopAdapter;
    //我们可能喜欢
    private int pageIndex = 1;
    //总的集合
    private ArrayList<ShopBeanList2.ListBean> shopList = new ArrayList<>();
    /**
     * A new popup is built on each open in showMenu, so the house item and the unread badge always
     * reflect the state at open time.
     */
    private MenuPopWindow menuPopWindow;

    /**
     * Inflated once in initHeader and added as the adapter header. Every header section lookup
     * (findViewById) goes through it, so it must exist before onResume and any show callback runs.
     */
    private View headerView;
    //当先的商铺
    private ShopBeanList2.ListBean currentShop;

    //热门商家
    private ArrayList<MoreShopBean.ListBean> hotShops = new ArrayList<>();
    //精选品牌
    private ArrayList<BigBrandBean.ListEntity> selectBrands = new ArrayList<>();
    //限时抢购
    private ArrayList<NewGoods.ListBean> flashGoods = new ArrayList<>();
    //有没有新消息
    private boolean hasUnreadMessage;
    /**
     * Reset to null in reloadData and replaced in showBigBrand, even by null. refreshSelectBrands
     * loads the head image only when it is non-null.
     */
    private BigBrandBean bigBrand;
    /**
     * Holds the banners of type 3 from showBanners. It is cleared and refilled on each banner
     * response and feeds the side gallery and its position indicator.
     */
    private ArrayList<HomeBannerBean> amjBanners = new ArrayList<>();

    /**
     * -1 means no mall has been applied yet. While it is negative, location events re-request
     * nearby malls. Once set, update reloads data only when a different mall id arrives.
     */
    private int currentMallId = -1;

    /**
     * The titles the notice loop rotates through. showNotices replaces the contents, and the
     * handler reads whatever is current on each tick.
     */
    private ArrayList<String> noticeTitles = new ArrayList<>();
    /**
     * Its tag holds the index of the next title to show. The tag stays null until showNotices
     * first receives titles, and onResume uses it to decide whether the loop should be restarted.
     */
    private TextView noticeHotView;
    /**
     * The vertical slide distance for the notice animation. It is 0 until startNoticeAnimation
     * first measures the view.
     */
    private int noticeOffset;
    private View searchBarView;
    private View topBarView;

    /**
     * Drives the notice carousel on the main thread. Each message 0 shows the next title, plays a
     * 4000 ms animation and schedules the next message 4000 ms later, so one chain of messages
     * keeps running until onStop removes it.
     */
    private Handler noticeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Object obj = noticeHotView.getTag();
                    if (obj != null && obj instanceof Integer) {
                        int index = (int) obj;
                        // The index can pass the end when a later refresh brings fewer titles.
                        // With 3 titles and a tag of 3, the index wraps to 0, title 0 is shown and
                        // the tag becomes 1.
                        if (index >= noticeTitles.size()) {
                            index = 0;
                        }

                        // Protects against an empty title list. The tag is still advanced and the
                        // animation still plays on the current text.
                        if (noticeTitles.size() > 0) {
                            noticeHotView.setText(noticeTitles.get(index));
                        }
                        index++;
                        noticeHotView.setTag(index);
                    }
                    startNoticeAnimation();
                    // Rescheduling happens inside the handler. Starting a second chain would
                    // double the speed, so new chains are started only where the tag was null
                    // (showNotices) or no message 0 is pending (onResume).
                    sendEmptyMessageDelayed(0, 4000);
                    break;
            }
        }
    };

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent. The returned view becomes the fragment's root, which
        // viewHolder later searches.
        return View.inflate(getActivity(), R.layout.fragment_home, null);
    }

    @Override
    public void initView() {

    }

    /**
     * The lifecycle transformer is bound to the fragment's PAUSE event and handed to the
     * presenter, so requests made through it are tied to that event rather than to destruction.
     */
    @Override
    public void initData() {
        //配置presenter的生命周期
        com.trello.rxlifecycle.LifecycleTransformer lifecycleSubject = bindLifecycle(com.trello.rxlifecycle.android.FragmentEvent.PAUSE);
        presenter = new HomePresenter(this, lifecycleSubject);
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        DictionaryDao dictionaryDao = DictionaryDao.getInstance(activity);
        // The stored default is a numeric mall id kept as a string. It is checked for emptiness
        // first because Integer.parseInt would throw on an empty value, and it also throws on any
        // non-numeric text.
        if (!Utils.isEmpty(dictionaryDao.getDefaultSupermarketName(activity))) {
            MallCityBean mallCityBean = dictionaryDao.getMallById(Integer.parseInt(dictionaryDao.getDefaultSupermarketName(activity)));
            if (mallCityBean != null) {
                //设置了默认商圈
                userCache.saveCurrentMall(mallCityBean);
                // Posts the same event name that update handles. That handler compares the mall id
                // with currentMallId and reloads the sections when it differs.
                userCache.postEvent("notity_nearby_mall", 0);
            }
        }
        //初始化定位请求附近商圈
        requestNearbyShops();
    }

    @Override
    public void initListener(View view) {
        //设置监听
        userCache.addObserver(this);

        // Shown and hidden by the touch listener below and shown again in showShopList when a
        // refresh finishes.
        topBarView = viewHolder.find(R.id.home_topbar);

        searchBarView = viewHolder.find(R.id.home_search_bar);
        //设置搜索栏高度
        ViewGroup.LayoutParams lpTopbar = searchBarView.getLayoutParams();
        // The search bar stretches over the status bar. For example, a 60 px status bar plus a 120
        // px topbar dimension gives 180 px.
        lpTopbar.height = userCache.getStatusBarHeight() + getResources().getDimensionPixelSize(R.dimen.topbar_height);
        //设置状态栏占位高度
        View gapStatusBar = viewHolder.find(R.id.status_bar_gap);
        ViewGroup.LayoutParams lpStatusbar = gapStatusBar.getLayoutParams();
        // A spacer view sized to the status bar so content below it starts under the system bar.
        lpStatusbar.height = userCache.getStatusBarHeight();
        //设置位置点击事件
        View tvLocation = viewHolder.find(R.id.home_location);
        tvLocation.setOnClickListener(this);

        View tvEdit = viewHolder.find(R.id.home_edit);
        tvEdit.setOnClickListener(this);

        View menu = viewHolder.find(R.id.home_menu);
        menu.setOnClickListener(this);
        //初始化头部
        initHeader();
        //设置刷新
        refreshLoadView = (RefreshLoadView) view.findViewById(R.id.refreshload_view);
        // Registers this fragment for both refresh and load-more callbacks. onRefresh and
        // onLoadMore below are the two entry points.
        refreshLoadView.setRefreshListener(this, true, true);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Lets the RecyclerView skip re-measuring itself when items change. Turning off the item
        // animator below stops rows from flashing when notifyDataSetChanged rebuilds them.
        recyclerView.setHasFixedSize(true);
        //关闭动画
        recyclerView.setItemAnimator(null);

        //初始化头尾viewHolder
        shopAdapter = new HeaderFooterAdapter(activity, shopList, R.layout.item_home_shop);

        //增加头部
        shopAdapter.addHeader(headerView);

        //设置适配器
        shopAdapter.setItemEventListener(this, false, true, false);
        recyclerView.setAdapter(shopAdapter);

        // Tracks the total vertical scroll by adding up each dy. Up to 40 px the bar is a gradient
        // at full opacity. From 41 to 200 px it is black with alpha scrollY / 200, so 100 px gives
        // 0.5. Above 200 px it is opaque black.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int scrollY = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                scrollY += dy;
                if (scrollY <= 40) {
                    //透明背景加渐变图
                    searchBarView.setAlpha(1);
                    searchBarView.setBackgroundColor(Color.TRANSPARENT);
                    Drawable drawable = getResources().getDrawable(R.drawable.bg_home_topbar_gradient);
                    // setBackground replaces the transparent color set just before, so the
                    // gradient drawable is what shows in this band.
                    searchBarView.setBackground(drawable);

                } else if (scrollY > 200) {
                    //设置背景黑色
                    searchBarView.setBackgroundColor(Color.BLACK);
                    searchBarView.setAlpha(1);
                } else {
                    //透明度
                    float alpha = scrollY / 200.0f;
                    searchBarView.setBackgroundColor(Color.BLACK);
                    searchBarView.setAlpha(alpha);
                }

            }

        });

        // While the list is pulled down past its resting place during a drag, the floating top bar
        // is hidden. On release it comes back only if the list top is above the refresh header
        // height; otherwise it stays hidden until showShopList ends the refresh. Returning false
        // leaves the touch for the refresh view to handle.
        refreshLoadView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (topBarView.getVisibility() != View.GONE && recyclerView.getTop() > 0) {
                            topBarView.setVisibility(View.GONE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (recyclerView.getTop() < refreshLoadView.getHeaderHeight()) {
                            topBarView.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                return false;
            }
        });

        //加载数据
        onRefresh();
    }

    private void initHeader() {
        // The whole header layout, with every section, is inflated once here and never
        // re-inflated. The refresh methods only toggle visibility and rebuild children.
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_home, null);
        //初始化广告
        bannerPager = (RollPagerView) headerView.findViewById(R.id.rollpagerview);
        //设置高度
        ViewGroup.LayoutParams layoutParams = bannerPager.getLayoutParams();
        // Forces the carousel to 238 dp, which the layout params turn into pixels for the current
        // screen density.
        layoutParams.height = Utils.dpToPx(activity, 238);

        bannerAdapter = new BannerPagerAdapter(bannerPager);
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Guards against a click position the bannerList does not yet contain, such as
                // just after showBanners has cleared it.
                if (position < bannerList.size()) {
                    userCache.openUrl(bannerList.get(position).url);
                }
            }
        });

        //热点区域
        LinearLayout llHotNotice = (LinearLayout) headerView.findViewById(R.id.home_notice_hot_layout);
        // The notice strip is shown only for users with at least one house. onRefresh applies
        // the same rule together with the login check.
        if (userCache.getRoomAddresses().length > 0) {
            llHotNotice.setVisibility(View.VISIBLE);
        } else {
            llHotNotice.setVisibility(View.GONE);
        }
        // The strip's click goes to onClick, which sends users to login, house verification or the
        // notice page depending on their state.
        headerView.findViewById(R.id.home_notice_hot_layout).setOnClickListener(this);
        noticeHotView = (TextView) headerView.findViewById(R.id.home_notice_hot);

        //服务领域
        bindServiceClicks();

    }

    /**
     * Builds one AnimationSet with a shared linear interpolator. The notice slides up from
     * noticeOffset below while fading in over 500 ms, then, after a 3500 ms start offset, slides
     * up by noticeOffset while fading out over 500 ms. The 4000 ms total matches the handler's
     * delay.
     */
    private void startNoticeAnimation() {
        // The offset is measured from the laid-out view only while it is still zero or less. If
        // the view has not been laid out yet, the measurement gives 0 and is retried on the next
        // tick.
        if (noticeOffset <= 0) {
            //的到热点区域的最大高度
            noticeOffset = noticeHotView.getTop() + noticeHotView.getHeight();
        }
        //动画集合
        AnimationSet set1 = new AnimationSet(true);
        //线性差值->不会让动画有卡顿感觉
        set1.setInterpolator(new LinearInterpolator());

        //位移动画
        //fromXDelta->移动的起始点X, toXDelta->移动的结束点X,fromYDelta->移动起始点Y,toYDelta->移动结束点Y
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, noticeOffset, 0.0f);
        //设置动画播放时长
        translateAnimation.setDuration(500);

        //透明度动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);

        set1.addAnimation(translateAnimation);
        set1.addAnimation(alphaAnimation);

        //位移动画
        TranslateAnimation translateAnimation2 = new TranslateAnimation(0.0f, 0.0f, 0.0f, -noticeOffset);
        translateAnimation2.setDuration(500);
        //设置高度复位(持久效果)
        translateAnimation2.setFillBefore(true);
        //设置延时
        translateAnimation2.setStartOffset(3500);

        //透明度动画
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1, 0);
        alphaAnimation2.setDuration(500);
        alphaAnimation2.setFillBefore(true);
        //设置延时
        alphaAnimation2.setStartOffset(3500);


        set1.addAnimation(translateAnimation2);
        set1.addAnimation(alphaAnimation2);
        noticeHotView.startAnimation(set1);
    }

    /**
     * Writes the current mall's name into the given section title. When no mall is set, the title
     * keeps its previous text.
     */
    private void setLocationText(int resId) {
        if (userCache.getCurrentMall() != null) {
            TextView tvLocation = (TextView) headerView.findViewById(resId);
            tvLocation.setText(userCache.getCurrentMall().name);
        }
    }

    /**
     * Each of these buttons is handled in onClick by its view id.
     */
    private void bindServiceClicks() {
        //绑定点击事件
        headerView.findViewById(R.id.home_service_main).setOnClickListener(this);
        headerView.findViewById(R.id.home_service_pay).setOnClickListener(this);
        headerView.findViewById(R.id.home_service_maintenance).setOnClickListener(this);
        headerView.findViewById(R.id.home_service_hosting).setOnClickListener(this);
        headerView.findViewById(R.id.home_service_consulting).setOnClickListener(this);

        //附近
        headerView.findViewById(R.id.home_nearby_main1).setOnClickListener(this);
        headerView.findViewById(R.id.home_nearby_car).setOnClickListener(this);
    }

    /**
     * 刷新热门商家的滑动区域
     */
    private void refreshHotShops() {
        // Rebuilds the hot shop strip from scratch on each call. Each column is 9/10 of the screen
        // width with 5 dp side margins, so a 1080 px screen gives 972 px columns. The section is
        // hidden when there are no shops.
        if (hotShops != null && hotShops.size() > 0) {
            headerView.findViewById(R.id.home_header_shops_layout).setVisibility(View.VISIBLE);
            //设置位置(选择商圈)
            setLocationText(R.id.home_header_shops_location);

            LinearLayout shopsListLayout = (LinearLayout) headerView.findViewById(R.id.home_header_shops_list_layout);
            if (shopsListLayout.getChildCount() > 0) {
                // Clears the columns from the previous response so repeated refreshes do not stack
                // duplicates.
                shopsListLayout.removeAllViews();
            }

            //定义布局的布局参数
            LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(userCache.getScreenWidth() * 9 / 10,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int padding = Utils.dpToPx(activity, 5);
            columnLayoutParams.setMargins(padding, 0, padding, 0);

            LayoutInflater inflater = LayoutInflater.from(activity);
            //循环添加列
            for (MoreShopBean.ListBean shop : hotShops) {
                //添加列
                View column = inflater.inflate(R.layout.item_home_hot_shop, null);
                // The shop rides on the view's tag, so the shared listener reads the id back from
                // the clicked view rather than from the loop variable.
                column.setTag(shop);
                column.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object obj = v.getTag();
                        if (obj instanceof MoreShopBean.ListBean) {
                            MoreShopBean.ListBean shop = ((MoreShopBean.ListBean) obj);
                            openShopDetail(shop.id);
                        }
                    }
                });
                //设置背景图画
                SimpleDraweeView draweeView = (SimpleDraweeView) column.findViewById(R.id.item_banner);
                ImageLoader.loadThumbnail(draweeView, shop.imgUrl);
                //设置人气
                int views = shop.pageViews + shop.extraViews;
                if (views > 10000) {
                    //保留一位小数
                    DecimalFormat decimalFormat = new DecimalFormat("#0.0");
                    float temp = views / (float) 10000;
                    String num = decimalFormat.format(temp) + "万人来过";
                    ((TextView) column.findViewById(R.id.item_number_of_people)).setText(num);
                } else {
                    ((TextView) column.findViewById(R.id.item_number_of_people)).setText(views + "人来过");
                }

                //设置标题
                ((TextView) column.findViewById(R.id.item_shop_name)).setText(shop.name);
                //设置简介
                ((TextView) column.findViewById(R.id.item_shop_desc)).setText(shop.sellingPoint);

                //添加列到行中
                shopsListLayout.addView(column, columnLayoutParams);
            }
        } else {
            headerView.findViewById(R.id.home_header_shops_layout).setVisibility(View.GONE);
        }
    }

    /**
     * 刷新精选品牌
     */
    private void refreshSelectBrands() {
        // Shows the section only when brands are present. The pager gets a new adapter on each
        // call. When the new response is empty, the previous selectBrands stay because
        // showBigBrand replaces them only on a non-empty list.
        if (selectBrands != null && selectBrands.size() > 0) {
            headerView.findViewById(R.id.home_header_select_layout).setVisibility(View.VISIBLE);
            //设置位置
            setLocationText(R.id.home_header_select_location);
            SimpleDraweeView bigBanner = (SimpleDraweeView) headerView.findViewById(R.id.home_header_big_select_banner);
            if (bigBrand != null) {
                ImageLoader.loadThumbnail(bigBanner, Utils.ensureHttps(bigBrand.headImg));
            }

            RollPagerView selectPagerView = (RollPagerView) headerView.findViewById(R.id.home_header_select_pageview);
            // Sets the page-dot colors for the brand pager before the adapter is attached.
            selectPagerView.setHintView(new com.jude.rollviewpager.hintview.ColorPointHintView(activity, Color.parseColor("#cbcbcb"), Color.parseColor("#f0f0f0")));
            selectPagerView.setAdapter(new BigBrandAdapter(activity, selectBrands));
        } else {
            headerView.findViewById(R.id.home_header_select_layout).setVisibility(View.GONE);
        }
    }

    /**
     * 刷新限时抢购
     */
    private void refreshFlashGoods() {
        // Rebuilds the flash-sale strip on each call. Columns are 2/5 of the screen width, and the
        // image height is set to the same value so images are square, for example 432 px on a 1080
        // px screen. Null goods are skipped.
        if (flashGoods != null && flashGoods.size() > 0) {
            headerView.findViewById(R.id.home_header_flash_layout).setVisibility(View.VISIBLE);
            //位置
            setLocationText(R.id.home_header_flash_location);
            LinearLayout flashListLayout = (LinearLayout) headerView.findViewById(R.id.home_header_flash_list_layout);
            if (flashListLayout.getChildCount() > 0) {
                flashListLayout.removeAllViews();
            }

            //定义布局的布局参数
            LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(userCache.getScreenWidth() * 2 / 5,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int padding = Utils.dpToPx(activity, 5);
            columnLayoutParams.setMargins(padding, 0, padding, 0);

            LayoutInflater inflater = LayoutInflater.from(activity);
            // Formats prices as whole numbers with DecimalFormat's default half-even rounding, so
            // 12.5 becomes 12 and 13.5 becomes 14.
            DecimalFormat decimalFormat = new DecimalFormat("#0");

            for (NewGoods.ListBean flashGood : flashGoods) {
                if (flashGood != null) {
                    //添加列
                    View column = inflater.inflate(R.layout.item_home_flash, null);
                    column.setTag(flashGood);
                    column.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Object obj = v.getTag();
                            if (obj instanceof NewGoods.ListBean) {
                                NewGoods.ListBean goods = ((NewGoods.ListBean) obj);
                                //跳转到商品详情
                                Intent intent = new Intent(activity, SpecialGoodsDetailsActivity.class);
                                // The goods id is passed as a string extra, the same key and type
                                // the default branch of onClick uses for this activity.
                                intent.putExtra("intent_data", String.valueOf(goods.id));
                                startActivity(intent);
                            }
                        }
                    });
                    //设置图片
                    SimpleDraweeView imgView = (SimpleDraweeView) column.findViewById(R.id.item_img);
                    ViewGroup.LayoutParams imgLayoutParams = imgView.getLayoutParams();
                    imgLayoutParams.height = userCache.getScreenWidth() * 2 / 5;
                    // Picks the image source. An empty imgUrl falls back to the first entry of
                    // imgUrlArr, with no image if that is missing too. A comma-separated imgUrl
                    // uses its first part, so "a.jpg,b.jpg" loads a.jpg.
                    if (TextUtils.isEmpty(flashGood.imgUrl)) {
                        //从图片集合里面取
                        if (flashGood.imgUrlArr != null && flashGood.imgUrlArr.size() > 0) {
                            ImageLoader.loadThumbnail(imgView, Utils.ensureHttps(flashGood.imgUrlArr.get(0)));
                        }
                    } else {
                        //如果有逗号，说明有多张图片
                        if (flashGood.imgUrl.contains(",")) {
                            ImageLoader.loadThumbnail(imgView, Utils.ensureHttps(flashGood.imgUrl.split(",")[0]));
                        } else {
                            ImageLoader.loadThumbnail(imgView, Utils.ensureHttps(flashGood.imgUrl));
                        }
                    }
                    //设置标题
                    ((TextView) column.findViewById(R.id.item_flash_name)).setText(flashGood.name);
                    //描述
                    ((TextView) column.findViewById(R.id.item_flash_desc)).setText(flashGood.sellingPoint);
                    //现价格
                    TextView priceView = ((TextView) column.findViewById(R.id.item_flash_price));
                    // If formatting throws, the raw value is concatenated instead, so the price is
                    // still shown.
                    try {
                        priceView.setText("¥" + decimalFormat.format(flashGood.price));
                    } catch (Exception e) {
                        priceView.setText("¥" + flashGood.price);
                    }
                    //原价
                    TextView priceOldView = ((TextView) column.findViewById(R.id.item_flash_price_old));
                    //设置删除线
                    priceOldView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    //设置抗锯齿
                    priceOldView.getPaint().setAntiAlias(true);
                    // setFlags above replaces all paint flags, which is why anti-aliasing is
                    // switched back on afterwards. The struck-through price uses newPromotionPrice
                    // with the same format-or-raw fallback.
                    try {
                        priceOldView.setText("¥" + decimalFormat.format(flashGood.newPromotionPrice));
                    } catch (Exception e) {
                        priceOldView.setText("¥" + flashGood.newPromotionPrice);
                    }
                    //添加到行
                    flashListLayout.addView(column, columnLayoutParams);
                }
            }
        } else {
            headerView.findViewById(R.id.home_header_flash_layout).setVisibility(View.GONE);
        }
    }

    /**
     * 刷新右边滚动小图区域
     */
    private void refreshAmjBanners() {
        // Shows the side gallery only when type-3 banners exist. Each call builds a new adapter
        // and listeners. The indicator is preset, the gallery is initialised, and only then are
        // the banners handed to the adapter and the adapter notified.
        if (amjBanners != null && amjBanners.size() > 0) {
            headerView.findViewById(R.id.home_header_amj_layout).setVisibility(View.VISIBLE);
            GalleryFlow gallery = (GalleryFlow) headerView.findViewById(R.id.home_amj_gallery);
            //初始化适配器
            HomeBannerAdapter adapter = new HomeBannerAdapter(activity);
            gallery.setAdapter(adapter);
            //设置条目点击
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is checked against the list because amjBanners is cleared and
                    // refilled on each banner response.
                    if (amjBanners != null && position < amjBanners.size()) {
                        userCache.openUrl(amjBanners.get(position).url);
                    }
                }
            });

            //设置条目选中
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Keeps the "n/total" indicator in step with the centred gallery item.
                    updateAmjIndicator(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Presets the indicator as if position 1 were selected, so with three banners it reads
            // 2/3 before any selection event arrives.
            updateAmjIndicator(1);

            gallery.init();

            adapter.setBanners(amjBanners);
            adapter.notifyDataSetChanged();

        } else {
            headerView.findViewById(R.id.home_header_amj_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Shows position + 1, with position taken modulo the banner count when there is more than
     * one. The total follows in smaller grey text, for example "2/3".
     */
    private void updateAmjIndicator(int position) {
        int index = position + 1;
        if (amjBanners.size() > 1) {
            // The gallery can report positions beyond the list, so with 3 banners, position 7
            // gives 7 % 3 + 1 = 2.
            index = position % amjBanners.size() + 1;
        }
        //更新索引号
        TextView indicator = (TextView) headerView.findViewById(R.id.home_header_amj_location);
        indicator.setText(Html.fromHtml(index + "<font color='#8c8c8c'><small>/" + amjBanners.size() + "</small></font>"));
    }

    @Override
    public void onPermissionResult(int code, String permission, boolean isGranted) {

    }

    /**
     * Re-reads the nearby-section setting on each resume, so a change made on another screen takes
     * effect on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        //设置附近区域显示隐藏
        int visibility = userCache.isNearbyHidden() ? View.GONE : View.VISIBLE;
        headerView.findViewById(R.id.home_nearby_layout).setVisibility(visibility);
        // onStop ended the notice loop; once titles were fetched, it starts again here.
        if (noticeHotView.getTag() != null && !noticeHandler.hasMessages(0)) {
            noticeHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Reloads the mall-dependent sections: flash goods, hot shops, brands, and page 1 of the shop
     * list. Banners and notices are not reloaded here, so a mall change through update leaves them
     * as they are.
     */
    private void reloadData() {
        //限时抢购
        presenter.loadNewGoods(activity, "rush");

        //热门商家
        presenter.loadMoreShops(activity);

        //精选品牌
        bigBrand = null;
        presenter.loadBigBrands(activity);

        if (shopList.size() > 0) {
            // Empties the list through the adapter before page 1 is requested, so old shops do not
            // stay visible alongside the new mall's results.
            shopAdapter.clearItems();
        }
        pageIndex = 1;
        presenter.loadShops(activity, pageIndex);
    }

    /**
     * A pull-to-refresh always reloads banners. Notices load only for a logged-in user with at
     * least one house, and the strip is hidden otherwise. Everything mall-dependent then reloads
     * through reloadData.
     */
    @Override
    public void onRefresh() {
        //加载banners
        presenter.loadBanners(activity);
        if (!TextUtils.isEmpty(userCache.getToken()) && userCache.getRoomAddresses().length > 0) {
            //加载热点
            presenter.loadNoticeList(context);
        } else {
            headerView.findViewById(R.id.home_notice_hot_layout).setVisibility(View.GONE);
        }
        reloadData();
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // The page number is advanced before the request. showError steps it back on failure, so a
        // failed page 3 leaves pageIndex at 2 and the next load-more asks for 3 again.
        pageIndex++;
        presenter.loadShops(getContext(), pageIndex);
    }

    @Override
    public void onItemEvent(int eventType, int position, View view, Object obj) {
        // Event type 2 is the row click enabled in initListener. The position is used directly as
        // an index into shopList.
        if (eventType == 2) {//商铺详情
            openShopDetail(shopList.get(position).id);
        }
    }

    /**
     * Shop details open in the container activity under flag 1005, with the shop id as an int
     * extra. The hot-shop columns use the same path.
     */
    private void openShopDetail(int id) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("fragment_flag", 1005);
        intent.putExtra("intent_data", id);
        startActivity(intent);
    }


    /**
     * Works as a toggle: a tap while the popup is showing dismisses it, and otherwise a new
     * full-screen popup is built. The house item appears only for users without a house, and the
     * badge follows hasUnreadMessage.
     */
    private void showMenu(View menuView) {
        if (menuPopWindow != null && menuPopWindow.isShowing()) {
            menuPopWindow.dismiss();
        } else {
            menuPopWindow = new MenuPopWindow(activity);

            Drawable drawable = getResources().getDrawable(R.drawable.touming);
            menuPopWindow.setBackgroundDrawable(drawable);
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_home_menu, null);

            if (userCache.getRoomAddresses().length > 0) {
                //隐藏验证
                view.findViewById(R.id.home_menu_house).setVisibility(View.GONE);
                view.findViewById(R.id.home_menu_house_gap).setVisibility(View.GONE);
            } else {
                //立即认证
                view.findViewById(R.id.home_menu_house).setOnClickListener(this);
            }
            //摇一摇
            view.findViewById(R.id.home_menu_shake).setOnClickListener(this);
            //我的消息
            view.findViewById(R.id.home_menu_info).setOnClickListener(this);
            //拍拍拍
            view.findViewById(R.id.home_menu_take_pictures).setOnClickListener(this);
            //帮拍邀请
            view.findViewById(R.id.home_menu_invitation).setOnClickListener(this);
            //开门
            view.findViewById(R.id.home_menu_open_door).setOnClickListener(this);

            //按任意钮dismiss
            view.findViewById(R.id.home_menu_layout).setOnClickListener(this);

            if (hasUnreadMessage) {
                view.findViewById(R.id.count).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.count).setVisibility(View.GONE);
            }

            menuPopWindow.setContentView(view);
            menuPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            menuPopWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Anchored below the menu button passed in from the click animation callback.
            menuPopWindow.showAsDropDown(menuView);
        }
    }

    private void dismissMenu() {
        if (menuPopWindow != null && menuPopWindow.isShowing()) {
            menuPopWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // When Utils.isFastClick reports true, the whole click is ignored, so no branch below
        // runs.
        if (!Utils.isFastClick()) {
            switch (v.getId()) {
                case R.id.home_location: {
                    //跳转到选择城市
                    startActivity(new Intent(activity, SelectCityActivity.class));

                }
                break;
                case R.id.home_menu: {
                    // The menu opens only after the click animation's callback fires, using the
                    // view the callback passes in.
                    AnimationUtils2.animateClick(v, new AnimationUtils2.OnViewClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            showMenu(v);
                        }
                    });
                }
                break;
                case R.id.home_edit: {
                    //跳转到搜索页面
                    startActivity(new Intent(context, SearchHistoryActivity.class));
                    // Replaces the default transition with the push-up pair for the search page.
                    activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }
                break;
                // Three-way check: with no token the user goes to login; with no house the user
                // gets a toast and container page 1033; otherwise the user goes to container page
                // 1010 with AGENCY_ID 0.
                case R.id.home_notice_hot_layout: {
                    //公告热点
                    if (TextUtils.isEmpty(userCache.getToken())) {
                        startActivity(new Intent(context, LoginActivity.class));
                    } else if (userCache.getRoomAddresses().length <= 0) {
                        ToastUtils.showLongResource(R.string.verify_house);
                        //立即认证
                        Intent intent = new Intent(context, ContainerActivity.class);
                        intent.putExtra("fragment_flag", 1033);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ContainerActivity.class);
                        intent.putExtra("fragment_flag", 1010);
                        intent.putExtra("AGENCY_ID", 0);
                        startActivity(intent);
                    }

                }
                break;
                // The service entries hand their page code to checkLoginAndJump. Pay, maintenance
                // and consulting first run the click animation.
                case R.id.home_service_main: {
                    checkLoginAndJump(1000);

                }
                break;
                case R.id.home_service_pay: {
                    AnimationUtils2.animateClick(v, new AnimationUtils2.OnViewClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            //缴费中心
                            checkLoginAndJump(1028);
                        }
                    });
                }
                break;
                case R.id.home_service_maintenance: {
                    AnimationUtils2.animateClick(v, new AnimationUtils2.OnViewClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            //跳转到报修界面
                            checkLoginAndJump(1029);
                        }
                    });


                }
                break;
                // Uses the same login, then house, then target check as the notice strip, but ends
                // at the hosting list activity.
                case R.id.home_service_hosting: {

                    AnimationUtils2.animateClick(v, new AnimationUtils2.OnViewClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            if (TextUtils.isEmpty(userCache.getToken())) {
                                startActivity(new Intent(context, LoginActivity.class));
                            } else if (userCache.getRoomAddresses().length <= 0) {
                                ToastUtils.showLongResource(R.string.verify_house);
                                //立即认证
                                Intent intent = new Intent(context, ContainerActivity.class);
                                intent.putExtra("fragment_flag", 1033);
                                startActivity(intent);
                            } else {
                                //帮办列表
                                startActivity(new Intent(context, HostingListActivity.class));
                            }
                        }
                    });

                }
                break;
                case R.id.home_service_consulting: {
                    AnimationUtils2.animateClick(v, new AnimationUtils2.OnViewClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            //跳转到咨询界面
                            checkLoginAndJump(1008);
                        }
                    });


                }
                break;
                // This entry only shows a toast and opens nothing.
                case R.id.home_nearby_car: {
                    ToastUtils.showLongResource(R.string.feature_in_development);
                }
                break;
                case R.id.home_nearby_main1: {
                    startActivity(new Intent(context, BusinessCenterActivity.class));
                }
                break;
                case R.id.home_menu_layout: {
                    dismissMenu();
                }
                break;
                // Each popup entry dismisses the menu first, so the popup never stays behind the
                // page it opens.
                case R.id.home_menu_house: {
                    dismissMenu();
                    if (TextUtils.isEmpty(userCache.getToken())) {
                        startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        jumpToContainer(1033);
                    }

                }
                break;
                case R.id.home_menu_shake: {
                    dismissMenu();
                    if (TextUtils.isEmpty(userCache.getToken())) {
                        startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        ToastUtils.showLongResource(R.string.feature_in_development);
                    }

                }
                break;
                case R.id.home_menu_info: {
                    dismissMenu();
                    if (TextUtils.isEmpty(userCache.getToken())) {
                        startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        startActivity(new Intent(context, MessageCenterActivity.class));
                    }
                }
                break;
                case R.id.home_menu_take_pictures: {
                    dismissMenu();
                    checkLoginAndJump(1009);
                }
                break;
                case R.id.home_menu_invitation: {
                    dismissMenu();
                    checkLoginAndJump(1024);
                }
                break;
                // A logged-in user with no house is sent to HouseConfirmActivity here, unlike the
                // notice and hosting entries, which use container page 1033.
                case R.id.home_menu_open_door: {
                    dismissMenu();
                    if (TextUtils.isEmpty(userCache.getToken())) {
                        startActivity(new Intent(context, LoginActivity.class));
                    } else if (userCache.getRoomAddresses().length <= 0) {
                        ToastUtils.showLongResource(R.string.verify_house);
                        //立即认证
                        startActivity(new Intent(context, HouseConfirmActivity.class));
                    } else {
                        jumpToContainer(1033);
                    }

                }
                break;
                // Any other view that carries a String tag opens goods details, with the tag as
                // the id. Views without such a tag do nothing.
                default: {
                    Object obj = v.getTag();
                    if (obj != null && obj instanceof String) {
                        String idString = (String) obj;
                        Intent intent = new Intent(context, SpecialGoodsDetailsActivity.class);
                        intent.putExtra("intent_data", idString);
                        startActivity(intent);
                    }
                }
                break;
            }
        }
    }

    /**
     * 请求附近商圈
     */
    private void requestNearbyShops() {
        // Without a stored location, nearby malls are requested with 0.0 for both latitude and
        // longitude.
        CityBean cityBean = userCache.getLocation();
        if (cityBean != null) {
            presenter.loadNearbyMalls(app, cityBean.getLatitude(), cityBean.getLongitude());
        } else {
            presenter.loadNearbyMalls(app, 0.0d, 0.0d);
        }
    }

    /**
     * 定位
     *
     * @param location 定位信息
     */
    private void setLocation(String location) {
        // An empty or null name falls back to a fixed default city name.
        if (TextUtils.isEmpty(location)) {
            viewHolder.setText(R.id.home_location, "广州");
        } else {
            viewHolder.setText(R.id.home_location, location);
        }

    }

    /**
     * Expects every notification argument to be a NotifyEvent, since it is cast without a check.
     * Each branch reads fresh state from userCache rather than from the event.
     */
    @Override
    public void update(Observable o, Object arg) {
        //如果传过来是城市
        NotifyEvent notifyEventObj = (NotifyEvent) arg;
        if (notifyEventObj.matches("notity_location")) {
            CityBean bean = userCache.getLocation();
            //更新定位信息
            if (bean != null) {
                //设置位置
                setLocation(bean.getName());
                // Location changes re-query nearby malls only until a mall has been applied, so a
                // user's chosen mall is not replaced.
                if (currentMallId < 0) {
                    //刷新附近商圈
                    requestNearbyShops();
                }
            } else {
                setLocation("广州");
            }
        } else if (notifyEventObj.matches("notity_notice_message_sync2")) {

            // Only stores the flag. The badge picks it up the next time showMenu builds the popup.
            hasUnreadMessage = userCache.hasUnreadMessages();
        } else if (notifyEventObj.matches("notity_nearby_mall")) {
            MallCityBean mallBean = userCache.getCurrentMall();
            if (mallBean != null) {
                setLocation(mallBean.cityName);
                //判断是否是当前的市场
                int mallId = mallBean.mallId;
                // A reload happens only when the mall id changes. The list is then scrolled back
                // to the top, posted with a 100 ms delay rather than run immediately.
                if (currentMallId != mallId) {
                    //更换当前的市场id
                    currentMallId = mallId;
                    //刷新数据
                    reloadData();
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.smoothScrollToPosition(0);
                        }
                    }, 100);
                } else {
                    Logger.info("=========相同的市场ID无需更新数据=============");
                }
            }
        } else if (notifyEventObj.matches("notity_goto_paycost")) {
            //跳转到缴费中心
            checkLoginAndJump(1028);
        }
    }

    /**
     * Takes the first returned market as the current mall, copies its fields into a MallCityBean,
     * saves it and posts the nearby-mall event that update acts on. A null or empty answer changes
     * nothing.
     */
    @Override
    public void showNearbyMall(NearbyMallBean mallBean) {
        if (mallBean != null && mallBean.markets != null && mallBean.markets.size() > 0) {
            //更新(保存到本地)
            MallCityBean bean = new MallCityBean();
            NearbyMallBean.MarketsBean market = mallBean.markets.get(0);
            bean.mallId = market.id;
            bean.cityId = market.city;
            bean.cityName = market.cityName;
            bean.imgUrl = market.imgUrl;
            bean.name = market.name;
            //更新
            userCache.saveCurrentMall(bean);
            userCache.postEvent("notity_nearby_mall", 0);
        }
    }

    @Override
    public void showBanners(ArrayList<HomeBannerBean> banners) {
        // A null list leaves everything as it was. Otherwise the carousel, bannerList and
        // amjBanners are cleared before being refilled, so they stay index-aligned with the new
        // response.
        if (banners != null) {
            //先清空再添加
            if (bannerAdapter.getImageUrls().size() > 0) {
                bannerAdapter.clearImages();
            }

            bannerList.clear();
            if (amjBanners.size() > 0) {
                amjBanners.clear();
            }
            //保存banner
            List<HomeBannerBean> typeBeans6 = new ArrayList<>();
            List<HomeBannerBean> typeBeans7 = new ArrayList<>();
            //起始页
            HomeBannerBean startPage = null;
            for (HomeBannerBean banner : banners) {
                int bannerType = 0;
                try {
                    // The type is parsed through Double, so "3.0" gives 3. An unparsable type
                    // stays 0 and matches no case.
                    bannerType = (int) Double.parseDouble(banner.type);
                } catch (Exception e) {

                }
                switch (bannerType) {
                    case 1:
                        //增加到首页广告
                        bannerList.add(banner);
                        bannerAdapter.addImage(banner.img);
                        break;
                    case 3:
                        //右侧小广告
                        amjBanners.add(banner);
                        break;
                    case 4:
                        //起始页广告，取最后一个
                        startPage = banner;
                        break;
                    case 5:
                        break;
                    case 6:
                        typeBeans6.add(banner);
                        break;
                    case 7:
                        typeBeans7.add(banner);
                        break;
                }
            }
            //刷新amj
            refreshAmjBanners();
            // The start page is saved only when the response had a type-4 banner, so a response
            // without one leaves the saved page untouched.
            if (startPage != null) {
                presenter.saveStartPage(activity, startPage);
            }
        }
    }

    @Override
    public void showShopList(int type, ShopBeanList2 shopBeanList) {
        if (type == 1) {
            //清空
            shopList.clear();
            //停止刷新
            refreshLoadView.finishRefresh();
            //刷新结束topbar显示
            topBarView.setVisibility(View.VISIBLE);
            // A null refresh answer returns after the spinner stops, without touching the footer
            // or the "you may like" title.
            if (shopBeanList == null) {
                //市场有问题，不刷新数据
                return;
            }
            //刷新一下商铺数据
            if (shopBeanList.list.size() > 0) {
                headerView.findViewById(R.id.header_you_may_like_layout).setVisibility(View.VISIBLE);
                shopList.addAll(shopBeanList.list);
                shopAdapter.notifyDataSetChanged();
            } else {
                headerView.findViewById(R.id.header_you_may_like_layout).setVisibility(View.GONE);

            }

        } else {
            refreshLoadView.finishLoadMore();
            shopList.addAll(shopBeanList.list);
            shopAdapter.notifyDataSetChanged();
        }

        // A page of fewer than 15 shops marks the end. For example, 15 shops and then 8 more
        // disable load-more and add the no-data footer.
        if (shopList.size() > 0 && shopBeanList.list.size() < 15) {
            //只禁止加载更多
            refreshLoadView.setFootEnable(false);
            //展示底部没有了提示语
            shopAdapter.addNoDataFooter();
        }
    }

    /**
     * The refresh and load-more indicators are stopped. The list keeps whatever it already shows.
     */
    @Override
    public void showError(String errorMsg) {
        //停止刷新事件
        refreshLoadView.finishRefresh();
        refreshLoadView.finishLoadMore();
        // Undoes the increment from onLoadMore, but never drops below page 1.
        if (pageIndex > 1) {
            pageIndex--;
        }
    }

    @Override
    public void showMoreShops(MoreShopBean moreShops) {
        // The stored shops are replaced only by a non-empty answer. An empty answer, and the error
        // path below, re-render whatever was kept, and the section hides only if nothing was ever
        // loaded.
        if (moreShops != null && moreShops.list != null && moreShops.list.size() > 0) {
            hotShops.clear();
            hotShops.addAll(moreShops.list);
        }
        refreshHotShops();
    }

    /**
     * On error the last successful data is re-rendered, so the section does not vanish after one
     * failed request.
     */
    @Override
    public void showMoreShopsError(String errorMsg) {
        refreshHotShops();
    }

    @Override
    public void showNewGoods(NewGoods newGoods) {
        //限时抢购
        if (newGoods != null && newGoods.list != null && newGoods.list.size() > 0) {
            // Same replace-only-when-non-empty rule as the hot shops, so an empty answer keeps the
            // previous goods on screen.
            flashGoods.clear();
            flashGoods.addAll(newGoods.list);
        }
        refreshFlashGoods();
    }

    @Override
    public void showNewGoodsError(String errorMsg) {
        // Re-renders the last successful goods, or hides the section if there were none.
        refreshFlashGoods();
    }

    @Override
    public void showBigBrand(BigBrandBean bigBrand) {
        // Stored even when null, which makes refreshSelectBrands skip the head image while still
        // showing the kept brand list.
        this.bigBrand = bigBrand;
        //精选品牌
        if (bigBrand != null && bigBrand.list != null && bigBrand.list.size() > 0) {
            selectBrands.clear();
            selectBrands.addAll(bigBrand.list);
        }
        refreshSelectBrands();
    }

    @Override
    public void showBigBrandError(String errorMsg) {
        // Re-renders with the brands already held, or hides the section if there are none.
        refreshSelectBrands();
    }

    @Override
    public void showNotices(NoticeBeanList noticeBeanList) {
        // Non-empty notices show the strip and replace the titles. A tag of 0 and the first
        // message start the loop only on the first fetch; later fetches just swap the titles the
        // running loop reads.
        if (noticeBeanList != null && noticeBeanList.list != null && noticeBeanList.list.size() > 0) {
            headerView.findViewById(R.id.home_notice_hot_layout).setVisibility(View.VISIBLE);
            noticeTitles.clear();
            for (NoticeBeanList.NoticeBean notice : noticeBeanList.list) {
                noticeTitles.add(notice.title);
            }
            //首次获取时开始轮播
            if (noticeHotView.getTag() == null) {
                noticeHotView.setTag(0);
                noticeHandler.sendEmptyMessage(0);
            }

        } else {
            headerView.findViewById(R.id.home_notice_hot_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Hides the strip, but the running loop keeps cycling the old titles until onStop.
     */
    @Override
    public void showNoticesError(String errorMsg) {
        //隐藏热点区域
        headerView.findViewById(R.id.home_notice_hot_layout).setVisibility(View.GONE);
    }

    /**
     * Binds one shop row. currentShop is set from shopList by position, then supplies the cover,
     * name, selling point, spend per person and the combined page-view count.
     */
    @Override
    public void onItemBound(ViewHolder viewHolder, int position) {
        //取当前商铺
        if (shopList != null && shopList.size() > position) {
            currentShop = shopList.get(position);
        }
        //设置商铺封面
        SimpleDraweeView mImageView = (SimpleDraweeView) viewHolder.getView(R.id.item_img);
        ImageLoader.loadThumbnail(mImageView, Utils.ensureHttps(currentShop.imgUrl));

        //商铺名字
        viewHolder.setText(R.id.item_shop_name, currentShop.name);
        //设置标题详情
        viewHolder.setText(R.id.item_sellingPoint, currentShop.sellingPoint);
        //消费金额
        viewHolder.setText(R.id.item_money, Html.fromHtml("¥" + currentShop.perConsumption + "<small>/人</small>"));
        //设置人气  pageViews + extraViews
        viewHolder.setText(R.id.item_page_views, String.valueOf(currentShop.pageViews + currentShop.extraViews));

    }

    /**
     * Removes every pending notice message so the carousel stops while hidden. onResume restarts
     * it once titles have been fetched.
     */
    @Override
    public void onStop() {
        if (noticeHandler != null) {
            //移除所有的消息和Callback
            noticeHandler.removeCallbacksAndMessages(null);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Matches the addObserver in initListener, so cache events no longer reach a fragment
        // whose header and list views are gone.
        userCache.deleteObserver(this);
        super.onDestroyView();
    }
}

/*
 * Shows the home page of the user's current mall as a pull-to-refresh list of shops under one
 * large header. The header holds a banner carousel, the mall name and background, a shop-type
 * grid, the current activity, a horizontal strip of time-limited goods and a hot-shop gallery.
 * initData wires the views, reads the current mall from userCache and calls onRefresh, which sends
 * six presenter requests, most of them keyed on mallId. Results arrive through the
 * BusinessDataCallback methods, and each one fills its own header section or hides it. The shop
 * list pages through pageNum and pageSize, and the activity observes userCache so that a change of
 * mall swaps mallId and reloads every section.
 */
package com.rendanix.aoyuandata.ui.business.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.list.AdapterViewHolder;
import com.rendanix.aoyuandata.adapter.list.BaseGridAdapter;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.banner.BannerPagerAdapter;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.business.ActivityListBean;
import com.rendanix.aoyuandata.bean.business.AdvertisementBean;
import com.rendanix.aoyuandata.bean.business.MallCityBean;
import com.rendanix.aoyuandata.bean.business.ModerClassifyBean;
import com.rendanix.aoyuandata.bean.business.MoreShopBean;
import com.rendanix.aoyuandata.bean.business.NewGoods;
import com.rendanix.aoyuandata.bean.home.ShopBeanList2;
import com.rendanix.aoyuandata.common.event.NotifyEvent;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.Prefs;
import com.rendanix.aoyuandata.common.util.StatusBarUtils;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.common.widget.OpenGridView;
import com.rendanix.aoyuandata.pop.NewbieGuidePopup;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.business.request.BusinessDataView;
import com.rendanix.aoyuandata.ui.business.request.BusinessPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jude.rollviewpager.RollPagerView;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the click handler for the header buttons, the refresh and load-more listener for
 * refreshLoadView, the data callback for businessPresenter and an Observer of userCache.
 */
public class BusinessCenterActivity extends BaseActivity implements View.OnClickListener,
        RefreshLoadView.RefreshListener, BusinessDataView.BusinessDataCallback, Observer {

    /**
     * Built in initBundle from this activity and a lifecycle binding for ActivityEvent.PAUSE;
     * every network load on this screen goes through it.
     */
    private BusinessPresenter businessPresenter;

    private HeaderLayout headerLayout;
    private ImageView backButton;
    private ImageView cityButton;

    private RecyclerView recyclerView;
    private RefreshLoadView refreshLoadView;

    private HeaderFooterAdapter shopAdapter;
    /**
     * Holds the shop for the row currently being bound in shopAdapter; it is a field shared across
     * bind calls, not a local.
     */
    private ShopBeanList2.ListBean selectedShop;

    /**
     * Backs shopAdapter. Loading page 1 clears it and later pages append to it, so its size is the
     * number of shops loaded so far.
     */
    private List<ShopBeanList2.ListBean> shopList = new ArrayList<>();

    private String mallImgUrl;
    /**
     * Sent with the activity, limit-goods, more-shops and shop-list requests and with every
     * mall-scoped navigation intent. It stays 0 if userCache has no current mall when bindMallInfo
     * runs.
     */
    private int mallId;
    /**
     * First entry of the latest activity list, or null; onActivityListLoaded shows or hides the
     * activity section from it.
     */
    private ActivityListBean.ListBean activityItem;
    private String mallName;
    private View headerView;
    private BannerPagerAdapter bannerController;
    private RollPagerView bannerPager;
    /**
     * JSON of the last shop types given to classifyAdapter; starting empty lets the first
     * non-empty result through.
     */
    private String lastClassifyJson = "";
    private BaseGridAdapter<ModerClassifyBean.ShopTypesBean> classifyAdapter;
    private List<NewGoods.ListBean> limitGoods;
    private RecyclerView limitGoodsRecyclerView;
    private HeaderFooterAdapter limitGoodsAdapter;
    /**
     * One-based number of the last requested shop page; onShopListLoaded overwrites it with the
     * page number the server returns.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * Replaced in onMoreShopsLoaded and turned into gallery cards by showHotShops.
     */
    private ArrayList<MoreShopBean.ListBean> hotShops = new ArrayList<>();
    private AdvertisementBean advertisements;
    private SimpleDraweeView activityBanner;
    private ImageView findShopButton;
    private ImageView indoorMapButton;

    @Override
    public void initBundle() {
        businessPresenter = new BusinessPresenter(this,bindLifecycle(ActivityEvent.PAUSE));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_business_modern);
        StatusBarUtils.setStatusBarColor(BusinessCenterActivity.this,userCache.getColor(R.color.text_main_color));
    }

    @Override
    @TargetApi(23)
    public void initData() {
        // backButton and cityButton must be found here, before initTitleBar attaches click
        // listeners to them.
        backButton = (ImageView) findViewById(R.id.im_back);
        cityButton = (ImageView)findViewById(R.id.im_city);
        refreshLoadView = (RefreshLoadView)findViewById(R.id.refreshload_view);
        refreshLoadView.setRefreshListener(this,true,false);
        refreshLoadView.setBackgroundColor(Color.parseColor("#f0f0f0"));
        initTitleBar();
        // Creates headerView, which must exist before shopAdapter.addHeader and bindMallInfo below
        // use it.
        initHeaderView();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        // Fades the title bar in as the list scrolls, tracking the offset itself by summing each
        // dy.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Computed once when the listener is created; at three times density, 120 dp gives 360
            // px.
            int threshold = Utils.dpToPx(BusinessCenterActivity.this, 120);
            int scrolledY = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrolledY += dy;
                // Back at the very top the bar is transparent and the title is blanked.
                if(scrolledY == 0){
                    headerLayout.setAlpha(0);
                    headerLayout.setTitle("");
                }else if(scrolledY > threshold){
                    headerLayout.setAlpha(1f);
                    headerLayout.setTitle(mallName);
                }  else {
                    // Partial fade: with a threshold of 360 px and scrolledY 90, alpha is 0.25.
                    // The title is not touched here, so it keeps "" when scrolling down from the
                    // top and mallName when scrolling back up from past the threshold.
                    float alpha = (float)scrolledY / threshold;
                    headerLayout.setAlpha(alpha);
                }
            }
        });
        shopAdapter = new HeaderFooterAdapter(this, shopList, R.layout.item_shoplist);
        shopAdapter.setItemEventListener(new ItemEventListener() {
            @Override
            public void onItemBound(ViewHolder viewHolder, int position) {
                // If position falls outside shopList, selectedShop keeps the shop from the
                // previous bind and that shop fills this row.
                if(shopList != null && shopList.size() > position){
                    selectedShop = shopList.get(position);
                }

                SimpleDraweeView item_img = viewHolder.getView(R.id.item_img);
                ImageLoader.loadThumbnail(item_img, Utils.ensureHttps(selectedShop.imgUrl));
                viewHolder.setText(R.id.item_shop_name, selectedShop.name);
                viewHolder.setText(R.id.item_sellingPoint, selectedShop.sellingPoint);
                // Html.fromHtml renders the suffix in smaller text; a perConsumption of 58 shows
                // as ¥58 followed by the small suffix.
                viewHolder.setText(R.id.item_money, Html.fromHtml("¥" + selectedShop.perConsumption  + "<small>/人</small>"));
                // The displayed count is the sum of the two fields: 120 page views plus 30 extra
                // views shows "150".
                viewHolder.setText(R.id.item_page_views, String.valueOf(selectedShop.pageViews + selectedShop.extraViews));
            }

            // event 1: load more, event 2: item clicked
            @Override
            public void onItemEvent(int event, int position, View view, Object data) {
                if(event == 1){
                    // A further page is requested only when the last one came back full. With
                    // pageNum 2 and pageSize 10, 20 loaded shops pass the check and ++pageNum asks
                    // for page 3, while 15 shops stop it.
                    if(shopList.size() >= pageNum * pageSize){
                        businessPresenter.loadShopList(BusinessCenterActivity.this, mallId, -1, ++pageNum, pageSize, -1, 0);
                    }
                }
                if (event == 2) {
                    Intent intent = new Intent(BusinessCenterActivity.this, ContainerActivity.class);
                    intent.putExtra("fragment_flag", 1005);
                    // Opens the shop page by passing the shop id as intent_data with the same
                    // fragment_flag used by the hot-shop cards.
                    intent.putExtra("intent_data", shopList.get(position).id);
                    startActivity(intent);
                }
            }
        }, true, true, false);

        shopAdapter.addHeader(headerView);

        recyclerView.setAdapter(shopAdapter);
        // This must run after initHeaderView and initTitleBar, because it writes into headerView
        // and headerLayout. It must also run before onRefresh, which sends mallId with every
        // request.
        bindMallInfo();

        // The popup receives the same "moder" key that gates it here. It is posted 500 ms later
        // and anchored to cityButton, offset by -5 dp horizontally and 17 dp vertically.
        if(Prefs.getBoolean("moder") == false){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NewbieGuidePopup popup = new NewbieGuidePopup(BusinessCenterActivity.this, R.mipmap.guide_region, cityButton, "moder", -Utils.dpToPx(BusinessCenterActivity.this, 5), Utils.dpToPx(BusinessCenterActivity.this, 17));
                    popup.show();
                }
            }, 500);
        }


        // There is no separate initial fetch; the first load of every section is this refresh.
        onRefresh();

    }

    private void initTitleBar(){
        // The placeholder title set here is overwritten by bindMallInfo and afterwards by the
        // scroll listener.
        headerLayout = viewHolder.findView(R.id.title_bar);
        headerLayout.setTitle("商场主页");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is read back from SelectCityActivity (onActivityResult only calls
                // super); a new mall reaches this screen through update().
                Intent intent = new Intent(context,SelectCityActivity.class);
                startActivity(intent);
            }
        });

        headerLayout.setVisibility(View.VISIBLE);

    }

    public void initHeaderView() {
        // Inflated without a parent because shopAdapter later attaches it as the list header;
        // every section lookup below goes through headerView.findViewById.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_business_modern, null);
        bannerPager = (RollPagerView) headerView.findViewById(R.id.bc_rollpagerview);
        // The banner adapter starts empty and is filled in onBannersLoaded.
        bannerController = new BannerPagerAdapter(bannerPager);
        bannerPager.setAdapter(bannerController);
        findShopButton = (ImageView) headerView.findViewById(R.id.iv_find_shop);
        indoorMapButton = (ImageView) headerView.findViewById(R.id.iv_indoor_map);
        // These buttons, and the five icons below, are all handled by the switch in onClick.
        findShopButton.setOnClickListener(this);
        indoorMapButton.setOnClickListener(this);

        initClassifyGrid();
        // Its click listener is attached only in onActivityListLoaded, once an activity exists.
        activityBanner = (SimpleDraweeView) headerView.findViewById(R.id.im_activity_banner);

        headerView.findViewById(R.id.im_lucky).setOnClickListener(this);
        headerView.findViewById(R.id.im_integral).setOnClickListener(this);
        headerView.findViewById(R.id.im_special).setOnClickListener(this);
        headerView.findViewById(R.id.im_newproduct).setOnClickListener(this);
        headerView.findViewById(R.id.im_recommended).setOnClickListener(this);

        initLimitGoodsList();

        // hotShops is still empty at this point, so this hides the hot-shop section until
        // onMoreShopsLoaded fills it.
        showHotShops();
    }

    private void initLimitGoodsList(){
        headerView.findViewById(R.id.bc_limit_time_buy_more).setOnClickListener(this);
        // onLimitGoodsLoaded clears and refills this same list object rather than assigning a new
        // one.
        limitGoods = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayout.HORIZONTAL);
        limitGoodsRecyclerView = (RecyclerView)headerView.findViewById(R.id.bc_limit_recyclerview);
        limitGoodsRecyclerView.setLayoutManager(layoutManager);

        limitGoodsAdapter = new HeaderFooterAdapter(this, limitGoods, R.layout.item_modergoods);
        limitGoodsAdapter.setItemEventListener(new ItemEventListener() {
            @Override
            public void onItemBound(ViewHolder viewHolder, int position) {
                NewGoods.ListBean goods = limitGoods.get(position);
                SimpleDraweeView im_goodimage = (SimpleDraweeView) viewHolder.getView(R.id.im_goodimage);
                // Sets the image height to two fifths of the screen width, so a 1080 px wide
                // screen gives 432 px.
                im_goodimage.getLayoutParams().height = BusinessCenterActivity.this.userCache.getScreenWidth() * 2 / 5;

                // Picks one image URL. An empty imgUrl falls back to the first entry of imgUrlArr,
                // and no image loads if that list is empty too. A comma-separated imgUrl such as
                // "a.jpg,b.jpg" uses "a.jpg".
                if (TextUtils.isEmpty(goods.imgUrl)) {
                    if (goods.imgUrlArr != null && goods.imgUrlArr.size() > 0) {
                        ImageLoader.loadThumbnail(im_goodimage, Utils.ensureHttps(goods.imgUrlArr.get(0)));
                    }
                } else {
                    if (goods.imgUrl.contains(",")) {
                        ImageLoader.loadThumbnail(im_goodimage, Utils.ensureHttps(goods.imgUrl.split(",")[0]));
                    }else{
                        ImageLoader.loadThumbnail(im_goodimage, Utils.ensureHttps(goods.imgUrl));
                    }
                }
                viewHolder.setText(R.id.tv_shop_name, limitGoods.get(position).sellingPoint);
                viewHolder.setText(R.id.tv_goods_name, limitGoods.get(position).name);
                // With a promotion, tv_price1 shows the original price struck through and tv_price
                // shows the promotion price; price 99 and promotion 79 give a struck "￥99" and
                // "79".
                if (limitGoods.get(position).newPromotionPrice > 0) {
                    viewHolder.setVisibility(R.id.tv_price1, View.VISIBLE);
                    viewHolder.setText(R.id.tv_price1, "￥" + limitGoods.get(position).price);
                    viewHolder.setText(R.id.tv_price, limitGoods.get(position).newPromotionPrice + "");
                    ((TextView)viewHolder.getView(R.id.tv_price1)).getPaint().setAntiAlias(true);// 抗锯齿
                    ((TextView)viewHolder.getView(R.id.tv_price1)).getPaint().setFlags(((TextView)viewHolder.getView(R.id.tv_price1)).getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                } else {
                    // Visibility is set in both branches because rows are reused, so a row that
                    // once showed a struck price must hide it again.
                    viewHolder.setVisibility(R.id.tv_price1, View.GONE);
                    viewHolder.setText(R.id.tv_price, limitGoods.get(position).price + "");

                }
            }

            // event 2: item clicked
            @Override
            public void onItemEvent(int eventType, int position, View view, Object data) {
                if(eventType == 2){
                    Intent intent = new Intent(BusinessCenterActivity.this, SpecialGoodsDetailsActivity.class);
                    // The goods id is sent as a String, unlike the shop ids sent elsewhere in this
                    // class.
                    intent.putExtra("intent_data", limitGoods.get(position).id + "");
                    startActivity(intent);
                }
            }
        },false, true, false);
        limitGoodsRecyclerView.setAdapter(limitGoodsAdapter);
    }

    private void refreshClassifyGrid(){
        // Refreshes only when the adapter already holds items.
        if(classifyAdapter.getCount() > 0){
            classifyAdapter.refresh();
        }
    }

    private void initClassifyGrid() {
        //init shop category
        OpenGridView noScrollGridView = (OpenGridView) headerView.findViewById(R.id.bg_classify_gridview);

        classifyAdapter = new BaseGridAdapter<ModerClassifyBean.ShopTypesBean>(this,R.layout.item_modern_calssfly) {
            @Override
            protected void convert(AdapterViewHolder viewHolder, ModerClassifyBean.ShopTypesBean shopTypesBean) {
                SimpleDraweeView icon = viewHolder.getView(R.id.im_icon);
                // A negative shopTypeId marks an entry whose icon is a local resource (imgId);
                // other entries load imgUrl from the network at 200 by 200.
                if (shopTypesBean.shopTypeId < 0) {
                    ImageLoader.loadResourceImage(icon, shopTypesBean.imgId);
                } else {
                    ImageLoader.loadImageFromSource(icon, shopTypesBean.imgUrl, 200, 200);
                }
                viewHolder.setText(R.id.tv_text, shopTypesBean.name);
            }
        };

        noScrollGridView.setAdapter(classifyAdapter);
        noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BusinessCenterActivity.this, ShopListActivity.class);
                // Only the type name and id are sent; unlike the find-shop button, no mallId goes
                // with them.
                intent.putExtra("shopTypeName", classifyAdapter.getItem(position).name);
                intent.putExtra("shopTypeId", classifyAdapter.getItem(position).shopTypeId);
                startActivity(intent);
            }
        });
        refreshClassifyGrid();
    }

    private void bindMallInfo() {
        //register this to listen to City change event
        userCache.addObserver(this);
        MallCityBean mall = userCache.getCurrentMall();
        // With no current mall the fields keep their defaults, so the name view gets null and
        // requests carry mallId 0.
        if (mall != null) {
            mallId = mall.mallId;
            mallName = mall.name;
            mallImgUrl = mall.imgUrl;
        }
        TextView bc_mall_name = (TextView)headerView.findViewById(R.id.bc_mall_name);
        bc_mall_name.setText(mallName);
        headerLayout.setTitle(mallName);

        loadMallBackground();
    }

    private void loadMallBackground() {
        // An empty URL leaves whatever background is already shown; otherwise the image is loaded
        // at screen width by 200 dp.
        if (!TextUtils.isEmpty(mallImgUrl)) {
            int width = userCache.getScreenWidth();
            int height = Utils.dpToPx(context, 200);
            ImageLoader.loadImageFromSource((SimpleDraweeView) headerView.findViewById(R.id.im_mallbg), mallImgUrl, width, height);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so userCache stops calling update() on this activity.
        userCache.deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {

    }

    @Override
    public void onClick(View v) {
        // Each mall-scoped case sends mallId, under "agencyId" for GoodsListActivity. The four
        // GoodsListActivity cases differ only in the title and newType they pass.
        switch (v.getId()) {
            case R.id.iv_find_shop: {

                Intent intent = new Intent(this, ShopListActivity.class);
                intent.putExtra("mallId",mallId);
                intent.putExtra("shopTypeId", -1);
                startActivity(intent);
            }
            break;

            case R.id.iv_indoor_map: {
                Intent i = new Intent(this, IndoorMapActivity.class);
                i.putExtra("mallId",mallId);
                startActivity(i);

            }
            break;

            case R.id.im_activity_banner: {
                Intent intent = new Intent(this, ActivityListActivity.class);
                intent.putExtra("mallId", mallId);
                startActivity(intent);
            }
            break;

            // The lucky and integral buttons only show a toast.
            case R.id.im_lucky: {
                ToastUtils.showShortResource(R.string.feature_in_development);
            }
            break;

            case R.id.im_integral: {
                ToastUtils.showShortResource(R.string.feature_in_development);

            }
            break;

            case R.id.im_special: {
                Intent intent = new Intent(this, GoodsListActivity.class);
                intent.putExtra("goodsname", "品牌特价");
                intent.putExtra("newType", "bargain");
                intent.putExtra("agencyId", mallId);
                startActivity(intent);
            }
            break;

            case R.id.im_newproduct: {
                Intent intent = new Intent(this, GoodsListActivity.class);
                intent.putExtra("goodsname", "新品上市");
                intent.putExtra("newType", "new");
                intent.putExtra("agencyId", mallId);
                startActivity(intent);
            }
            break;

            case R.id.im_recommended: {
                Intent intent = new Intent(this, GoodsListActivity.class);
                intent.putExtra("goodsname", "精品推荐");
                intent.putExtra("newType", "quality");
                intent.putExtra("agencyId", mallId);
                startActivity(intent);
            }
            break;

            // Uses the same "rush" type that onRefresh requests for the limit-goods strip.
            case R.id.bc_limit_time_buy_more:
                Intent intent = new Intent(this, GoodsListActivity.class);
                intent.putExtra("goodsname", "限时抢购");
                intent.putExtra("newType", "rush");
                intent.putExtra("agencyId", mallId);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onActivityListLoaded(ActivityListBean data) {
        // Reset first, so that a null or empty result hides the section through the check below.
        activityItem = null;
        if (data != null && data.list != null && data.list.size() > 0) {
            activityItem = data.list.get(0);
            int width = userCache.getScreenWidth();
            int height = Utils.dpToPx(context, 165);
            // The banner is loaded at screen width by 165 dp, and the date line joins startTime
            // and endTime with "--".
            ImageLoader.loadImageFromSource(activityBanner, activityItem.img, width, height);
            activityBanner.setOnClickListener(this);

            ((TextView) headerView.findViewById(R.id.tv_activity_detail)).setText(activityItem.name);
            ((TextView) headerView.findViewById(R.id.tv_activity_date)).setText(activityItem.startTime + "--" + activityItem.endTime);
        }

        // Derived from activityItem, so this one line covers both the filled and the empty case.
        int activityBannerVisibility = activityItem == null ? View.GONE : View.VISIBLE;
        headerView.findViewById(R.id.bc_activity_layout).setVisibility(activityBannerVisibility);

    }

    @Override
    public void onActivityListFailed(String message) {
        headerView.findViewById(R.id.bc_activity_layout).setVisibility(View.GONE);
    }

    @Override
    public void onBannersLoaded(AdvertisementBean advertisements) {
        this.advertisements = advertisements;

        // Old images are cleared before refilling so that a refresh does not stack new banners on
        // old ones.
        bannerController.clearImages();
        if (advertisements != null && advertisements.size() > 0) {

            List<AdvertisementBean.BeannerBean> list = new ArrayList<>();
            for (int i = 0; i < this.advertisements.size(); i++) {
                list.add(this.advertisements.get(i));
                // Each advertisement contributes the URL of its first image.
                bannerController.addImage(this.advertisements.get(i).advertisementImgBeans.get(0).paImgUrl);
            }
            bannerPager.setVisibility(View.VISIBLE);

        } else {
            bannerPager.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClassifyLoaded(ModerClassifyBean moderClassifyBean) {
        if (moderClassifyBean != null && moderClassifyBean.shopTypes.size() > 0) {
            // The new types are serialized to JSON and compared with the last applied set, so a
            // refresh that returns identical types does not reset the grid. A null or empty result
            // leaves the grid as it is.
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(moderClassifyBean.shopTypes);
            if (lastClassifyJson.equals(json) == false) {
                lastClassifyJson = gson.toJson(moderClassifyBean.shopTypes);
                classifyAdapter.setData(moderClassifyBean.shopTypes);
            }
        }
    }

    @Override
    public void onLimitGoodsLoaded(NewGoods data) {
        // Cleared up front so that an empty result empties the list; the section is then hidden
        // rather than redrawn.
        limitGoods.clear();
        if(data != null && data.list != null && data.list.size() > 0){
            limitGoods.addAll(data.list);
            limitGoodsAdapter.notifyDataSetChanged();
            headerView.findViewById(R.id.bc_limit_time_buy_layout).setVisibility(View.VISIBLE);
        }else{
            headerView.findViewById(R.id.bc_limit_time_buy_layout).setVisibility(View.GONE);
        }

    }

    @Override
    public void onLimitGoodsFailed(String message) {
        headerView.findViewById(R.id.bc_limit_time_buy_layout).setVisibility(View.GONE);
    }

    @Override
    public void onMoreShopsLoaded(MoreShopBean data) {
        hotShops.clear();
        // Replaces the previous set and rebuilds the gallery from scratch.
        hotShops.addAll(data.list);
        showHotShops();
    }

    @Override
    public void onShopListFailed(String message) {
        // Stops the refresh indicator and keeps the shops already shown.
        refreshLoadView.finishRefresh();
    }

    @Override
    public void onShopListLoaded(ShopBeanList2 data) {
        refreshLoadView.finishRefresh();

        if (data != null) {
            // onRefresh sets pageNum to 1 before requesting, so a refresh replaces the list while
            // later pages append to it.
            if (pageNum == 1) {
                shopList.clear();
            }
            // Takes the page number from the response, which the load-more checks then build on.
            pageNum = data.pageNum;
            List<ShopBeanList2.ListBean> list = data.list;
            if (list != null && list.size() > 0) {
                shopList.addAll(list);
            }
            shopAdapter.notifyDataSetChanged();

            // The "you may like" heading in the header is shown only when there is at least one
            // shop.
            if (shopList.size() == 0) {
                headerView.findViewById(R.id.bc_you_may_like_layout).setVisibility(View.GONE);
            } else {
                headerView.findViewById(R.id.bc_you_may_like_layout).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadMoreFailed(String message) {
        // A failed first page hides the section. A failed later page rolls pageNum back, so that
        // pageNum 3 returns to 2 and the next load-more asks for page 3 again.
        if (pageNum == 1) {

            headerView.findViewById(R.id.bc_you_may_like_layout).setVisibility(View.GONE);
        } else {
            pageNum--;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        String duration = "1";
        String quantity = "3";
        // Both parameters are passed to the presenter as strings.
        businessPresenter.loadAdvertisements(this, duration, quantity);

        businessPresenter.loadActivityList(this, 1, 1, mallId);
        businessPresenter.loadClassify(this);
        businessPresenter.loadLimitGoods(this, "rush", 1, 10, mallId);
        // The hot-shop gallery and the paged shop list come from separate requests.
        businessPresenter.loadMoreShops(this, mallId, 1, 8);
        // pageNum is reset before the first-page request so that onShopListLoaded clears the old
        // shops.
        pageNum = 1;
        businessPresenter.loadShopList(this, mallId, -1, pageNum, pageSize, -1, 0);
    }

    @Override
    public void onLoadMore() {
        // Unlike the adapter's event 1, this increments without first checking that the last page
        // was full.
        pageNum++;
        businessPresenter.loadShopList(this, mallId, -1, pageNum, pageSize, -1, 0);
    }

    private void showHotShops() {
        // With no hot shops the whole section is hidden.
        if (hotShops != null && hotShops.size() > 0) {
            headerView.findViewById(R.id.home_header_shops_layout).setVisibility(View.VISIBLE);
            LinearLayout hot_shops_gallery = (LinearLayout) headerView.findViewById(R.id.home_header_shops_list_layout);

            if (hot_shops_gallery.getChildCount() > 0) {
                // Old cards are removed first so a rebuild does not duplicate them.
                hot_shops_gallery.removeAllViews();
            }

            // One LayoutParams is shared by every card: nine tenths of the screen width, so 972 px
            // on a 1080 px screen, with 5 dp margins on both sides.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(userCache.getScreenWidth() * 9 / 10, LinearLayout.LayoutParams.WRAP_CONTENT);
            int spacing = Utils.dpToPx(this, 5);
            layoutParams.setMargins(spacing, 0, spacing, 0);
            final LayoutInflater inflater = LayoutInflater.from(this);
            // shop is final so that each card's click listener captures its own shop.
            for (final MoreShopBean.ListBean shop : hotShops) {
                final View view = inflater.inflate(R.layout.item_home_hot_shop, null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(BusinessCenterActivity.this, ContainerActivity.class);
                        intent.putExtra("fragment_flag", 1005);
                        intent.putExtra("intent_data", shop.id);
                        startActivity(intent);
                    }
                });

                view.setTag(shop);
                SimpleDraweeView item_banner = (SimpleDraweeView) view.findViewById(R.id.item_banner);
                ImageLoader.loadThumbnail(item_banner, shop.imgUrl);
                int pageView = shop.pageViews;
                int extraView = shop.extraViews;
                int totalViews = pageView + extraView;
                // Counts above 10000 are shown in units of ten thousand with one decimal: 12345
                // becomes 1.2345 and is formatted as "1.2". Exactly 10000 falls to the plain
                // branch.
                if (totalViews > 10000) {
                    DecimalFormat format = new DecimalFormat("#0.0");
                    String wanText = format.format(totalViews / 10000f) + "万人来过";
                    ((TextView) view.findViewById(R.id.item_number_of_people)).setText(wanText);
                } else {
                    ((TextView) view.findViewById(R.id.item_number_of_people)).setText(totalViews + "人来过");
                }
                ((TextView) view.findViewById(R.id.item_shop_name)).setText(shop.name);
                ((TextView) view.findViewById(R.id.item_shop_desc)).setText(shop.sellingPoint);
                hot_shops_gallery.addView(view, layoutParams);
            }
        } else {
            headerView.findViewById(R.id.home_header_shops_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // The argument is cast without a check, so any other notification from userCache must also
        // be a NotifyEvent.
        NotifyEvent event = (NotifyEvent) arg;
        if(event.matches("notity_nearby_mall") == true){
            MallCityBean mall = userCache.getCurrentMall();
            // Reloads only when the mall id actually changed. onRefresh reads only mallId, so the
            // name and image can be updated after it.
            if(mall != null && mallId != mall.mallId){
                mallId = mall.mallId;
                // onRefresh resets pageNum to 1, so the old mall's shops are cleared when the new
                // first page arrives.
                onRefresh();
                mallName = mall.name;
                mallImgUrl = mall.imgUrl;
                TextView bc_mall_name = (TextView)headerView.findViewById(R.id.bc_mall_name);
                bc_mall_name.setText(mallName);
                loadMallBackground();
                headerLayout.setTitle(mallName);
            }
        }
    }


}

/*
 * Shows one shop's page: a header with the shop's details, its first activity and a collect
 * toggle, followed by a paged list of the shop's goods with praise buttons. onStart and onRefresh
 * ask ShopPresenter for the detail, the first goods page and one activity. The presenter answers
 * through the View2 callbacks, which fill the header views and the shared goodsList before the
 * adapter redraws. pageNum, goodsList, activityItem and collected carry state between those
 * callbacks and the click handlers. The presenter is created in initData and must exist before
 * onStart, initListener and onRefresh call it.
 */
package com.rendanix.aoyuandata.ui.business.shop;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.bean.business.ActivityListBean;
import com.rendanix.aoyuandata.bean.business.ShopDetailsBean;
import com.rendanix.aoyuandata.bean.business.ShopGoodsDeatils;
import com.rendanix.aoyuandata.bean.property.PraiseBean;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.ui.business.request.ShopContract;
import com.rendanix.aoyuandata.ui.business.request.ShopPresenter;
import com.rendanix.aoyuandata.ui.business.activity.ActivityFavorableActivity;
import com.rendanix.aoyuandata.ui.business.activity.SpecialGoodsDetailsActivity;
import com.rendanix.aoyuandata.ui.business.activity.UserFeedbackActivity;
import com.rendanix.aoyuandata.ui.personal.activity.LoginActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;

/**
 * Acts as the collect button's click listener, the adapter's item listener, the RefreshLoadView's
 * refresh and load-more listener, and the presenter's View2 callback target.
 */
public class ShopDetailFragment extends BaseFragment implements View.OnClickListener,
        ItemEventListener, RefreshLoadView.RefreshListener, ShopContract.View2 {
    /**
     * The same list instance is handed to the adapter at construction, so callbacks mutate it in
     * place and then call notifyDataSetChanged; it is never reassigned.
     */
    private List<ShopGoodsDeatils.ListBean> goodsList = new ArrayList<>();
    private HeaderLayout titleBar;
    private SimpleDraweeView headerIcon;
    private RefreshLoadView refreshView;
    private RecyclerView recyclerView;
    private HeaderFooterAdapter adapter;
    private View headerView;
    /**
     * Read from the arguments and passed as the shop key to every presenter call this fragment
     * makes.
     */
    private int index;
    /**
     * Goods page counter: onStart and onRefresh reset it to 1, onLoadMore pre-increments it, and
     * onShopGoodsLoaded overwrites it with the page the response reports.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    private TextView shopName;
    private TextView mallName;
    private TextView faveNum;
    private TextView shopAddress;
    private TextView shopDetail;
    private RelativeLayout collectLayout;
    private ImageView collectIcon;
    private SimpleDraweeView activityImage;
    private TextView activityDetail;
    private TextView activityDate;
    private SimpleDraweeView shopIcon;
    private ImageView phoneIcon;
    private LinearLayout listLayout;
    private LinearLayout activityLayout;
    /**
     * Stays 0 when no user is cached, and that 0 is still sent with goods requests.
     */
    private int memberId;
    private ShopPresenter presenter;
    /**
     * First activity from the last activity response, or null; the activity layout is visible only
     * while it is non-null, and its click handler reads the id.
     */
    private ActivityListBean.ListBean activityItem;
    private String telephone;
    /**
     * Chooses between cancelCollection and addCollection when rl_Collect is clicked; it is set by
     * the count, add and cancel callbacks.
     */
    private boolean collected = false;
    /**
     * Starts as an empty bean and is replaced by each detail callback, possibly with null; the
     * feedback screen receives whatever it holds when opened.
     */
    private ShopDetailsBean shopDetails = new ShopDetailsBean();

    /**
     * Stores index under "intent_index", the key initView reads back, so getArguments is non-null
     * only for fragments built here.
     */
    public static ShopDetailFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("intent_index", index);
        ShopDetailFragment fragment = new ShopDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_shopinfo_detail, null);
    }

    @Override
    public void initView() {
        index = getArguments().getInt("intent_index");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (userCache.getUser() != null) {
            memberId = userCache.getUser().getMemberId();
        }
    }

    @Override
    public void initData() {
        // The transformer is tied to the STOP event and handed to the presenter, and onStart
        // issues every load again on each start.
        com.trello.rxlifecycle.LifecycleTransformer lifecycle = bindLifecycle(FragmentEvent.STOP);
        presenter = new ShopPresenter(this, lifecycle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // All three loads run on every start, including a return from goods details, so the header
        // and list are rebuilt each time.
        presenter.loadShopDetail(activity, index);
        // Must be reset before the goods request, because onShopGoodsLoaded clears the list only
        // when pageNum is 1.
        pageNum = 1;
        presenter.loadShopGoods(activity, pageNum, pageSize, index, memberId);
        presenter.loadActivities(activity, 1, 1, index);
        // The collection count is queried only with a non-empty token; otherwise collected keeps
        // its previous value.
        if (userCache.getToken() != null && !userCache.getToken().equals("")) {
            presenter.countCollection(activity, index, userCache.getToken(), 1);
        }
    }

    @Override
    public void initListener(View v) {
        presenter.addPageView(activity, index);
        initTitleBar(v);
        // The header is inflated without a parent because it is added to the adapter below; every
        // header view lookup in this method goes through it.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_shopinfo_detail, null);
        initHeaderIcon();
        refreshView = (RefreshLoadView) v.findViewById(R.id.refreshload_view);
        refreshView.setRefreshListener(this, true, true);
        refreshView.setBackgroundColor(Color.parseColor("#f0f0f0"));
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new HeaderFooterAdapter(activity, goodsList, R.layout.item_shopinfo_detail_list);
        adapter.addHeader(headerView);
        adapter.setItemEventListener(this, true, true, false);
        recyclerView.setAdapter(adapter);

        activityLayout = (LinearLayout) headerView.findViewById(R.id.lin_activity);
        activityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityFavorableActivity.class);
                // activityItem is non-null whenever this layout is visible, because
                // onActivityListLoaded and onActivityListError hide the layout otherwise.
                intent.putExtra("activityId", activityItem.id);
                startActivity(intent);
            }
        });

        activityImage = (SimpleDraweeView) headerView.findViewById(R.id.im_activity);
        activityDetail = (TextView) headerView.findViewById(R.id.tv_activity_detail);
        activityDate = (TextView) headerView.findViewById(R.id.tv_activity_date);

        shopIcon = (SimpleDraweeView) headerView.findViewById(R.id.im_shopicon);
        phoneIcon = (ImageView) headerView.findViewById(R.id.im_shop_phone);
        phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (telephone != null && !telephone.equals("")) {
                    // ACTION_DIAL only opens the dialer with the number filled in; it places no
                    // call, so no call permission is involved.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + telephone);
                    intent.setData(data);
                    startActivity(intent);
                } else {
                    ToastUtils.showShort("店铺未开放电话");
                }

            }
        });
        shopName = (TextView) headerView.findViewById(R.id.tv_shopname);
        mallName = (TextView) headerView.findViewById(R.id.tv_mallname);
        faveNum = (TextView) headerView.findViewById(R.id.tv_fave_num);
        shopAddress = (TextView) headerView.findViewById(R.id.tv_shop_address);
        shopDetail = (TextView) headerView.findViewById(R.id.tv_detail);
        collectLayout = (RelativeLayout) headerView.findViewById(R.id.rl_Collect);
        collectIcon = (ImageView) headerView.findViewById(R.id.shopinfo_fave_imageview);
        collectLayout.setOnClickListener(this);
        listLayout = (LinearLayout) headerView.findViewById(R.id.lin_list_layout);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {

    }

    private void initHeaderIcon() {
        headerIcon = (SimpleDraweeView) headerView.findViewById(R.id.header_icon);
    }


    private void initTitleBar(View v) {
        titleBar = (HeaderLayout) v.findViewById(R.id.title_bar);
        titleBar.setTitle("店铺详情", R.mipmap.ic_titlebar_back, R.mipmap.ic_feedback_icon);
        titleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a token the login screen opens instead of the feedback screen, and
                // nothing is passed to it.
                if (TextUtils.isEmpty(userCache.getToken())) {
                    startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                Intent intent = new Intent(context, UserFeedbackActivity.class);
                Bundle bundle = new Bundle();
                // Sends the current shopDetails, which is the empty initial bean if no detail has
                // loaded yet.
                bundle.putSerializable("intent_data", shopDetails);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }


    // 刷新店铺详情、商品和活动数据
    @Override
    public void onRefresh() {
        // Same loads as onStart except the collection count; each of the three callbacks calls
        // finishRefresh.
        presenter.loadShopDetail(activity, index);
        pageNum = 1;
        presenter.loadShopGoods(activity, pageNum, pageSize, index, memberId);
        presenter.loadActivities(activity, 1, 1, index);
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: after page 1 has loaded, this requests page 2, and the response's pageNum
        // then replaces the counter.
        presenter.loadShopGoods(activity, ++pageNum, pageSize, index, memberId);
    }

    @Override
    public void onItemBound(ViewHolder holder, final int position) {
        ((SimpleDraweeView) holder.getView(R.id.item_img)).setImageURI(goodsList.get(position).imgUrl.split(",")[0]);
        holder.setText(R.id.item_title, goodsList.get(position).name);
        // A non-null activityPrice takes precedence over the regular price.
        if (goodsList.get(position).activityPrice != null) {
            holder.setText(R.id.item_price, "￥" + goodsList.get(position).activityPrice);
        } else {
            holder.setText(R.id.item_price, "￥" + goodsList.get(position).price);
        }
        TextView textView = (TextView) holder.getView(R.id.tv_praise_count);
        // A zero or negative count leaves the text empty so only the icon shows.
        if (goodsList.get(position).agreeCount > 0) {
            textView.setText(goodsList.get(position).agreeCount + "");
        } else {
            textView.setText("");
        }
        if (goodsList.get(position).isAgree) {
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_click_liked_icon);
            // setCompoundDrawables does not size the drawable itself, so bounds are set to its
            // intrinsic minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_likes_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);
        }
        // The listener is replaced on every bind and captures this bind's position, which indexes
        // goodsList directly.
        holder.getView(R.id.tv_praise_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(userCache.getToken())) {
                    ToastUtils.showShort("请登录后再点赞。");
                } else {
                    praiseGoods(position);
                }
            }
        });
    }

    private void praiseGoods(int position) {
        JsonObject object = new JsonObject();
        object.addProperty("goodsId", goodsList.get(position).id);
        // userId is added only when a user is cached; a successful praise triggers onPraised,
        // which reloads everything from page 1.
        if (userCache.getUser()!=null)
            object.addProperty("userId",memberId);
        presenter.praiseShop(activity,object);
    }

    @Override
    public void onItemEvent(int event, int position, View v, Object obj) {
        // event type 2 opens the goods details
        if (event == 2) {
            Intent intent = new Intent(getActivity(), SpecialGoodsDetailsActivity.class);
            // The goods id from goodsList at this position is what the details screen receives.
            intent.putExtra("intent_data", goodsList.get(position).id);
            startActivity(intent);
        }

    }


    @Override
    public void onShopDetailLoaded(final ShopDetailsBean detail) {
        // Called by each load callback, since a refresh waits on three separate responses.
        refreshView.finishRefresh();
        shopDetails = detail;
        if (detail != null) {
            headerIcon.setImageURI(Uri.parse(detail.imgUrl.split(",")[0]));
            headerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full comma-separated image list goes to the photo pager, which opens on
                    // the first image, e.g. "a,b,c" gives three photos starting at "a".
                    List<String> lists = new ArrayList<String>();
                    String[] split = detail.imgUrl.split(",");
                    for (int i = 0; i < split.length; i++) {
                        lists.add(split[i]);
                    }
                    Intent i = new Intent(context, PhotoPagerActivity.class);
                    i.putStringArrayListExtra("photos", (ArrayList<String>) lists);
                    i.putExtra("current_item", 0);
                    startActivity(i);
                }
            });
            shopName.setText(detail.name);
            mallName.setText("" + detail.agencyName);
            faveNum.setText(detail.collectNum + "");
            shopDetail.setText(detail.description);
            telephone = detail.telphone;
            // floorName is appended only when it is neither null nor the literal text "null";
            // agencyName "A" and floorName "3F" give "A3F", otherwise just "A".
            if (detail.floorName != null && !detail.floorName.equals("null")) {
                shopAddress.setText(detail.agencyName + detail.floorName);
            } else {
                shopAddress.setText(detail.agencyName);
            }
            shopIcon.setImageURI(Uri.parse(detail.logoUrl));

        }
    }

    @Override
    public void onShopDetailError(String msg) {
        refreshView.finishRefresh();
    }

    // 加载商品数据
    @Override
    public void onShopGoodsLoaded(ShopGoodsDeatils details) {
        refreshView.finishRefresh();
        refreshView.finishLoadMore();
        // Only a first-page request clears the list; load-more responses are appended after the
        // existing goods.
        if (pageNum == 1) {
            goodsList.clear();
        }
        if (details != null) {
            // Adopting the response's page number means the next onLoadMore continues from the
            // page the server reports.
            pageNum = details.pageNum;
            if (details.list != null && details.list.size() > 0) {
                goodsList.addAll(details.list);
            }
        }
        adapter.notifyDataSetChanged();
        // The goods section header is hidden when no goods remain after the update.
        if (goodsList.size() == 0) {
            listLayout.setVisibility(View.GONE);
        } else {
            listLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityListLoaded(ActivityListBean bean) {
        refreshView.finishRefresh();
        // Reset first so an empty or null response hides the previous activity instead of leaving
        // it shown.
        activityItem = null;
        if (bean != null && bean.list != null && bean.list.size() > 0) {
            activityItem = bean.list.get(0);
            activityImage.setImageURI(Uri.parse(activityItem.img));
            activityDetail.setText(activityItem.name);
            activityDate.setText(activityItem.startTime + "--" + activityItem.endTime);
        }
        if (activityItem != null) {
            activityLayout.setVisibility(View.VISIBLE);
        } else {
            activityLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityListError(String msg) {
        activityLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAddCollectionSuccess(String msg) {
        collected = true;
        // Reloading the detail refreshes collectNum in faveNum after the change.
        presenter.loadShopDetail(activity, index);
        collectIcon.setImageDrawable(getResources().getDrawable(R.mipmap.stores_details_selected_opt));
    }

    @Override
    public void onAddCollectionError(String msg) {
        ToastUtils.showShort(msg);

    }

    @Override
    public void onCancelCollectionError(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void onCancelCollectionSuccess(String msg) {
        collected = false;
        presenter.loadShopDetail(activity, index);
        collectIcon.setImageDrawable(getResources().getDrawable(R.mipmap.shopinfo_favorite_icon));
    }


    @Override
    public void onCollectionCountLoaded(int counts) {
        // Only a positive count marks the shop collected; zero leaves collected and the icon
        // unchanged.
        if (counts > 0) {
            collected = true;
            collectIcon.setImageDrawable(getResources().getDrawable(R.mipmap.stores_details_selected_opt));
            presenter.loadShopDetail(activity, index);
        }
    }

    @Override
    public void onPraised(PraiseBean bean) {
        // Any successful praise reloads all three sections, resetting the goods list to page 1 so
        // the new praise state appears.
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_Collect:
                // A null or empty token blocks the toggle with a login prompt; otherwise collected
                // decides whether this click cancels or adds the collection.
                if (userCache.getToken() == null || userCache.getToken().equals("")) {
                    ToastUtils.showShort("请先登录");
                } else {
                    if (collected) {
                        presenter.cancelCollection(activity, index, userCache.getToken(), 1);
                    } else {
                        presenter.addCollection(activity, index, userCache.getToken(), 1);
                    }
                }
                break;
        }
    }
}

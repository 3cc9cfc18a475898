/*
 * Shows the user's favorite shops as a paged list and lets them remove favorites one at a time or
 * in a batch. onLoadMore advances the page number and requestPage sends it to the presenter, which
 * calls back onMyFavorites or onError; both update `data`, the list given to the adapter. The
 * header's right button switches edit mode on and off. While editing, two boolean lists hold one
 * flag per row, and a non-empty list is what onItemBound and onItemEvent treat as edit mode.
 * Removals delete rows locally, notify the adapter, and send the joined ids through
 * cancelFavorites.
 */
package com.rendanix.aoyuandata.ui.personal.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.DividerItemDecoration;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.personal.MyFavoritesList;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.AnimationUtils2;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.common.widget.dialog.CommonDialog;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.personal.activity.MyFavoriteActivity;
import com.rendanix.aoyuandata.ui.personal.contract.MyFavoritesContract;
import com.rendanix.aoyuandata.ui.personal.presenter.FavoritesPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class MyFavoriteFragment extends BaseFragment implements View.OnClickListener, ItemEventListener, RefreshLoadView.RefreshListener, MyFavoritesContract.MyFavoritesView {


    private RecyclerView mShopListView;
    /**
     * True while edit mode is on; flipped each time the header's right button is clicked.
     */
    private boolean isDelete;
    private TextView mDeleteButton;
    private RefreshLoadView refreshLoadView;
    /**
     * Selection flag per row, at the same index as `data`; filled with false on entering edit mode
     * and cleared on leaving it.
     */
    private ArrayList<Boolean> mCoolects = new ArrayList<>();
    /**
     * Kept equal to mCoolects. Its size doubles as the edit-mode test, so while editing it must
     * stay exactly as long as `data`, or bound positions index past its end.
     */
    private ArrayList<Boolean> mItemCheckStatus = new ArrayList<>();
    private HeaderFooterAdapter mFavoriteListAdapter;
    private HeaderLayout mHeaderLayout;

    /**
     * Raised in onClick for each selected flag and lowered once per row removed in the batch
     * delete.
     */
    private int mCount;
    /**
     * Page last requested; onMyFavorites replaces the list when it is 1 and appends otherwise.
     */
    private int mPageNum = 1;
    /**
     * Given to the adapter when it is built. Code here changes this list first and then calls the
     * adapter's notify methods with the same positions.
     */
    private MyFavoritesList data = new MyFavoritesList();
    private FavoritesPresenter mFavoritesPresenter;
    private View mEmptyView;


    public static MyFavoriteFragment newInstance() {
        return new MyFavoriteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // With a null root, the layout params of the XML root are not resolved against the
         // container.
         return inflater.inflate(R.layout.fragment_nearby_shop,null);
    }


    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        //新建一个presenter并监听
        mFavoritesPresenter = new FavoritesPresenter(this);
    }

    @Override
    public void initListener(View view) {

        // Inflated once and kept; updateEmptyState attaches it to the adapter whenever the list is
        // empty.
        mEmptyView = LayoutInflater.from(context).inflate(R.layout.view_no_favorite,null);

        mDeleteButton = (TextView) view.findViewById(R.id.tv_delete_selected);
        mDeleteButton.setOnClickListener(this);

        refreshLoadView = (RefreshLoadView) view.findViewById(R.id.refreshLoadView);
        // onRefresh is empty, so only load-more does any work through this view.
        refreshLoadView.setRefreshListener(this, false, true);
        refreshLoadView.setBackgroundColor(Color.parseColor("#f0f0f0"));

        mShopListView = (RecyclerView) view.findViewById(R.id.recyclerview_nearby_shop);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        mShopListView.setLayoutManager(linearLayoutManager);
        mShopListView.setHasFixedSize(true);
        mShopListView.setItemAnimator(new DefaultItemAnimator());
        mShopListView.addItemDecoration(new DividerItemDecoration(activity, R.drawable.divider));

        //为列表添加适配器
        mFavoriteListAdapter = new HeaderFooterAdapter(activity, data, R.layout.item_nearby_shop);
        mFavoriteListAdapter.setItemEventListener(this, false, true, true);
        mShopListView.setAdapter(mFavoriteListAdapter);


        //编辑按钮是否可点击
        setupHeaderListener();
        // Disables the edit button at setup when there are no rows, the same check
        // updateEmptyState makes but without showing the empty view.
        if (data.size() == 0) {
            mHeaderLayout.getRightLayout().setEnabled(false);
            mHeaderLayout.getRightLayout().setClickable(false);
            mHeaderLayout.getRightTextView().setEnabled(false);
            mHeaderLayout.getRightTextView().setClickable(false);
        } else {
            mHeaderLayout.getRightLayout().setEnabled(true);
            mHeaderLayout.getRightLayout().setClickable(true);
            mHeaderLayout.getRightTextView().setEnabled(true);
            mHeaderLayout.getRightTextView().setClickable(true);
        }
    }

    private void setupHeaderListener() {

        // The host activity must be MyFavoriteActivity, or this cast throws ClassCastException.
        mHeaderLayout = ((MyFavoriteActivity) activity).getHeaderLayout();

        mHeaderLayout.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDelete = !isDelete;
                if (isDelete) {
                    mHeaderLayout.setRightText("取消");
                    mDeleteButton.setVisibility(View.VISIBLE);
                    AnimationUtils2.animateView(mDeleteButton, new AnimationUtils2.OnViewClickListener() {
                        @Override
                        public void onViewClick(View view) {

                        }
                    }, 1.0f, 0.0f);

                    // Adds one false flag per row so selection indexes match `data` positions and
                    // onItemBound starts drawing the check image.
                    if (data != null && data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
                            mCoolects.add(false);
                            mItemCheckStatus.add(false);
                            mFavoriteListAdapter.notifyDataSetChanged();
                        }
                    }

                } else {
                    mHeaderLayout.setRightText("编辑");
                    // The button is hidden only in the animation's end callback. Clearing both
                    // lists ends edit mode, so rebound rows hide their check images.
                    AnimationUtils2.animateView(mDeleteButton, new AnimationUtils2.OnViewClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            view.setVisibility(View.GONE);
                        }
                    }, 0.0f, 1.0f);
                    mCoolects.clear();
                    mItemCheckStatus.clear();
                    mFavoriteListAdapter.notifyDataSetChanged();

                }

            }
        });

    }


    /**
     * Called after every change to `data`. It shows the empty view and disables the edit button
     * when there are no rows, and re-enables the button otherwise; it never removes the empty
     * view.
     */
    private void updateEmptyState() {
        if (data.size() == 0) {
            mFavoriteListAdapter.setEmptyView(mEmptyView);
            mHeaderLayout.getRightLayout().setEnabled(false);
            mHeaderLayout.getRightLayout().setClickable(false);
            mHeaderLayout.getRightTextView().setEnabled(false);
            mHeaderLayout.getRightTextView().setClickable(false);
        } else {

            mHeaderLayout.getRightLayout().setEnabled(true);
            mHeaderLayout.getRightLayout().setClickable(true);
            mHeaderLayout.getRightTextView().setEnabled(true);
            mHeaderLayout.getRightTextView().setClickable(true);
        }


    }

    @Override
    public void onPermissionResult(int requestCode, String permissionName, boolean isGranted) {
    }

    @Override
    public void onItemBound(ViewHolder viewHolder, int position) {

        //商铺头像
        if (data.size() != 0) {
            SimpleDraweeView mShopLogo = viewHolder.getView(R.id.image_nearby_shop);

            mShopLogo.setImageURI(data.get(position).businessShop.logoUrl);

            ImageView mShowCheck = viewHolder.getView(R.id.image_dot_hide);

            //商铺名字
            viewHolder.setText(R.id.tv_shop_name, data.get(position).businessShop.name);
            viewHolder.setText(R.id.tv_average_fee, "人均: " + data.get(position).businessShop.perConsumption);


            String mAgent = data.get(position).businessShop.agencyName;
            if (!TextUtils.isEmpty(mAgent)) {
                //广场名字
                viewHolder.setText(R.id.tv_square_name, mAgent);
            } else {
                //描述
                viewHolder.setText(R.id.tv_square_name,  data.get(position).businessShop.description);
            }


            // A non-empty flag list means edit mode. The selected or unselected icon is read at
            // this same position.
            if (mItemCheckStatus.size() > 0) {
                mShowCheck.setVisibility(View.VISIBLE);
                mShowCheck.setImageResource(mItemCheckStatus.get(position) ? R.mipmap.ic_delete_selected_coolect : R.mipmap.ic_delete_collect);
            } else {
                mShowCheck.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemEvent(int eventId, int position, View itemView, Object itemData) {
        // Event id 3 asks for confirmation and then deletes the single row at `position`.
        if (eventId == 3) {

            if (data.size() > 0) {
                CommonDialog.getInstance().showDialog(activity, "确认要删除吗", "取消", "确认", 200, 120, new CommonDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(View v) {
                        CommonDialog.getInstance().dismissDialog();
                    }

                    @Override
                    public void onRightClick(View v) {

                        // The trailing comma is added because cancelFavorites always drops the
                        // last character; id 42 gives "42," and is sent as "42".
                        StringBuilder stringBuilder = new StringBuilder(data.get(position).id + "" + ",");
                        cancelFavorites(stringBuilder);
                        // The row is removed right after the request is sent, without waiting for
                        // onRemoveSuccess, so the list changes even if the server call fails.
                        data.remove(position);
                        // The flag lists are trimmed only in edit mode, when they exist, so they
                        // stay aligned with `data`.
                        if (mItemCheckStatus.size() > position) {
                            mItemCheckStatus.remove(position);
                            mCoolects.remove(position);
                        }
                        mFavoriteListAdapter.notifyItemRemoved(position);

                        updateEmptyState();
                    }
                });

            }


        } else if (eventId == 2) {
            // In edit mode a tap toggles the row's selection and mirrors it into mItemCheckStatus;
            // otherwise it opens ContainerActivity with a fragment flag and the shop's id as
            // extras.
            if (mItemCheckStatus.size() > 0) {
                mCoolects.set(position, !mCoolects.get(position));
                mItemCheckStatus.set(position, mCoolects.get(position));
                mFavoriteListAdapter.notifyItemChanged(position);

            } else {

                Intent intent = new Intent(context, ContainerActivity.class);
                intent.putExtra("fragment_flag", 1005);
                intent.putExtra("intent_data", data.get(position).businessShop.id);
                startActivity(intent);
            }
        }
    }

    //取消收藏
    private void cancelFavorites(StringBuilder id) {
        // Precondition: `id` is non-empty and ends with a comma. An empty builder would make
        // substring(0, -1) throw StringIndexOutOfBoundsException.
        String ids = id.toString();//修改字符串 去掉最后一个逗号
        JsonObject json = new JsonObject();
        // For selected ids 7 and 3 the builder holds "7,3," and "7,3" is sent.
        json.addProperty("favoriteIds", ids.substring(0, ids.length() - 1));
        mFavoritesPresenter.removeFavorites(activity, "cancel", json);
    }


    @Override
    public void onClick(View v) {
        StringBuilder stringBuilder = new StringBuilder("");
        switch (v.getId()) {
            case R.id.tv_delete_selected:
                // Counts the selected rows; with none selected, a toast is shown and nothing is
                // removed.
                for (int i = 0; i < mCoolects.size(); i++) {
                    if (mCoolects.get(i)) {
                        mCount++;
                    }
                }
                if (mCount <= 0) {
                    ToastUtils.showShort("请选择删除项");
                    break;
                } else {

                    if (data.size() > 0) {
                        // Walks from the end, so removing index i never shifts an index not yet
                        // visited. With rows 1 and 3 of five selected, row 3 goes first and row 1
                        // keeps its index.
                        for (int i = data.size() - 1; i >= 0; i--) {
                            if (mItemCheckStatus.get(i)) {
                                stringBuilder.append(data.get(i).id + "" + ",");
                                data.remove(i);
                                mItemCheckStatus.remove(i);
                                mCoolects.remove(i);
                                mCount--;
                                mFavoriteListAdapter.notifyItemRemoved(i);




                                // One animation is started per removed row. Its end callback
                                // leaves edit mode: it hides the button, clears both flag lists,
                                // rebinds every row and restores the header text.
                                AnimationUtils2.animateView(mDeleteButton, new AnimationUtils2.OnViewClickListener() {
                                    @Override
                                    public void onViewClick(View view) {

                                        view.setVisibility(View.GONE);
                                        mCoolects.clear();
                                        mItemCheckStatus.clear();
                                        mFavoriteListAdapter.notifyDataSetChanged();
                                        mHeaderLayout.setRightText("编辑");
                                        isDelete = false;
                                    }
                                }, 0.0f, 1.0f);




                            }
                        }
                        // All selected ids go out in one request after the loop.
                        cancelFavorites(stringBuilder);
                    }
                }

                // If the batch delete emptied the list, the delete button is also hidden and the
                // edit button disabled.
                updateEmptyState();
                if (data.size() == 0) {
                    mHeaderLayout.setRightText("编辑");
                    AnimationUtils2.animateView(mDeleteButton, new AnimationUtils2.OnViewClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            view.setVisibility(View.GONE);
                        }
                    }, 0.0f, 1.0f);
                    mHeaderLayout.getRightLayout().setEnabled(false);
                    mHeaderLayout.getRightLayout().setClickable(false);
                    mHeaderLayout.getRightTextView().setEnabled(false);
                    mHeaderLayout.getRightTextView().setClickable(false);
                }
                break;

        }
    }

    /**
     * Stores the page before sending, so onMyFavorites can tell a first page from later pages.
     * Page size 15 and type 1 are fixed in every request.
     */
    public void requestPage(int pageNum) {
        mPageNum = pageNum;
        JsonObject json = new JsonObject();
        json.addProperty("pageNum", pageNum);
        json.addProperty("pageSize", 15);
        json.addProperty("type", 1);
        mFavoritesPresenter.loadFavorites(activity, "list", json);
    }

    @Override
    public void onMyFavorites(MyFavoritesList list) {

        // The first page clears the adapter's items and its empty view, then adds each returned
        // bean to `data`. An empty first page only refreshes the empty state.
        if (mPageNum == 1) {

            if (list.size() == 0) {
                updateEmptyState();


            } else {
                mFavoriteListAdapter.clearItems();
                mFavoriteListAdapter.clearEmptyView();

                for (MyFavoritesList.MyFavoritesBean line : list) {
                    data.add(line);
                }

                mFavoriteListAdapter.notifyDataSetChanged();
            }
        } else {
            // Later pages stop the load-more indicator and insert each bean at the end. In edit
            // mode each new row also gets false flags, keeping the lists as long as `data`.
            refreshLoadView.finishLoadMore();


            for (MyFavoritesList.MyFavoritesBean line : list) {
                if (mItemCheckStatus.size() > 0) {
                    mCoolects.add(false);
                    mItemCheckStatus.add(false);
                }
                mFavoriteListAdapter.insertItem(data.size(), line);
            }

        }
        updateEmptyState();

    }

    @Override
    public void onError(ApiError.ApiException e) {

        refreshLoadView.finishLoadMore();
        // Steps the page back so the next load-more asks for the failed page again; a failure on
        // page 3 leaves 2, and the next onLoadMore requests 3 again.
        if (mPageNum > 1) {
            mPageNum--;
        }
        // Error code 700 clears all rows, which then shows the empty view through
        // updateEmptyState.
        if (e.getCode() == 700) {
            data.clear();
            mFavoriteListAdapter.notifyDataSetChanged();

        }
        updateEmptyState();

    }

    @Override
    public void onRemoveSuccess() {

        // Only shows a toast; the rows were already removed locally when the request was sent.
        ToastUtils.showShort("取消收藏成功");


    }


    @Override
    public void onEmpty() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {

        // requestPage stores the same value again, so the increment here decides the page that is
        // fetched.
        mPageNum++;
        requestPage(mPageNum);

    }
}

/*
 * Shows a paged list of lost-property notices, each with a description, a time and up to six image
 * thumbnails. onStart, onRefresh and onLoadMore all go through requestList, which builds a JSON
 * request and hands it to the presenter created in initData. The presenter answers through
 * onLostPropertyLoaded or onLostPropertyFailed, and both read pageIndex to choose between
 * replacing the list and appending to it. The adapter built in initListener draws rows from
 * lostPropertyList, and the callbacks fill that list before calling notifyDataSetChanged. Tapping
 * a thumbnail opens the row's images in a photo pager on the host activity.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.DividerItemDecoration;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.property.LostPropertyBean;
import com.rendanix.aoyuandata.bean.property.NoticeBeanList;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.property.contract.LostPropertyContract;
import com.rendanix.aoyuandata.ui.property.presenter.LostPropertyPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The fragment is its own row binder, its own refresh and load-more listener, and the presenter's
 * callback target.
 */
public class LostPropertyFragment extends BaseFragment implements ItemEventListener,
                            RefreshLoadView.RefreshListener,LostPropertyContract.LostPropertyListener{
    private RefreshLoadView refreshLoadView;
    private RecyclerView recyclerView;
    private HeaderFooterAdapter adapter;
    private LostPropertyPresenter presenter;
    private ArrayList<NoticeBeanList.NoticeBean> noticeBeans = new ArrayList<>();
    /**
     * These are the rows the adapter draws; they are cleared when page 1 arrives and appended to
     * on later pages.
     */
    private ArrayList<LostPropertyBean.DatalistBean> lostPropertyList = new ArrayList<>();
    /**
     * This 1-based number is the page of the latest request.
     */
    private int pageIndex = 1;

    private HeaderLayout headerLayout;

    public static LostPropertyFragment newInstance() {
        Bundle args = new Bundle();
        LostPropertyFragment fragment = new LostPropertyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, the layout params of the XML root are not applied.
        return inflater.inflate(R.layout.fragment_lostproperty, null);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // Requests made through the presenter are bound to end when the fragment stops.
        LifecycleTransformer lifecycle = bindLifecycle(FragmentEvent.STOP);
        presenter = new LostPropertyPresenter(this,lifecycle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads the list from the first page.
        pageIndex = 1;
        requestList(pageIndex);
    }

    /**
     * The request body holds the page number, a fixed page size of 15, a status field and the
     * user's token.
     */
    private void requestList(int pageIndex) {
        JsonObject object = new JsonObject();
        object.addProperty("pageIndex",pageIndex);
        object.addProperty("pageSize",15);
        object.addProperty("status","");
        object.addProperty("token",userCache.getToken());
        presenter.loadLostProperties(activity,object);
    }

    @Override
    public void initListener(View view) {
        initTitleBar();
        refreshLoadView = (RefreshLoadView) viewHolder.getView(R.id.refreshload_view);
        refreshLoadView.setRefreshListener(this,true,true);
        recyclerView = (RecyclerView) viewHolder.getView(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // This tells the RecyclerView that changes to its items do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, R.drawable.divider));
        adapter = new HeaderFooterAdapter(activity,lostPropertyList,R.layout.item_lost_property);
        adapter.setItemEventListener(this,true,true,false);
        recyclerView.setAdapter(adapter);
    }

    private void initTitleBar() {
        headerLayout = (HeaderLayout) viewHolder.getView(R.id.title_bar);
        headerLayout.setTitle("失物招领",R.mipmap.ic_back);
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the whole host activity.
                activity.finish();
            }
        });
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {

    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh resets to page 1, so the next response replaces the list.
        pageIndex = 1;
        requestList(pageIndex);
    }

    @Override
    public void onLoadMore() {
        // The page number advances before the response arrives, and onLostPropertyLoaded and
        // onLostPropertyFailed read this new value.
        pageIndex++;
        requestList(pageIndex);
    }

    @Override
    public void onItemBound(ViewHolder viewHolder, int position) {
        LostPropertyBean.DatalistBean bean = lostPropertyList.get(position);
        viewHolder.setText(R.id.item_content,bean.loseItemDesc);
        viewHolder.setText(R.id.item_time,formatTime(bean.releaseTime));
        LinearLayout groupOne = (LinearLayout) viewHolder.getView(R.id.item_img_group_one);
        LinearLayout groupTwo = (LinearLayout) viewHolder.getView(R.id.item_img_group_two);
        // The images are copied into a list of their own, which the click listeners keep for the
        // photo pager.
        ArrayList<String> imgList = new ArrayList();
        for (int i = 0; i < bean.loseItemImages.size(); i++) {
            imgList.add(bean.loseItemImages.get(i));
        }
        int size = imgList.size();
        if(size == 0){
            groupOne.setVisibility(View.GONE);
            groupTwo.setVisibility(View.GONE);
        }else if(size <= 3){
            groupOne.setVisibility(View.VISIBLE);
            groupTwo.setVisibility(View.GONE);
            // The screen width is split among the images. For example, a width of 1080 gives 540
            // for two images and 360 for three; the height passed is 350.
            int imgSize = userCache.getScreenWidth() / size;
            // All three slots are visited, so a reused row hides the slots left over from a row
            // with more images.
            for (int i = 0; i < 3; i++) {
                SimpleDraweeView imageView = (SimpleDraweeView) groupOne.getChildAt(i);
                if(i < size){
                    imageView.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageFromSource(imageView,imgList.get(i),imgSize,350);
                    imageView.setOnClickListener(new ImageClickListener(imgList,i));
                }else{
                    imageView.setVisibility(View.GONE);
                }
                // With one or two images, each slot's height is set to 350 px, including hidden
                // slots.
                if(size <= 2){
                    imageView.getLayoutParams().height = 350;
                }
            }
        }else{
            // more than three images: two rows of three
            groupOne.setVisibility(View.VISIBLE);
            groupTwo.setVisibility(View.VISIBLE);
            int imgSize = userCache.getScreenWidth() / 3;
            // Only the first six images are shown. With four images, slots 0 to 3 are filled and
            // slots 4 and 5 become INVISIBLE rather than GONE, so they still take up their space
            // in the second row.
            for (int i = 0; i < 6; i++) {
                SimpleDraweeView imageView;
                if(i < 3){
                    imageView = (SimpleDraweeView) groupOne.getChildAt(i);
                }else{
                    imageView = (SimpleDraweeView) groupTwo.getChildAt(i - 3);
                }
                if(i < size){
                    imageView.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageFromSource(imageView,imgList.get(i),imgSize,350);
                    imageView.setOnClickListener(new ImageClickListener(imgList,i));
                }else{
                    imageView.setVisibility(i < 3 ? View.GONE : View.INVISIBLE);
                }
            }
        }


    }

    @Override
    public void onItemEvent(int position, int id, View view, Object object) {
    }

    @Override
    public void onLostPropertyLoaded(LostPropertyBean listBean) {
        // Page 1 means a refresh or the first load: the old rows are dropped before the new page
        // is added.
        if(pageIndex == 1){
            refreshLoadView.finishRefresh();
            lostPropertyList.clear();
        }else{
            refreshLoadView.finishLoadMore();
        }
        lostPropertyList.addAll(listBean.datalist);
        adapter.notifyDataSetChanged();
        showEmptyView();
    }

    @Override
    public void onLostPropertyFailed() {
        if(pageIndex == 1){
            refreshLoadView.finishRefresh();
        }else{
            refreshLoadView.finishLoadMore();
            // A failed load-more moves back one page. For example, if page 3 fails, pageIndex
            // returns to 2 and the next load-more asks for page 3 again.
            pageIndex--;
        }
        showEmptyView();
    }

    private void showEmptyView() {
        // A new empty view is inflated on each call, but it is set only when the list is empty.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_message_empty_pages, null);
        if(lostPropertyList.size() == 0){
            adapter.setEmptyView(emptyView);
        }
    }

    // less than a day ago: "within N hours", otherwise the full date
    private String formatTime(long time) {
        long nowTime = System.currentTimeMillis();
        long defTime = nowTime - time;
        // 86400000 ms is 24 hours and 3600000 ms is one hour. The sum is worked out as a number
        // before the text is appended, so 90 minutes ago gives 5400000 / 3600000 = 1, plus 1,
        // which is "2小时内". A time in the future also takes this branch.
        if(defTime < 86400000){
            return 1 + defTime / 3600000 + "小时内";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // The date is formatted in the device's default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
    }

    /**
     * Each listener holds its row's image list and the index of the tapped image, so the pager
     * opens at that image.
     */
    public class ImageClickListener implements View.OnClickListener{

        private ArrayList<String> imageUrls;
        private int position;

        public ImageClickListener(ArrayList<String> imageUrls,int position){
            this.imageUrls = imageUrls;
            this.position = position;
        }
        /**
         * The host activity is cast to ContainerActivity, so this fragment has to be hosted by
         * one.
         */
        @Override
        public void onClick(View v) {
            ((ContainerActivity)activity).openPhotoPager(imageUrls,position);
        }
    }
}

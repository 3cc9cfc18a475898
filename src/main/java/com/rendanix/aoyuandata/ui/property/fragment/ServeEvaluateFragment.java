/*
 * Lists staff members with their good and bad rating counts and lets the user rate each one. Every
 * onStart clears the list and asks for page 1 (page size 15, with the user's token), and the
 * refresh view's load-more asks for the next page. Results come through onStaffListLoaded and
 * onStaffListFailed, which use page to tell whether the response was the first page. Tapping the
 * praise or trample icon of a staff member not yet rated that way opens ContainerActivity with
 * fragment flag 1031 and that staff record.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.DividerItemDecoration;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.property.StaffListBean;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.MainActivity;
import com.rendanix.aoyuandata.ui.property.contract.StaffContract;
import com.rendanix.aoyuandata.ui.property.presenter.StaffCommentListPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ServeEvaluateFragment extends BaseFragment implements ItemEventListener,RefreshLoadView.RefreshListener,StaffContract.StaffListener{

    private HeaderLayout titleBar;
    private RecyclerView recyclerView;
    private HeaderFooterAdapter adapter;
    /**
     * openEvaluation rebuilds this field on each call.
     */
    private Intent intent;
    private StaffCommentListPresenter presenter;
    private View emptyView;
    private RefreshLoadView refreshView;

    /**
     * The adapter draws this list; it is cleared in onStart and filled by onStaffListLoaded.
     */
    private ArrayList<StaffListBean.DataBean> staffs = new ArrayList<>();
    private int page = 1;

    public static ServeEvaluateFragment newInstance(){
        Bundle arguments = new Bundle();
        ServeEvaluateFragment fragment = new ServeEvaluateFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_serve_evaluate, null);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // Presenter requests are tied to the fragment's STOP event; onStart asks again each time
        // the fragment starts.
        com.trello.rxlifecycle.LifecycleTransformer lifecycle = bindLifecycle(com.trello.rxlifecycle.android.FragmentEvent.STOP);
        presenter = new StaffCommentListPresenter(this,lifecycle);
    }

    @Override
    public void initListener(View view) {
        initTitleBar();
        initList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The rows are cleared and the adapter told before the page-1 request, so returning to
        // this screen rebuilds the list instead of adding to the old rows.
        if (staffs != null){
            staffs.clear();
            if (adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
        page = 1;
        // The presenter built in initData must already exist here.
        loadPage(page);
    }

    private void loadPage(int pageIndex){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("pageIndex",pageIndex);
        // The page size is fixed at 15.
        jsonObject.addProperty("pageSize",15);
        jsonObject.addProperty("token", userCache.getToken());
        presenter.loadStaffList(activity,jsonObject);
    }

    private void initList() {
        recyclerView = (RecyclerView) viewHolder.getView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, R.drawable.divider));
        adapter = new HeaderFooterAdapter(getContext(),staffs,R.layout.item_serve_evaluate);
        recyclerView.setAdapter(adapter);
        adapter.setItemEventListener(this,true,true,true);

        refreshView = (RefreshLoadView) viewHolder.getView(R.id.refreshload_view);
        refreshView.setRefreshListener(this,false,true);

        // This one empty view serves both an empty response and a first-page failure.
        emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_common_empty_pagers,null);
        ((TextView)emptyView.findViewById(R.id.empty_layout_info)).setText(R.string.empty_hosting_info);
        emptyView.findViewById(R.id.empty_layout_btn).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_layout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity,MainActivity.class);
                startActivity(intent);
                activity.finish();
            }
        });
    }

    private void initTitleBar() {
        titleBar = (HeaderLayout) viewHolder.getView(R.id.title_bar);
        titleBar.setTitle("服务评价", R.mipmap.ic_back);
        titleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean result) {

    }

    /**
     * 进入评价
     * @param type 好评 差评
     * @param position 位置
     */
    private void openEvaluation(int type ,int position){
        // Only a good rating (type 1) adds "intent_index" = 1; a bad rating (type 0) leaves the
        // key out.
        intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("fragment_flag", 1031);
        intent.putExtra("intent_data",staffs.get(position));
        if (type == 1){//好评
            intent.putExtra("intent_index",type);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onItemBound(ViewHolder viewHolder, final int position) {
        viewHolder.setText(R.id.tv_name,staffs.get(position).employeeName);//名字
        viewHolder.setText(R.id.tv_department,staffs.get(position).departmentName);//部门
        viewHolder.setText(R.id.tv_praise_count,""+staffs.get(position).favourableNo);//好评数
        viewHolder.setText(R.id.tv_trample_count,""+staffs.get(position).proposalNo);//差评数
        // A flag of 1 means this user has already rated the person that way, so the selected icon
        // is shown.
        viewHolder.setImageResource(R.id.im_praise,staffs.get(position).isFavourable == 1?R.mipmap.ic_service_evaluation_opt_selected:R.mipmap.ic_service_evaluation_opt);//已好评
        viewHolder.setImageResource(R.id.im_trample,staffs.get(position).isProposal == 1?R.mipmap.ic_service_evaluation_opt_fell_selected:R.mipmap.ic_service_evaluation_opt_fell);//已差评
        viewHolder.getView(R.id.im_praise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a flag of 0 opens the rating screen; any other value shows the "already
                // rated" toast.
                if (staffs.get(position).isFavourable == 0) {
                    openEvaluation(1, position);
                } else {
                    Toast.makeText(getContext(), R.string.already_evaluate, Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewHolder.getView(R.id.im_trample).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (staffs.get(position).isProposal == 0) {
                    openEvaluation(0, position);
                } else {
                    Toast.makeText(getContext(), R.string.already_evaluate, Toast.LENGTH_SHORT).show();
                }
            }
        });

        //图片
        SimpleDraweeView sdv = (SimpleDraweeView) viewHolder.getView(R.id.head_view);
        // An empty or null portrait falls back to a bundled image.
        if (!TextUtils.isEmpty(staffs.get(position).headPortrait)) {
            ImageLoader.loadThumbnail(sdv,staffs.get(position).headPortrait);
        } else {
            ImageLoader.loadResourceImage(sdv, R.mipmap.ic_activity_area);
        }
    }

    @Override
    public void onItemEvent(int event, int position, View view, Object object) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // page moves forward before the request, and onStaffListLoaded and onStaffListFailed read it to
        // decide whether the result was the first page.
        page++;
        loadPage(page);
    }

    @Override
    public void onStaffListLoaded(StaffListBean bean) {
        if (refreshView != null){
            // The load-more indicator stops first, whatever came back.
            refreshView.finishLoadMore();
        }
        if (bean != null){
            // An empty response shows the empty view and leaves staffs as it is.
            if (bean.size() == 0){
                adapter.setEmptyView(emptyView);
            }else{
                // A page-1 response replaces any rows still in the list, and later pages are
                // appended.
                if (page == 1 && staffs.size() > 0){
                    staffs.clear();
                }
                staffs.addAll(bean);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStaffListFailed() {
        if (refreshView != null){
            refreshView.finishLoadMore();
        }
        // A first-page failure shows the empty view. A later failure steps page back, so if page 3
        // fails, page becomes 2 and the next load-more asks for 3 again.
        if (page == 1){
            adapter.setEmptyView(emptyView);
        } else {
            page--;
        }
    }
}

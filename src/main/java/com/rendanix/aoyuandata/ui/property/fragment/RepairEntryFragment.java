/*
 * Entry page for property repairs. Two buttons open the repair screen in ContainerActivity with
 * fragment flag 1006, one for outdoor and one for indoor. A contact row dials the community's
 * service phone. initListener wires the clicks and asks the presenter for the repair agency list
 * using the cached token, and onRepairAgencyLoaded keeps the contact of the entry whose id equals
 * the cached community id.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.personal.RepairAgencyBean;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.Prefs;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.property.contract.RepairAgencyContract;
import com.rendanix.aoyuandata.ui.property.presenter.RepairAgencyPresenter;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;

/**
 * 物业报修
 */
public class RepairEntryFragment extends BaseFragment implements View.OnClickListener,RepairAgencyContract.RepairAgencyListener{
    private TextView outdoorRepairView;
    private TextView indoorRepairView;
    /**
     * A single Intent field is reused and reassigned by each repair button click.
     */
    private Intent intent;
    private LinearLayout contactLayout;
    private RepairAgencyPresenter presenter;
    /**
     * contactPhone stays empty until an agency entry matching the community is loaded, and the
     * contact row checks for that.
     */
    private String contactPhone = "";


    public static RepairEntryFragment newInstance() {
        Bundle bundle = new Bundle();
        RepairEntryFragment fragment = new RepairEntryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_maintenance_list, null);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        LifecycleTransformer lifecycle = bindLifecycle(FragmentEvent.PAUSE);
        presenter = new RepairAgencyPresenter(this,lifecycle);
    }

    @Override
    public void initListener(View view) {
        initHeader();
        outdoorRepairView = (TextView) viewHolder.findView(R.id.tv_outdoors_repairs);
        indoorRepairView = (TextView) viewHolder.findView(R.id.tv_indoor_repairs);
        contactLayout = (LinearLayout) viewHolder.findView(R.id.linelayout_contact_service);
        outdoorRepairView.setOnClickListener(this);
        indoorRepairView.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        requestCommunityInfo();
    }

    private void requestCommunityInfo(){
        JsonObject params = new JsonObject();
        // The request body is a JSON object that carries only the user's token.
        params.addProperty("token",userCache.getToken());
        presenter.loadRepairAgency(getContext(),params);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {

    }

    private void initHeader() {
        HeaderLayout mHeaderLayout = (HeaderLayout) viewHolder.findView(R.id.title_bar);
        //设置标题和左上角的返回按钮
        mHeaderLayout.setTitle("物业报修", R.mipmap.ic_back);
        //设置返回按钮的监听事件
        mHeaderLayout.setLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_outdoors_repairs:
                // The outdoor button passes 1 under "intent_index", and the indoor button passes 0
                // under "intent_data".
                intent = new Intent(context, ContainerActivity.class);
                intent.putExtra("fragment_flag", 1006);
                intent.putExtra("intent_index",1);
                activity.startActivity(intent);
                break;
            case R.id.tv_indoor_repairs:
                intent = new Intent(context, ContainerActivity.class);
                intent.putExtra("fragment_flag", 1006);
                intent.putExtra("intent_data",0);
                activity.startActivity(intent);
                break;
            case R.id.linelayout_contact_service:
                // Tapping before the agency list arrives, or when no entry matched, shows a toast
                // instead of dialing.
                if(TextUtils.isEmpty(contactPhone)){
                    ToastUtils.showShort("未获取到小区客服电话");
                }else{
                    Utils.dial(getContext(),contactPhone);
                }
                break;
        }

    }

    @Override
    public void onRepairAgencyLoaded(RepairAgencyBean repairAgencyBean) {
        int communityId = userCache.getCommunityId();
        // Every entry is scanned without stopping at a match, so the last match wins and no match
        // leaves contactPhone unchanged. For example, with community 12 and entries whose ids are
        // 5 and 12, the contact of entry 12 is kept.
        if(repairAgencyBean!=null&&repairAgencyBean.size()>0){
            for (int i = 0; i < repairAgencyBean.size(); i++) {
                if(repairAgencyBean.get(i).id == communityId){
                    contactPhone = repairAgencyBean.get(i).contact;
                }
            }
        }
    }
}

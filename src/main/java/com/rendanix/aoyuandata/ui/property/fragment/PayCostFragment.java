/*
 * Fee management screen for one room at a time. The room is looked up in the user cache by the
 * current address in initListener, and onResume sends it to the presenter to load fee info.
 * onPayCostLoaded and onPayCostError then show or hide the fee value. Choosing a room in
 * RoomDialog comes back through onResult, which swaps the room, redraws its title and address, and
 * reloads. The fee row opens ContainerActivity with flag 1038 and the record button opens flag
 * 1039.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.property.PayCostBean;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.AnimationUtils2;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.pop.ResultCallback;
import com.rendanix.aoyuandata.pop.RoomDialog;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.property.contract.PayCostContract;
import com.rendanix.aoyuandata.ui.property.presenter.PayCostPresenter;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;

public class PayCostFragment extends BaseFragment implements View.OnClickListener, ResultCallback, PayCostContract.PayCostListener {
    private PayCostPresenter presenter;
    /**
     * room can be null when the cache has no room for the address. Loading, the fee row and
     * showRoomInfo all check for this.
     */
    private RoomBean room;
    /**
     * payCost holds the latest loaded result, possibly null, and is passed unchanged to the fee
     * screen.
     */
    private PayCostBean payCost;

    public static PayCostFragment newInstance() {
        return new PayCostFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_pay_cost, null);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        LifecycleTransformer lifecycle = bindLifecycle(FragmentEvent.PAUSE);
        presenter = new PayCostPresenter(this, lifecycle);
    }

    @Override
    public void initListener(View view) {
        initHeader();
        // The cache key is the string form of the current address. Room switching later uses the
        // room's redundancyInfo as the key.
        room = userCache.getRoom(userCache.getCurrentAddress().toString());
        showRoomInfo();
        viewHolder.setOnClickListener(R.id.paycost_room_switch, this);
        viewHolder.setOnClickListener(R.id.paycost_fee_wuye, this);
        viewHolder.setOnClickListener(R.id.paycost_record_btn, this);
    }

    private void initHeader() {
        HeaderLayout mHeaderLayout = (HeaderLayout) viewHolder.findView(R.id.title_bar);
        //设置标题和左上角的返回按钮
        mHeaderLayout.setTitle("缴费管理", R.mipmap.ic_back);
        //设置返回按钮的监听事件
        mHeaderLayout.setLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!interceptBack()) {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading in onResume refreshes the fee figure each time the screen comes back to the
        // front, for example after returning from the fee screen.
        refreshData();
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {

    }

    private void refreshData() {
        // The presenter is built on demand, so refreshData still works if it runs before initData
        // has created it.
        if (presenter == null) {
            initData();
        }
        if (room != null) {
            presenter.loadPayCostInfo(activity, room);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paycost_fee_wuye:
                if (room != null) {
                    Intent intent = new Intent(context, ContainerActivity.class);
                    intent.putExtra("fragment_flag", 1038);
                    intent.putExtra("intent_data", payCost);
                    // The fee screen receives the loaded fee data under "intent_data" and the
                    // current room under "intent_index".
                    intent.putExtra("intent_index", room);
                    startActivity(intent);
                } else {
                    ToastUtils.showShort(userCache.getString(R.string.room_exception));
                }
                break;
            case R.id.paycost_record_btn:
                // The jump to screen 1039 runs in the animation helper's callback, not straight
                // from the click.
                AnimationUtils2.animateClick(v, new AnimationUtils2.OnViewClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        jumpToContainer(1039);
                    }
                });
                break;
            case R.id.paycost_room_switch:
                // The dialog opens only when the cache has room addresses. The current room's
                // redundancyInfo is passed as the selection, or "" when no room is set.
                ArrayList<String> roomList = Utils.toList(userCache.getRoomAddresses());
                if (!roomList.isEmpty()) {
                    RoomDialog roomDialog = new RoomDialog(getActivity(), this);
                    roomDialog.setRooms(roomList, room != null ? room.redundancyInfo : "");
                    roomDialog.show();
                }
                break;
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Object data) {
        // The chosen entry's string form is used as the cache key for the new room. requestCode
        // and resultCode are not examined.
        String redundancyInfo = data.toString();
        room = userCache.getRoom(redundancyInfo);
        showRoomInfo();
        refreshData();
    }

    private void showRoomInfo() {
        if (room != null) {
            String redundancy = room.redundancyInfo;
            // The text before the first dash is the title, and the text after "title-" is the
            // address. For example, "Block1-Unit2-301" shows "Block1" and "Unit2-301". With no
            // dash, both views show the whole string.
            String roomTitle = redundancy.split("-")[0];
            viewHolder.setText(R.id.paycost_room_title, roomTitle);
            viewHolder.setText(R.id.paycost_room_address, redundancy.replace(roomTitle + "-", ""));
        }
    }

    @Override
    public void onPayCostLoaded(PayCostBean result) {
        payCost = result;
        // The fee value view is visible only when the load returned a non-null result, and it is
        // hidden on error.
        if (payCost != null) {
            viewHolder.setVisibility(R.id.paycost_fee_wuye_value, View.VISIBLE);
        } else {
            viewHolder.setVisibility(R.id.paycost_fee_wuye_value, View.GONE);
        }
    }

    @Override
    public void onPayCostError(String failMessage) {
        viewHolder.setVisibility(R.id.paycost_fee_wuye_value, View.GONE);
    }
}

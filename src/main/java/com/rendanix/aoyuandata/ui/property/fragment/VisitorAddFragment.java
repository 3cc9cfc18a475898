/*
 * Collects a visitor invitation (target address, visitor name and gender) and asks
 * InvitationCreatePresenter to generate it. The address starts as userCache's current address and
 * can be switched through a SpinnerPopup of room addresses. Gender starts as "男" and is changed
 * through GenderPopupWindow, whose choice arrives in onResult. On success, onVisitorLoaded opens
 * ContainerActivity with the returned visitor and closes this screen. Back presses first dismiss
 * whichever popup is open.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.property.VisitorBeanList;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.widget.popup.SpinnerPopup;
import com.rendanix.aoyuandata.pop.GenderPopupWindow;
import com.rendanix.aoyuandata.pop.ResultCallback;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.property.contract.VisitorContract;
import com.rendanix.aoyuandata.ui.property.presenter.InvitationCreatePresenter;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;

/**
 * Description:首页-物业-添加访客邀请
 */
public class VisitorAddFragment extends BaseFragment implements View.OnClickListener, SpinnerPopup.SelectCallback, ResultCallback, VisitorContract.VisitorListener {

    private TextView addressView;
    private GenderPopupWindow genderPopup;
    private SpinnerPopup addressPopup;
    private EditText nameInput;
    private EditText genderInput;
    private InvitationCreatePresenter settlementPresenter;

    public static VisitorAddFragment newInstance() {
        return new VisitorAddFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_visitor_add, null);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        LifecycleTransformer provider = bindLifecycle(FragmentEvent.PAUSE);
        // The presenter receives this fragment as its listener and a transformer built for
        // FragmentEvent.PAUSE; submitInvite is its only caller here.
        settlementPresenter = new InvitationCreatePresenter(this, provider);
    }

    @Override
    public void initListener(View containerView) {
        initTitleBar();
        addressView = viewHolder.find(R.id.visitor_add_address);
        // submitInvite later resolves the room from whatever text this view holds, so the default
        // address is used unless the popup changes it.
        addressView.setText(userCache.getCurrentAddress());
        addressView.setOnClickListener(this);
        nameInput = viewHolder.find(R.id.visitor_add_name_value);
        genderInput = viewHolder.find(R.id.visitor_gender_value);
        // A default gender means the form can be submitted without ever opening the gender popup.
        genderInput.setText("男");
        genderInput.setOnClickListener(this);
        viewHolder.find(R.id.visitor_add_commit_btn).setOnClickListener(this);
    }

    private void initTitleBar() {
        HeaderLayout headerLayout = viewHolder.find(R.id.title_bar);
        headerLayout.setTitle("访客邀请", R.mipmap.ic_back);
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open popups are dismissed first; the activity closes only when interceptBack
                // does not consume the press.
                if (interceptBack()) {

                } else {
                    if (activity != null)
                        activity.finish();
                }
            }
        });
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGrant) {

    }

    @Override
    public void onVisitorLoaded(VisitorBeanList.VisitorBean bean) {
        if (bean != null) {
            Intent intent = new Intent(context, ContainerActivity.class);
            // The flag 1026 and the returned bean under "intent_data" are passed to
            // ContainerActivity, and this activity then finishes so back does not return to the
            // filled form.
            intent.putExtra("fragment_flag", 1026);
            intent.putExtra("intent_data", bean);
            startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.visitor_add_address:
                ArrayList<String> villageNames = Utils.toList(userCache.getRoomAddresses());
                // With no room addresses the tap does nothing; otherwise the popup opens below the
                // title bar with the current address text passed as the selected value.
                if (!villageNames.isEmpty()) {
                    String value = ((TextView) v).getText().toString();
                    addressPopup = SpinnerPopup.create(activity).setBackgroundColor2(Color.parseColor("#ffffff"))
                            .setChildItems(value, villageNames).setCallback(id, this);
                    addressPopup.showAsDropDown(viewHolder.find(R.id.title_bar));
                }
                break;
            case R.id.visitor_gender_value:
                // A new popup is built on each tap and kept in genderPopup so interceptBack can
                // dismiss it.
                genderPopup = new GenderPopupWindow(activity, this);
                genderPopup.setAnimationStyle(R.style.PopupAnimation);
                genderPopup.showAtLocation(viewHolder.itemView, Gravity.BOTTOM, 0, 0);
                genderPopup.update();
                break;
            case R.id.visitor_add_commit_btn:
                submitInvite();
                break;
        }
    }

    private void submitInvite() {
        String name = nameInput.getText().toString();
        // Fields are checked name first, then gender; the first empty one shows a toast and stops
        // the submit.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort("请输入姓名");
            return;
        }
        String gender = genderInput.getText().toString();
        if (TextUtils.isEmpty(gender)) {
            ToastUtils.showShort("请选择性别");
            return;
        }

        String address = addressView.getText().toString();
        // The room is found by the address text currently shown, not by a stored id.
        RoomBean room = userCache.getRoom(address);

        settlementPresenter.generateInvitation(activity, room, gender, name);
    }


    @Override
    public void onResult(int requestCode, int index, Object data) {
        // 1000: gender selected in the popup
        if (requestCode == 1000) {
            // The popup's data is turned into text with String.valueOf and written into the gender
            // field, which submitInvite reads back.
            viewHolder.setText(R.id.visitor_gender_value, String.valueOf(data));
        }
    }

    @Override
    public void onItemSelected(int viewId, String selected) {
        // viewId is not checked, because the address popup is the only SpinnerPopup given this
        // callback.
        viewHolder.setText(R.id.visitor_add_address, selected);
    }

    @Override
    public boolean interceptBack() {
        // Dismisses the address popup first, else the gender popup, and reports the press as
        // consumed; only when neither is showing does the base class decide.
        if (addressPopup != null && addressPopup.isShowing()) {
            addressPopup.dismiss();
            return true;
        } else if (genderPopup != null && genderPopup.isShowing()) {
            genderPopup.dismiss();
            return true;
        } else {
            return super.interceptBack();
        }

    }
}

/*
 * Asks for a mobile number during third-party login and checks with the server whether it is
 * registered. newInstance stores the login list in the arguments. initListener reads that list,
 * picks the binding image from its first entry, and wires the input and next button only when the
 * list is not empty. The text watcher enables the button for any non-empty input, and a click
 * validates the number and sends the "exist" request. onRegisterCheck then forwards the list plus
 * the number to ContainerActivity under one of two fragment flags.
 */
package com.rendanix.aoyuandata.ui.personal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.usercenter.IsRegisterBean;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.validate.FormValidator;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.personal.contract.RegisterCheckContract;
import com.rendanix.aoyuandata.ui.personal.presenter.IsRegisterPresenter;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ConfirmMobileFragment extends BaseFragment implements View.OnClickListener, RegisterCheckContract.RegisterCheckView {

    private Button nextButton;
    private EditText mobileInput;
    private String mobileText;
    /**
     * Login values passed in by newInstance. The first entry selects the image, and the whole list
     * is forwarded with the mobile number added at the end.
     */
    private ArrayList<String> thirdLoginList;

    public static ConfirmMobileFragment newInstance(ArrayList<String> list) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list", list);

        ConfirmMobileFragment fragment = new ConfirmMobileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private IsRegisterPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_mobile, null);

        return view;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        presenter = new IsRegisterPresenter(this);
    }

    @Override
    public void initListener(View view) {
        initHeader(view);
        thirdLoginList = getArguments().getStringArrayList("list");
        // An empty list leaves mobileInput and nextButton unset, so no input is watched and no
        // click is handled. Only the first entries "6" and "8" change the image; any other value
        // keeps the layout's default.
        if (thirdLoginList.size() != 0){
            if ("6".equals(thirdLoginList.get(0))) {
                viewHolder.setImageResource(R.id.image_third_login, R.mipmap.ic_login_bindings_qq);
            } else if ("8".equals(thirdLoginList.get(0))) {
                viewHolder.setImageResource(R.id.image_third_login, R.mipmap.ic_login_bindings_wechat);
            }

            mobileInput = (EditText) viewHolder.findView(R.id.et_confirm_phone);

            nextButton = (Button) viewHolder.findView(R.id.btn_next);
            nextButton.setOnClickListener(this);
            mobileInput.addTextChangedListener(mobileWatcher);
        }
    }

    private void initHeader(View view) {
        HeaderLayout headerLayout = (HeaderLayout) view.findViewById(R.id.title_bar);
        headerLayout.setTitle("验证手机号", R.mipmap.ic_titlebar_back);
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGranted) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The input is trimmed before FormValidator.isMobile checks it. A failing number
                // shows a toast and no request is sent.
                String phone = mobileInput.getText().toString().trim();
                if (!FormValidator.isMobile(phone)) {
                    ToastUtils.showShort(getResources().getString(R.string.is_mobile));
                    return;
                } else {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("mobile", phone);
                    presenter.loadRegisterStatus(context, "exist", jsonObject);
                }
                break;
            default:
                break;
        }
    }


    TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // mobileText keeps the last trimmed input. onRegisterCheck appends this value, not the
            // string that was sent in the request.
            mobileText = mobileInput.getText().toString().trim();
            // Empty input disables the button and shows the forbidden background. Any non-empty
            // text enables it again, even before it is a valid number, because validation happens
            // only on click.
            if (TextUtils.isEmpty(mobileText)) {
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(R.drawable.btn_forbidden_shape);

            } else {
                nextButton.setClickable(true);
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.selector_btn_login);
            }
        }
    };

    /**
     * A null bean is ignored. The forwarded list is a copy, so thirdLoginList keeps its original
     * entries across repeated checks; for example, a two-entry list becomes a three-entry "third"
     * extra. isExist 0 and 1 open different fragment flags, and any other value opens nothing.
     */
    @Override
    public void onRegisterCheck(IsRegisterBean bean) {
        if (bean != null) {
            ArrayList<String> third = new ArrayList<String>(thirdLoginList);
            third.add(mobileText);
            if (bean.isExist == 0) {
                Intent intent = new Intent(activity, ContainerActivity.class);
                intent.putExtra("fragment_flag", 1020);
                intent.putStringArrayListExtra("third", third);
                startActivity(intent);
            } else if (bean.isExist == 1) {
                Intent intent = new Intent(activity, ContainerActivity.class);
                intent.putExtra("fragment_flag", 1019);
                intent.putStringArrayListExtra("third", third);
                startActivity(intent);
            }
        }
    }

    /**
     * Shows the API error text only when it has one; an empty message gives no toast.
     */
    @Override
    public void onError(ApiError.ApiException e) {
        if (!TextUtils.isEmpty(e.getMessage())) {
            ToastUtils.showShort(e.getMessage());
        }
    }
}

/*
 * Shows the outcome of a house verification from a list of strings passed in the arguments. The
 * list holds an ID number and a mobile number, both masked, then a status code and, for one
 * status, a house count. initListener binds the views and fills the two masked fields. It then
 * switches on the status code to choose the toast, image, text and button action. On success the
 * button opens HouseManageActivity and finishes the host; on failure, and for the title back
 * button, it only finishes the host.
 */
package com.rendanix.aoyuandata.ui.personal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.personal.activity.HouseManageActivity;

import java.util.ArrayList;

/**
 * desc   :房屋认证结果
 */
public class HouseConfirmFragment extends BaseFragment {

    private TextView tvCredit;//身份证信息
    private TextView tvMobile;//手机号
    private TextView tvResult;//结果
    private Button btnConfirm;//按钮
    private ImageView imgResult;

    private Intent intent;

    private LinearLayout layoutIdNumber;//身份证整个布局

    public static HouseConfirmFragment newInstance(ArrayList<String> arrayList) {
        Bundle args = new Bundle();
        // Read back in initListener. Expected order: ID number, mobile, status code, house count.
        args.putStringArrayList("intent_data", arrayList);//传过来的   判断什么情况下身份证返回正确还是错误。
        HouseConfirmFragment fragment = new HouseConfirmFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_house_confirm_result, null);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener(View view) {
//        初始化控件
        ArrayList<String> strings = getArguments().getStringArrayList("intent_data");
        initTitleBar(view);
        tvCredit = (TextView) view.findViewById(R.id.tv_credit_numebr_confirmed);
        tvMobile = (TextView) view.findViewById(R.id.tv_owner_mobile_confirmed);

        tvResult = (TextView) view.findViewById(R.id.tv_confirm_house_result);

        btnConfirm = (Button) view.findViewById(R.id.btn_confirm_result);
        imgResult = (ImageView) view.findViewById(R.id.image_confirm_result);
        layoutIdNumber = (LinearLayout) view.findViewById(R.id.layout_id_number);

//        赋值
        tvCredit.setText(maskIdNumber(strings.get(0)));//身份证
        // The mobile number gets the same keep-three-at-each-end masking as the ID number.
        tvMobile.setText(maskIdNumber(strings.get(1)));//手机号
        // The list needs at least three entries, or get throws IndexOutOfBoundsException. A null
        // code makes the string switch throw NullPointerException.
        String s = strings.get(2);
        // Status "0" reports the count from index 3. "2" succeeds without a count and hides the ID
        // row. "1", "3" and any other code show the failure state.
        switch (s) {
            case "0"://成功
                ToastUtils.showShort("验证成功");
                // Only this branch reads index 3, so a list with status "0" needs four entries.
                // For example, a count of "2" produces a second line saying the user has 2 houses.
                tvResult.setText("您提交的房屋验证成功\n您有" + strings.get(3) + "套房屋");//成功
                imgResult.setImageResource(R.mipmap.ic_house_successful_validation);
                btnConfirm.setText("返回我的房屋");
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(context, HouseManageActivity.class));
                        activity.finish();
                    }
                });
                break;
            case "1":
            case "3":
                showFailedState();
                break;
            case "2"://认证成功
                ToastUtils.showShort("验证成功");
                tvResult.setText("您提交的房屋验证成功");//成功
                // INVISIBLE keeps the row's space in the layout, so the elements below it do not
                // shift up.
                layoutIdNumber.setVisibility(View.INVISIBLE);//设置不可见
                imgResult.setImageResource(R.mipmap.ic_house_successful_validation);
                btnConfirm.setText("返回我的房屋");
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(context, HouseManageActivity.class);
                        // The 2001 extra is sent only on this path; status "0" opens
                        // HouseManageActivity without it.
                        intent.putExtra("intent_index", 2001);
                        startActivity(intent);
                        activity.finish();
                    }
                });
                break;
            default:
                showFailedState();
                break;
        }
    }


    /**
     * 显示失败的状态
     */
    private void showFailedState() {
        ToastUtils.showShort("验证失败");
        imgResult.setImageResource(R.mipmap.ic_house_authentication_failed);
        tvResult.setText("您提交的房屋验证失败");
        btnConfirm.setText("重新验证");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * 初始化标题
     */
    private void initTitleBar(View view) {
        HeaderLayout headerLayout = (HeaderLayout) view.findViewById(R.id.title_bar);
        headerLayout.setTitle("房屋验证", R.mipmap.ic_titlebar_back);
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGrant) {

    }

    /**
     * Keeps the first three and last three characters and replaces each character between them
     * with an asterisk. Strings shorter than six come back unchanged. For example, "ABCDEFGHIJ"
     * has a four-character middle and becomes "ABC****HIJ", while six characters leave an empty
     * middle and the input unchanged. A null argument throws at the length call.
     */
    private String maskIdNumber(String ID) {
        if (ID.length() >= 6) {
            // Only the length of this middle part is used, to count the asterisks.
            String blank = (String) ID.subSequence(3, ID.length() - 3);
            String head = (String) ID.subSequence(0, 3);
            String tail = (String) ID.subSequence(ID.length() - 3, ID.length());
            for (int i = 0; i < blank.length(); i++) {
                head = head + "*";
            }
            ID = head + tail;
        }
        return ID;
    }
}

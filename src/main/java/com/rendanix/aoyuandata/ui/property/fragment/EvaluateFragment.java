/*
 * Lets the user write a short praise or suggestion about one staff member and submit it.
 * newInstance packs a mode flag and an optional staff record into the arguments, and initView
 * reads them. initHeader and initViews then use these values to choose the title and texts and to
 * show the staff member's photo and name. The header's right button builds a JSON body and hands
 * it to the presenter, which reports back through onSubmitSuccess, which closes the screen, or
 * onSubmitFailed, which only shows a toast.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.property.StaffListBean;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.property.contract.ActionContract;
import com.rendanix.aoyuandata.ui.property.presenter.CommentPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

/**
 * 服务点评
 */
public class EvaluateFragment extends BaseFragment implements ActionContract.ActionListener {

    private HeaderLayout headerLayout;
    private EditText contentInput;
    private TextView countView;
    private TextView describeView;
    /**
     * Mode switch: 1 selects the praise texts and commentType 1, and any other value selects the
     * suggestion texts and commentType 2.
     */
    private int flag = 0;
    private CommentPresenter presenter;
    /**
     * May be null: every use checks it, and the submission then goes out without an employeeId.
     */
    private StaffListBean.DataBean staff;

    public static EvaluateFragment newInstance(int flag, StaffListBean.DataBean staffBean) {
        Bundle args = new Bundle();
        args.putInt("FLAG", flag);
        args.putSerializable("intent_data", staffBean);
        EvaluateFragment instance = new EvaluateFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_evaluate_staff, null);
    }

    @Override
    public void initView() {
        // Must run before initListener, because initHeader and initViews read flag and staff.
        flag = getArguments().getInt("FLAG");
        staff = (StaffListBean.DataBean) getArguments().getSerializable("intent_data");
    }

    private void initHeader() {
        headerLayout = (HeaderLayout) viewHolder.getView(R.id.title_bar);
        String title = flag == 1 ? "\u70b9\u8d5e" : "\u5efa\u8bae";
        headerLayout.setTitle(title, R.mipmap.ic_back, "\u786e\u5b9a");
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        headerLayout.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEvaluation();
            }
        });
    }

    private void submitEvaluation() {
        // Leading and trailing whitespace is trimmed before the text goes into commentDetail.
        final String detail = contentInput.getText().toString().trim();

        JsonObject param = new JsonObject();
        param.addProperty("commentDetail", detail);
        param.addProperty("commentType", flag == 1 ? 1 : 2);
        // employeeId is added only when a staff record with a non-empty id was passed in.
        if (staff != null && !TextUtils.isEmpty(staff.employeeId)) {
            param.addProperty("employeeId", staff.employeeId);
        }
        presenter.submitComment(activity, param);
    }

    @Override
    public void initData() {
        // The transformer is built for the fragment's PAUSE event and given to the presenter
        // together with this fragment as its listener.
        LifecycleTransformer lifecycleProvider = bindLifecycle(com.trello.rxlifecycle.android.FragmentEvent.PAUSE);
        presenter = new CommentPresenter(this, lifecycleProvider);
    }

    @Override
    public void initListener(View rootView) {
        initHeader();
        initViews();
    }

    private void initViews() {
        SimpleDraweeView headView = (SimpleDraweeView) viewHolder.getView(R.id.head_view);
        if (staff != null && staff.headPortrait != null) {
            ImageLoader.loadThumbnail(headView, staff.headPortrait);
        }
        if (staff != null && staff.employeeName != null) {
            viewHolder.setText(R.id.tv_name, staff.employeeName);
        }

        describeView = (TextView) viewHolder.getView(R.id.tv_describe);
        contentInput = (EditText) viewHolder.getView(R.id.evaluate_content);
        countView = (TextView) viewHolder.getView(R.id.tv_evaluate_count);
        // Captured before any edit so the counter can go back to its layout colours after it has
        // turned red.
        final ColorStateList defaultCountColors = countView.getTextColors();
        describeView.setText(flag == 1 ? "\u8c22\u8c22\u60a8\u4e3a\u4ed6\u70b9\u8d5e" : "\u975e\u5e38\u62b1\u6b49\uff0c\u670d\u52a1\u8ba9\u60a8\u4e0d\u6ee1\u610f");
        contentInput.setHint(flag == 1 ? "\u8bf4\u8bf4\u600e\u4e48\u8868\u626c\u4ed6\u5427..." : "\u8bf4\u8bf4\u60a8\u7684\u5efa\u8bae\u5427...");
        contentInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recounts the characters after every edit: 150 shows 150/200 in the default
                // colour, and exactly 200 turns the counter red.
                int count = contentInput.getText().toString().length();
                viewHolder.setText(R.id.tv_evaluate_count, count + "/200");
                if (count == 200) {
                    countView.setTextColor(Color.RED);
                } else {
                    countView.setTextColor(defaultCountColors);
                }
            }
        });
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {

    }

    @Override
    public void onSubmitSuccess() {
        // On success the screen closes right after the toast; on failure it stays open so the text
        // can be submitted again.
        ToastUtils.showShort("\u8c22\u8c22\u8bc4\u4ef7");
        activity.finish();
    }

    @Override
    public void onSubmitFailed() {
        ToastUtils.showShort("\u63d0\u4ea4\u5931\u8d25");
    }
}

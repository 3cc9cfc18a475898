/*
 * Collects feedback on a shop through two dependent spinners and a text box, then posts it.
 * initData asks for the top-level dictionary rows under a fixed prefix. Each choice in the first
 * spinner clears the second and requests that row's children. Submitting sends the shop id, the
 * chosen child's zdId and the trimmed text. childPosition and childLoading keep at most one child
 * request in flight and make sure the children shown belong to the current first-spinner choice.
 */
package com.rendanix.aoyuandata.ui.business.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.business.ShopDetailsBean;
import com.rendanix.aoyuandata.bean.property.DataDictionaryBean;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.business.request.DictionaryContract;
import com.rendanix.aoyuandata.ui.business.request.DictionaryPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback about a shop (intent_data = its ShopDetailsBean): a category from the dictionary, then
 * one of its sub-categories, and the text.
 */
public class UserFeedbackActivity extends BaseActivity implements View.OnClickListener, DictionaryContract.View2 {
    private ShopDetailsBean shop;
    private DictionaryPresenter presenter;
    private Spinner typeSpinner, subTypeSpinner;
    /**
     * Both start empty, so the size check in onClick holds before any reply has arrived.
     */
    private DataDictionaryBean types = new DataDictionaryBean(), subTypes = new DataDictionaryBean();
    private EditText contentInput;
    /**
     * Index of the parent row whose children were last requested; it stays -1 until the first
     * request.
     */
    private int childPosition = -1;
    /**
     * True while a child request is in flight. Selections made meanwhile are not sent at once but
     * are picked up when the reply arrives.
     */
    private boolean childLoading;

    @Override
    public void initBundle() {
        shop = (ShopDetailsBean) getIntent().getSerializableExtra("intent_data");
        presenter = new DictionaryPresenter(this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_user_feedback);
        typeSpinner = (Spinner) findViewById(R.id.spinner_type);
        subTypeSpinner = (Spinner) findViewById(R.id.spinner_subtype);
        contentInput = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {
    }

    @Override
    public void initData() {
        header.setTitle("意见反馈", R.mipmap.ic_titlebar_back, "");
        viewHolder.setText(R.id.tv_shop_name, shop.name);
        JsonObject object = new JsonObject();
        object.addProperty("pbm", "SHOP_FEEDBACK_");
        presenter.loadDictionaries(this, object);
    }

    private void bind(Spinner spinner, DataDictionaryBean rows) {
        List<String> names = new ArrayList<>();
        // Spinner entries are the rows' names in row order, so a spinner position is also an index
        // into the same bean.
        for (DataDictionaryBean.DataBean row : rows) names.add(row.name);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
    }

    @Override
    public void onDictionaryLoaded(DataDictionaryBean bean) {
        // A null reply is treated as an empty list, so the listener's types.get only sees rows
        // that were bound.
        types = bean == null ? new DataDictionaryBean() : bean;
        bind(typeSpinner, types);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The old children are cleared first, so a sub-type of the previous category can't
                // be submitted under the new one.
                subTypes = new DataDictionaryBean();
                bind(subTypeSpinner, subTypes);
                // While a request is pending, no second one is started; reloadIfSelectionChanged
                // compares the newest selection when the reply returns.
                if (childLoading) return;
                loadChildren(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void loadChildren(int position) {
        childPosition = position;
        childLoading = true;
        JsonObject object = new JsonObject();
        object.addProperty("parentId", types.get(position).zdId);
        presenter.loadChildDictionaries(UserFeedbackActivity.this, object);
    }

    /**
     * Starts a new request and returns true when the current selection differs from the one last
     * requested, so the caller drops the reply it holds. For example, if the user picks row 0 and
     * then row 2 before the reply, the row-0 children are discarded and row 2 is requested. A
     * position of -1 (nothing selected) never triggers a reload.
     */
    private boolean reloadIfSelectionChanged() {
        int selected = typeSpinner.getSelectedItemPosition();
        if (selected < 0 || selected == childPosition) return false;
        loadChildren(selected);
        return true;
    }

    @Override
    public void onChildDictionaryLoaded(DataDictionaryBean bean) {
        childLoading = false;
        // A reply for a category that is no longer selected is not shown.
        if (reloadIfSelectionChanged()) return;
        subTypes = bean == null ? new DataDictionaryBean() : bean;
        bind(subTypeSpinner, subTypes);
    }

    @Override
    public void onDictionaryError() {
    }

    @Override
    public void onChildDictionaryError() {
        childLoading = false;
        // After a failure the latest selection is still requested if it changed; otherwise the
        // sub-type spinner stays empty.
        reloadIfSelectionChanged();
    }

    @Override
    public void onClick(View v) {
        String content = contentInput.getText().toString().trim();
        int position = subTypeSpinner.getSelectedItemPosition();
        // The position must fall inside subTypes, which is empty after a category change or a
        // failed child load.
        if (content.isEmpty() || position < 0 || position >= subTypes.size()) {
            ToastUtils.showShort("请选择类型并填写反馈内容");
            return;
        }
        JsonObject object = new JsonObject();
        object.addProperty("shopId", shop.id);
        object.addProperty("dictionaryId", subTypes.get(position).zdId);
        object.addProperty("content", content);
        presenter.submitFeedback(this, object);
    }

    @Override
    public void onFeedbackSubmitted() {
        ToastUtils.showShort("反馈已提交");
        finish();
    }

    @Override
    public void onFeedbackError() {
        ToastUtils.showShort("提交失败");
    }
}

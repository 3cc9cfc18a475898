/*
 * Shows the stored search history as a tag cloud, newest first, and starts SearchActivity for a
 * word typed and submitted with Enter or for a tapped tag. The history lives in Prefs under
 * "search_history" as a JSON array of {"historyjson": word} objects. Both this screen and
 * SearchActivity write it with the same move-to-end rule. The tags are rebuilt from Prefs on every
 * onResume, so words saved on the results screen show up on return. The clean button empties the
 * stored history and hides the history panel.
 */
package com.rendanix.aoyuandata.ui.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.list.AdapterViewHolder;
import com.rendanix.aoyuandata.adapter.list.BaseGridAdapter;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.common.json.JsonUtils;
import com.rendanix.aoyuandata.common.util.Prefs;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.fyales.tagcloud.library.TagCloudLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class SearchHistoryActivity extends BaseActivity implements View.OnClickListener {
    private ImageView cleanView;
    private RelativeLayout historyLayout;
    private TextView backView;
    private TagCloudLayout tagLayout;
    private BaseGridAdapter<String> tagAdapter;
    private EditText searchInput;

    @Override
    public void initView() {
        setContentView(R.layout.activity_searchhistory);
    }

    /**
     * Rebuilds the tag cloud from Prefs; the adapter and the layout's child views are both cleared
     * so that repeated onResume calls do not duplicate tags.
     */
    private void loadHistory() {
        String history = Prefs.getString("search_history");
        tagAdapter.clear();//每次加数据的时候清空一下
        tagLayout.removeAllViews();
        if (!history.equals("")) {
            JsonArray jsonArray = JsonUtils.parseJsonArray(history);
            // Walks the array backwards because saves append, so the newest word becomes the first
            // tag.
            for (int i = jsonArray.size() - 1; i >= 0; i--) {//倒序 新的显示在前面
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                String text = jsonObject.get("historyjson").getAsString();
                tagAdapter.add(text);
            }
        }
        updateEmptyState();
    }

    /**
     * Hides the whole history panel when there are no tags, and removes any tag views left in the
     * layout.
     */
    private void updateEmptyState() {
        if (tagAdapter.getCount() > 0) historyLayout.setVisibility(View.VISIBLE);
        else {
            tagLayout.removeAllViews();//清除标签
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same move-to-end save as SearchActivity, writing the same key and field name, so both
     * screens read one shared list.
     */
    private void saveSearchHistory(String str) {
        String array = Prefs.getString("search_history");// 获取搜索历史
        JsonArray jsonArray;
        if (array != null && !array.equals("")) {
            jsonArray = JsonUtils.parseJsonArray(array);// 原来搜索历史
        } else {
            jsonArray = new JsonArray();
        }

        int index = -1;
        for (int j = 0; j < jsonArray.size(); j++) {// 获取该词是否出现过
            JsonObject jsonObject = jsonArray.get(j).getAsJsonObject();
            String history = jsonObject.get("historyjson").getAsString();
            if (history.equals(str)) {
                index = j;
            }
        }
        if (index != -1) {
            jsonArray.remove(index); //移除该词
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("historyjson", str);
        jsonArray.add(jsonObject);//新添一条记录
        Prefs.putString("search_history", jsonArray.toString());
    }

    public void initListeners() {
        cleanView.setOnClickListener(this);
        // searchInput is bound here, so initListeners must run before the delayed focus runnable
        // in initData touches it.
        searchInput = (EditText) findViewById(R.id.tv_search);
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    String text = searchInput.getText().toString();
                    if (text != null && !text.equals("")) {
                        saveSearchHistory(text);
                        Intent intent = new Intent(SearchHistoryActivity.this, SearchActivity.class);
                        intent.putExtra("search_text", text);
                        startActivity(intent);
                        // The input is cleared after launching the search, so coming back shows an
                        // empty field.
                        searchInput.setText("");
                    } else {
                        ToastUtils.showShort("输入不能为空");
                    }
                    return true;
                }
                return false;
            }
        });
        backView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        tagLayout = (TagCloudLayout) findViewById(R.id.tag_layout);
        cleanView = (ImageView) findViewById(R.id.im_clean);
        backView = (TextView) findViewById(R.id.tv_back);
        historyLayout = (RelativeLayout) findViewById(R.id.rl_history);
        initTagAdapter();
        initListeners();
        // Focus and the keyboard are requested after 100 ms rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocus();//edittext一进来就获得焦点
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up words saved while SearchActivity was open.
        loadHistory();//每次进来都更新标签数据
    }

    private void initTagAdapter() {
        tagAdapter = new BaseGridAdapter<String>(this, R.layout.item_tagcearch) {

            @Override
            protected void convert(final AdapterViewHolder holder, final String item) {
                holder.setText(R.id.tv_tag, item);
                holder.setOnClickListener(R.id.tv_tag, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saving the tapped word again moves it to the end of the stored array,
                        // which makes it the first tag next time.
                        saveSearchHistory(item);
                        Intent intent = new Intent(SearchHistoryActivity.this, SearchActivity.class);
                        intent.putExtra("search_text", item);
                        startActivity(intent);
                    }
                });

            }
        };
        tagLayout.setAdapter(tagAdapter);
    }

    @Override
    public void initBundle() {

    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.im_clean:
                tagAdapter.clear();
                // Stores an empty JSON array rather than an empty string; loadHistory parses it
                // into zero tags.
                Prefs.putString("search_history", new JsonArray().toString());
                updateEmptyState();
                break;


        }
    }
}

/*
 * Runs a keyword search over goods and shops and shows each result set in its own paged list, with
 * radio buttons choosing which list is visible. The keyword comes from the "search_text" extra or
 * from pressing Enter in the input. Either way, search() resets both page counters, clears both
 * lists and asks SearchPresenter for page 1 of each. Results and errors come back separately
 * through the SearchView callbacks, which append rows and keep the page counters in step. The
 * adapters' load-more event moves each list to its next page. Submitted words are stored as a JSON
 * array in Prefs under "search_history", in the same format SearchHistoryActivity reads.
 */
package com.rendanix.aoyuandata.ui.home.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.DividerItemDecoration;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.home.SearchCommodityBean;
import com.rendanix.aoyuandata.bean.home.SearchShopBean;
import com.rendanix.aoyuandata.common.json.JsonUtils;
import com.rendanix.aoyuandata.common.util.EmptyView;
import com.rendanix.aoyuandata.common.util.Prefs;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.business.activity.SpecialGoodsDetailsActivity;
import com.rendanix.aoyuandata.ui.home.presenter.SearchContract;
import com.rendanix.aoyuandata.ui.home.presenter.SearchPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, RefreshLoadView.RefreshListener, SearchContract.SearchView {
    private TextView backView;
    private RadioButton commodityRadio, shopRadio;
    /**
     * Last submitted keyword; the load-more requests in initAdapters reuse it for every later
     * page.
     */
    private String keyword;
    private boolean commodityLoadable = true, shopLoadable = true;
    /**
     * Page counters are 1-based and name the newest page requested; the result callbacks overwrite
     * them with the server's pageNo.
     */
    private int shopPage = 1;
    private Integer commodityPage = 1, pageSize = 10;
    private SearchPresenter presenter;
    private RadioGroup typeGroup;
    private EditText searchInput;
    /**
     * The adapters are built around these same list objects, so the code clears and fills them in
     * place and then notifies the adapter, and never reassigns them.
     */
    private List<SearchCommodityBean.ResultBean> commodities;
    private List<SearchShopBean.ResultBean> shops;
    private RecyclerView commodityList, shopList;
    private HeaderFooterAdapter commodityAdapter, shopAdapter;

    @Override
    public void initView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    public void initData() {
        // The lists must exist before initAdapters, which passes them to the adapters.
        commodities = new ArrayList<>();
        shops = new ArrayList<>();
        searchInput = (EditText) findViewById(R.id.tv_search);
        commodityList = (RecyclerView) findViewById(R.id.rv_commodity);
        shopList = (RecyclerView) findViewById(R.id.rv_shop);
        typeGroup = (RadioGroup) findViewById(R.id.rg_type);
        shopRadio = (RadioButton) findViewById(R.id.rb_shop);
        commodityRadio = (RadioButton) findViewById(R.id.rb_commodity);
        backView = (TextView) findViewById(R.id.tv_back);
        initListeners();
        initAdapters();
        keyword = getIntent().getStringExtra("search_text");
        searchInput.setText(keyword);
        // Puts the cursor after the prefilled text; keyword.length() needs the caller to supply
        // the "search_text" extra.
        searchInput.setSelection(keyword.length());
        search(keyword);
    }

    private void initListeners() {
        commodityList.setLayoutManager(new LinearLayoutManager(this));
        commodityList.setHasFixedSize(true);
        commodityList.setItemAnimator(null);
        commodityList.addItemDecoration(new
                DividerItemDecoration(this, R.drawable.divider));
        shopList.setLayoutManager(new LinearLayoutManager(this));
        shopList.setHasFixedSize(true);
        shopList.setItemAnimator(null);
        shopList.addItemDecoration(new
                DividerItemDecoration(this, R.drawable.divider));
        backView.setOnClickListener(this);
        typeGroup.setOnCheckedChangeListener(this);
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Filtering on ACTION_DOWN makes one Enter press run a single search, not one for
                // the down event and one for the up.
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    keyword = searchInput.getText().toString();
                    if (keyword != null && !keyword.equals("")) {
                        saveSearchHistory(keyword);
                        search(keyword);
                    }else {
                        ToastUtils.showShort("输入不能为空");
                    }
                    // Returning true consumes the Enter key, so the EditText never receives it.
                    return true;
                }

                return false;
            }
        });

    }

    // FIXME: 这两个适配器有好多重复的代码
    private void initAdapters() {
        commodityAdapter = new HeaderFooterAdapter(this, commodities, R.layout.item_search_commodity);
        commodityAdapter.setItemEventListener(new ItemEventListener() {
            @Override
            public void onItemBound(ViewHolder holder, int position) {
                // imgUrl holds comma-separated addresses, and the row shows only the first.
                String[] imgUrl = commodities.get(position).imgUrl.split(",");
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) holder.getView(R.id.im_commodity);
                simpleDraweeView.setImageURI(imgUrl[0]);
                holder.setText(R.id.tv_commodityname, commodities.get(position).name);
                holder.setText(R.id.tv_shop_name, commodities.get(position).shopName + " · " + commodities.get(position).sellingPoint);
                // For a promotion, tv_price shows the promotion price and tv_price1 the
                // struck-through original, e.g. promotionPrice 8.5 and price 10 give "8.50" and
                // "￥10.00". The strike flag is never cleared on a reused row, but tv_price1 is
                // hidden in the else branch.
                if (commodities.get(position).promotionPrice > 0) {
                    holder.setVisibility(R.id.tv_price1,View.VISIBLE);
                    holder.setText(R.id.tv_price, "" + String.format("%.2f", commodities.get(position).promotionPrice));
                    holder.setText(R.id.tv_price1, "￥" + String.format("%.2f", commodities.get(position).price));
                    ((TextView) holder.getView(R.id.tv_price1)).getPaint().setAntiAlias(true);//抗锯齿
                    ((TextView) holder.getView(R.id.tv_price1)).getPaint().setFlags(((TextView) holder.getView(R.id.tv_price1)).getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.setVisibility(R.id.tv_price1, View.GONE);
                    holder.setText(R.id.tv_price, String.format("%.2f", commodities.get(position).price));
                }
            }

            @Override
            public void onItemEvent(int event, int position, View target, Object data) {
                // event 2 opens the item, event 1 asks for the next page
                if (event == 2) {
                    Intent intent = new Intent(SearchActivity.this, SpecialGoodsDetailsActivity.class);
                    // The details screen receives the goods id under "intent_data".
                    intent.putExtra("intent_data", commodities.get(position).id);
                    startActivity(intent);
                }
                if (event == 1) {
                    // A page shorter than pageSize is taken as the last one. With page 2 and
                    // pageSize 10, 17 items stop paging and 20 items request page 3. The
                    // pre-increment makes commodityPage name the page in flight, and
                    // onCommodityError steps it back.
                    if (commodities.size() < commodityPage * pageSize) return;
                    // Pre-incrementing before the call means a result or an error later sees the
                    // page that was asked for.
                    presenter.searchGoods(SearchActivity.this, keyword, ++commodityPage, pageSize);
                }
            }
        }, true, true, false);
        commodityList.setAdapter(commodityAdapter);

        shopAdapter = new HeaderFooterAdapter(this, shops, R.layout.item_search_shoplist);
        shopAdapter.setItemEventListener(new ItemEventListener() {
            @Override
            public void onItemBound(ViewHolder holder, int position) {
                holder.setText(R.id.tv_foolr, shops.get(position).floorName);
                holder.setText(R.id.tv_core, shops.get(position).sellingPoint);
                holder.setText(R.id.tv_price, shops.get(position).perConsumption);
                holder.setText(R.id.tv_count, "" + shops.get(position).pageViews);
                holder.setText(R.id.tv_shopname, shops.get(position).name);
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) holder.getView(R.id.im_shopicon);
                simpleDraweeView.setImageURI(Uri.parse(shops.get(position).logoUrl));
            }

            @Override
            public void onItemEvent(int event, int position, View target, Object data) {
                // event 2 opens the shop, event 1 asks for the next page
                if (event == 2) {
                    // The shop is opened in ContainerActivity, chosen by the "fragment_flag"
                    // value.
                    Intent intent = new Intent(context, ContainerActivity.class);
                    intent.putExtra("fragment_flag", 1005);
                    // The shop id arrives as a string and must parse as an int, or parseInt throws
                    // NumberFormatException.
                    intent.putExtra("intent_data", Integer.parseInt(shops.get(position).id));
                    startActivity(intent);
                }
                if (event == 1) {
                    // Same last-page rule as the goods list: fewer rows than shopPage * pageSize
                    // means no further page is requested.
                    if (shops.size() < shopPage * pageSize) return;
                    presenter.searchShops(SearchActivity.this, keyword, ++shopPage, pageSize);
                }
            }
        }, true, true, false);
        shopList.setAdapter(shopAdapter);
    }


    /**
     * Moves str to the end of the stored history, adding it if it is new, so the array stays free
     * of duplicates and its newest entry is last. For example, saving "a" into ["a","b","c"] gives
     * ["b","c","a"].
     */
    private void saveSearchHistory(String str) {
        String array = Prefs.getString("search_history");// 获取搜索历史
        JsonArray jsonArray;
        if (array != null && !array.equals("")) {
            jsonArray = JsonUtils.parseJsonArray(array);// 原来搜索历史
        } else {
            jsonArray = new JsonArray();
        }
        // The loop keeps the last match. Since every save removes the word first, at most one
        // match exists.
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

        // Each entry is an object with a single "historyjson" field; SearchHistoryActivity reads
        // the same field name.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("historyjson", str);
        jsonArray.add(jsonObject);//新添一条记录
        Prefs.putString("search_history", jsonArray.toString());
    }

    /**
     * Clears both lists and requests page 1 of shops and goods together. Each result arrives on
     * its own through onShopResult or onCommodityResult.
     */
    private void search(String keyword) {
        // a new keyword starts again from the first page
        shopPage = 1;
        commodityPage = 1;
        shops.clear();
        commodities.clear();
        // Notifying before the requests clears the old rows from the screen while the new ones are
        // loading.
        commodityAdapter.notifyDataSetChanged();
        shopAdapter.notifyDataSetChanged();
        presenter.searchShops(this, keyword, shopPage, pageSize);
        presenter.searchGoods(this, keyword, commodityPage, pageSize);
    }

    @Override
    public void initBundle() {
        // Creates the presenter that search() and the paging handlers call, and passes it the
        // PAUSE lifecycle binding.
        presenter = new SearchPresenter(this, bindLifecycle(ActivityEvent.PAUSE));
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {

    }

    private void searchByType() {
        String text = searchInput.getText().toString();
        // Asks again for the current page, not the next one, of whichever tab is checked, and uses
        // the text now in the input rather than the stored keyword.
        if (shopRadio.isChecked())
            presenter.searchShops(this, text, shopPage, pageSize);
        else presenter.searchGoods(this, text, commodityPage, pageSize);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Switching tabs only swaps which list is visible; both lists keep their loaded data and
        // no request is made.
        switch (i) {
            case R.id.rb_shop:
                commodityList.setVisibility(View.GONE);
                shopList.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_commodity:
                commodityList.setVisibility(View.VISIBLE);
                shopList.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Reloads the checked tab's current page through searchByType.
        searchByType();
    }

    @Override
    public void onShopResult(SearchShopBean shopBean) {
        shopAdapter.clearEmptyView();
        // A page-1 result replaces the list instead of appending to it, so a second page-1
        // response cannot double the rows.
        if (shopPage == 1) shops.clear();
        // Taking pageNo from the response keeps the counter on the page that actually arrived.
        shopPage = shopBean.pageNo;
        shops.addAll(shopBean.result);
        shopAdapter.notifyDataSetChanged();
        // The empty view appears only when nothing at all is loaded, not when a later page comes
        // back empty.
        if (shops.size() == 0) {
            EmptyView shopEmpty = new EmptyView(this);
            shopEmpty.setMessage(getResources().getString(R.string.empty_text));
            shopAdapter.setEmptyView(shopEmpty.getView());
        }
    }

    @Override
    public void onCommodityResult(SearchCommodityBean commodityBean) {
        commodityAdapter.clearEmptyView();
        // Same replace-on-page-1 rule as onShopResult, applied to goods.
        if (commodityPage == 1) commodities.clear();
        commodityPage = commodityBean.pageNo;
        commodities.addAll(commodityBean.result);
        commodityAdapter.notifyDataSetChanged();
        if (commodities.size() == 0) {
            EmptyView emptyView = new EmptyView(this);
            emptyView.setMessage(getResources().getString(R.string.empty_text));
            commodityAdapter.setEmptyView(emptyView.getView());
        }
    }

    @Override
    public void onCommodityError(String errorMessage) {
        // Undoes the pre-increment from load-more, so the next attempt asks for the same page
        // again, e.g. a failed page 3 sets the counter back to 2.
        if (commodityPage != 1) commodityPage--;
        commodityAdapter.clearEmptyView();
        // Rows already loaded stay visible; the error message replaces the list only when it is
        // empty.
        if (commodities.size() == 0) {
            EmptyView emptyView = new EmptyView(this);
            emptyView.setMessage(errorMessage);
            commodityAdapter.setEmptyView(emptyView.getView());
        }
    }

    @Override
    public void onShopError(String errorMessage) {
        shopAdapter.clearEmptyView();
        // Same page rollback as onCommodityError, so a failed shop page can be requested again.
        if (shopPage != 1) shopPage--;
        if (shops.size() == 0) {
            EmptyView shopEmpty = new EmptyView(this);
            shopEmpty.setMessage(errorMessage);
            shopAdapter.setEmptyView(shopEmpty.getView());
        }
    }
}

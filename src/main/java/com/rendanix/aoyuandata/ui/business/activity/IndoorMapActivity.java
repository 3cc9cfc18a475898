/*
 * Shows a mall's floor list beside the map image of the selected floor. initData asks a shop-list
 * presenter for the floor map of the mallId extra, using 0 when the extra is absent.
 * onFloorMapLoaded fills the list with floor names, wires clicks to showFloor and shows the first
 * floor. The other View2 callbacks are empty because only the floor map is requested, and an error
 * leaves the screen blank.
 */
package com.rendanix.aoyuandata.ui.business.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.business.MapFoolrBean;
import com.rendanix.aoyuandata.bean.business.ModerClassifyBean;
import com.rendanix.aoyuandata.bean.business.ShopListWithGoodsBean;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.ui.business.request.ShopListContract;
import com.rendanix.aoyuandata.ui.business.request.ShopListPresenter;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A mall's indoor map (extra mallId): its floors, and the chosen floor's map image.
 */
public class IndoorMapActivity extends BaseActivity implements ShopListContract.View2 {
    /**
     * Replaced by each non-empty reply; list row positions match its indices.
     */
    private MapFoolrBean floors = new MapFoolrBean();
    private ListView floorList;
    private SimpleDraweeView mapView;

    @Override
    public void initBundle() {
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_indoor_map);
        floorList = (ListView) findViewById(R.id.lv_floor);
        mapView = (SimpleDraweeView) findViewById(R.id.im_map);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {
    }

    @Override
    public void initData() {
        header.setTitle("室内地图", R.mipmap.ic_titlebar_back, "");
        // The presenter is created for this one request and not kept.
        new ShopListPresenter(this, bindLifecycle(ActivityEvent.DESTROY)).loadFloorMap(this, getIntent().getIntExtra("mallId", 0));
    }

    @Override
    public void onFloorMapLoaded(MapFoolrBean data) {
        // A null or empty reply keeps the previous floors and list, which also keeps showFloor(0)
        // from indexing an empty list.
        if (data == null || data.isEmpty()) return;
        floors = data;
        List<String> names = new ArrayList<>();
        for (MapFoolrBean.FoolrBean floor : floors) names.add(floor.name);
        floorList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        floorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFloor(position);
            }
        });
        showFloor(0);
    }

    private void showFloor(int position) {
        // Exactly one floor has isCheck set after this, and the ListView row is checked to match.
        for (MapFoolrBean.FoolrBean floor : floors) floor.isCheck = false;
        floors.get(position).isCheck = true;
        // Example: tapping the third row loads floors.get(2).imgUrl after passing it through
        // Utils.ensureHttps.
        ImageLoader.loadThumbnail(mapView, Utils.ensureHttps(floors.get(position).imgUrl));
        floorList.setItemChecked(position, true);
    }

    @Override
    public void onFloorMapError(String e) {
    }

    @Override
    public void onShopTypesLoaded(ModerClassifyBean data) {
    }

    @Override
    public void onShopListLoaded(ShopListWithGoodsBean data) {
    }

    @Override
    public void onShopListError(String error) {
    }
}

/*
 * Builds a two-level city and mall picker from the market list stored in the local dictionary
 * database. initData turns each JSON market into a MallCityBean, files it under its city through
 * cityOf, then lists the city names and opens the first city. showMalls lists that city's malls
 * with the current mall ticked. Tapping a mall saves it as the current mall, posts the nearby-mall
 * event and closes the screen.
 */
package com.rendanix.aoyuandata.ui.business.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.business.CityClassesBean;
import com.rendanix.aoyuandata.bean.business.MallCityBean;
import com.rendanix.aoyuandata.db.DictionaryDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a city, then one of its malls (the markets kept in the local database); the mall becomes
 * the current mall and "notity_nearby_mall" is posted.
 */
public class SelectCityActivity extends BaseActivity {
    /**
     * Cities in the order they first appear in the market list, each holding its malls.
     */
    private List<CityClassesBean> cities = new ArrayList<>();
    private ListView cityList;
    private ListView mallList;

    @Override
    public void initBundle() {
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_select_city);
        cityList = (ListView) findViewById(R.id.lv_city);
        mallList = (ListView) findViewById(R.id.lv_mall);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {
    }

    @Override
    public void initData() {
        header.setTitle("选择商圈", R.mipmap.ic_titlebar_back, "");
        JSONArray markets = JSONArray.parseArray(DictionaryDao.getInstance(this).getMarketListJson());
        for (int i = 0; i < markets.size(); i++) {
            JSONObject market = markets.getJSONObject(i);
            MallCityBean mall = new MallCityBean();
            // fastjson's getIntValue and getDoubleValue return 0 for a missing key, so such a
            // market gets 0 as its id, city or coordinates.
            mall.mallId = market.getIntValue("_id");
            mall.name = market.getString("name");
            mall.cityId = market.getIntValue("city");
            mall.cityName = market.getString("cityName");
            mall.imgUrl = market.getString("imgUrl");
            mall.latitude = market.getDoubleValue("latitude");
            mall.longitude = market.getDoubleValue("longitude");
            cityOf(mall).listmall.add(mall);
        }
        List<String> names = new ArrayList<>();
        for (CityClassesBean city : cities) {
            names.add(city.cityName);
        }
        cityList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMalls(position);
            }
        });
        // With no markets, the city list is empty and no malls are shown.
        if (cities.size() > 0) {
            showMalls(0);
        }
    }

    /**
     * A linear search by cityId; a new city takes its name from the first mall seen. Example:
     * markets in cities 3, 5 and 3 give city 3 with two malls, followed by city 5 with one.
     */
    private CityClassesBean cityOf(MallCityBean mall) {
        for (CityClassesBean city : cities) {
            if (city.cityId == mall.cityId) {
                return city;
            }
        }
        CityClassesBean city = new CityClassesBean();
        city.cityId = mall.cityId;
        city.cityName = mall.cityName;
        city.listmall = new ArrayList<>();
        cities.add(city);
        return city;
    }

    private void showMalls(int position) {
        for (CityClassesBean city : cities) {
            city.ischeck = false;
        }
        // Final so the click listener below can use it; every call replaces the mall list's
        // adapter and listener.
        final CityClassesBean city = cities.get(position);
        city.ischeck = true;
        MallCityBean current = userCache.getCurrentMall();
        List<String> names = new ArrayList<>();
        for (MallCityBean mall : city.listmall) {
            // Malls are matched to the current mall by mallId, and the matching mall gets a check
            // mark after its name.
            mall.isselect = current != null && current.mallId == mall.mallId;
            names.add(mall.isselect ? mall.name + " ✓" : mall.name);
        }
        mallList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        mallList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                userCache.saveCurrentMall(city.listmall.get(position));
                userCache.postEvent("notity_nearby_mall", 0);
                finish();
            }
        });
    }
}

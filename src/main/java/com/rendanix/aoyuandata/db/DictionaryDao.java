/*
 * Reads and rewrites the local SQLite lookup data behind the app's pickers and labels. That data
 * is a sys_dictionaries table of coded entries grouped by P_BM prefix, plus a community_market
 * table holding both communities (type=1) and markets (type=2). One process-wide instance is
 * reached through getInstance. Its list getters load rows once into cached fields, while the
 * lookup methods query on every call, each opening and closing its own JiaYuanDbHelper.
 * replaceDictionaryData, updateCommunities and updateMarkets rewrite the tables from downloaded
 * bean lists, drop the caches built from those rows so the next getter call reloads, and post an
 * AppSession event so listeners can refresh.
 */
package com.rendanix.aoyuandata.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.rendanix.aoyuandata.bean.business.MallCityBean;
import com.rendanix.aoyuandata.bean.home.CityBean;
import com.rendanix.aoyuandata.bean.init.CMBeanList;
import com.rendanix.aoyuandata.bean.init.InitBeanList;
import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 字典表操作DAO
 */
public class DictionaryDao {

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * object visible to other threads once the reference is set.
     */
    private static volatile DictionaryDao instance;

    /**
     * Holds the application context taken in getInstance, so the singleton does not keep an
     * Activity alive. The query methods build their helpers from it, except
     * getDefaultSupermarketName and the update methods, which use the context passed to them.
     */
    private Context context;

    private DictionaryDao(Context context) {
        synchronized (this) {
            this.context = context;
        }
    }

    /**
     * The context argument matters only on the first call; later calls return the existing
     * instance whatever context they pass.
     */
    public static DictionaryDao getInstance(Context context) {
        if (instance == null) {
            synchronized (DictionaryDao.class) {
                if (instance == null) {
                    instance = new DictionaryDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Lazily filled caches, each handed to callers by reference. replaceDictionaryData resets the
     * price groups and the house, furniture and renovation lists to null, and updateCommunities
     * resets communityGroups. distanceOptions is fixed text and is not reset.
     */
    private LinkedHashMap<String, ArrayList<String>> communityGroups;
    private LinkedHashMap<String, ArrayList<String>> housePriceGroups;
    private LinkedHashMap<String, ArrayList<String>> carPriceGroups;
    private ArrayList<String> houseTypes;
    private ArrayList<String> furnitureTypes;
    private ArrayList<String> renovationTypes;
    private ArrayList<String> distanceOptions;

    /**
     * Returns the NAME column (index 1 in the layout created by replaceDictionaryData) of each
     * dictionary row whose P_BM starts with the prefix, sorted by ORDY_BY, behind a leading "不限"
     * entry. For example, two matching rows named A and B give ["不限", "A", "B"], and no matches
     * give ["不限"].
     */
    private ArrayList<String> loadDictionaryByPrefix(String prefixCode) {
        ArrayList<String> list = new ArrayList<String>();
        list.add("不限");

        Cursor cursor = null;
        JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        // In LIKE, each underscore in the prefix matches any single character and the appended %
        // matches any remainder.
        String sql = "SELECT * FROM sys_dictionaries where P_BM like '" + prefixCode + "%' ORDER BY ORDY_BY";
        cursor = database.rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        helper.close();

        return list;
    }

    /**
     * 获取小区组，按城市名称分组
     */
    public LinkedHashMap<String, ArrayList<String>> getCommunityGroups() {
        // The map is filled only while it is empty. Once loaded, later calls return the same
        // instance without rereading the table until communities are updated, and callers that
        // change it change the cache.
        if (communityGroups == null) {
            communityGroups = new LinkedHashMap<String, ArrayList<String>>();
        }
        if (communityGroups == null || communityGroups.isEmpty()) {
            // The "不限" key goes in first, so it stays the first entry of the LinkedHashMap, ahead
            // of each city; its list holds only "不限".
            ArrayList<String> tempPrepGroup = new ArrayList<String>();
            tempPrepGroup.add("不限");
            this.communityGroups.put("不限", tempPrepGroup);

            Cursor cursor = null;
            JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
            SQLiteDatabase database = helper.getReadableDatabase();
            // Column positions follow the community_market CREATE TABLE: 0 _id, 1 name, 2 cityId,
            // 3 cityName, 4 imgUrl, 5 latitude, 6 longitude, 7 contact, 8 type. Only community
            // rows (type=1) are grouped.
            cursor = database.rawQuery("SELECT * FROM community_market where type=1", null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        // Rows are grouped by cityName in cursor order, as the query has no ORDER
                        // BY. Each city's list starts with "不限" and skips repeated names, e.g.
                        // rows (A, X), (B, X), (A, X), (C, Y) give {不限:[不限], X:[不限, A, B], Y:[不限,
                        // C]}.
                        String key2 = cursor.getString(3);
                        if (!communityGroups.containsKey(key2)) {
                            ArrayList<String> list = new ArrayList<String>();
                            list.add("不限");
                            this.communityGroups.put(key2, list);
                        }
                        String value = cursor.getString(1);
                        ArrayList<String> contains = this.communityGroups.get(key2);
                        if (!contains.contains(value)) {
                            contains.add(value);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            helper.close();
        }

        return this.communityGroups;
    }

    /**
     * 获取房源的价格组
     */
    public LinkedHashMap<String, ArrayList<String>> getHousePriceGroups() {
        if (housePriceGroups == null) {
            housePriceGroups = new LinkedHashMap<String, ArrayList<String>>();
        }
        // Emptiness is the load signal. After a load the map holds three keys, so later calls
        // reuse it until replaceDictionaryData sets the field to null.
        if (this.housePriceGroups.isEmpty()) {
            ArrayList<String> tempList = new ArrayList<String>();
            tempList.add("不限");
            this.housePriceGroups.put("不限", tempList);
            // Each lease and sale list comes from loadDictionaryByPrefix and so begins with its
            // own "不限", e.g. 租赁(元/月) maps to [不限, lease names in ORDY_BY order].
            this.housePriceGroups.put("租赁(元/月)", this.loadDictionaryByPrefix("PRICE_HOUSE_LEASE_"));
            this.housePriceGroups.put("售卖(万)", this.loadDictionaryByPrefix("PRICE_HOUSE_SALE_"));
        }

        return housePriceGroups;
    }

    /**
     * 车辆的价格组
     */
    public LinkedHashMap<String, ArrayList<String>> getCarPriceGroups() {
        if (carPriceGroups == null) {
            carPriceGroups = new LinkedHashMap<String, ArrayList<String>>();
        }
        // Same three-key shape as the house price groups, read from the PRICE_CAR_ prefixes
        // instead.
        if (this.carPriceGroups.isEmpty()) {
            ArrayList<String> tempList = new ArrayList<String>();
            tempList.add("不限");
            this.carPriceGroups.put("不限", tempList);
            this.carPriceGroups.put("租赁(元/月)", this.loadDictionaryByPrefix("PRICE_CAR_LEASE_"));
            this.carPriceGroups.put("售卖(万)", this.loadDictionaryByPrefix("PRICE_CAR_SALE_"));
        }

        return carPriceGroups;
    }

    /**
     * 获取房源类型
     */
    public ArrayList<String> getHouseTypes() {
        if (this.houseTypes == null) {
            houseTypes = new ArrayList<String>();
        }
        // Because loadDictionaryByPrefix always adds "不限", the list is not empty after the first
        // load, so the table is read once per cache lifetime.
        if (this.houseTypes.isEmpty()) {
            this.houseTypes.addAll(this.loadDictionaryByPrefix("TS_HOUSE_TYPE_"));
        }

        return houseTypes;
    }

    /**
     * 获取家具类型
     */
    public ArrayList<String> getFurnitureTypes() {
        if (this.furnitureTypes == null) {
            furnitureTypes = new ArrayList<String>();
        }
        if (this.furnitureTypes.isEmpty()) {
            this.furnitureTypes.addAll(this.loadDictionaryByPrefix("TS_FURNITURE_"));
            // Drops the leading "不限" that loadDictionaryByPrefix adds, so furniture choices carry
            // no no-limit option. If no furniture rows exist the list ends up empty, and every
            // later call queries again.
            this.furnitureTypes.remove(0);
        }

        return furnitureTypes;
    }

    /**
     * 根据名称获取家具类型的code
     */
    public String getFurnitureCodeByName(String typeName) {
        // Returns the BIANMA (index 2) of the first furniture entry whose name matches exactly, or
        // null when none matches.
        String ret = null;

        Cursor cursor = null;
        JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT * FROM sys_dictionaries where P_BM like 'TS_FURNITURE_%' and name = ?";
        cursor = database.rawQuery(sql, new String[]{String.valueOf(typeName)});
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                ret = cursor.getString(2);
            }
            cursor.close();
        }
        helper.close();

        return ret;
    }

    /**
     * 根据code获取家具类型的name
     */
    public String getFurnitureNameByCode(String typeCode) {
        // Reverse of getFurnitureCodeByName: returns the NAME (index 1) of the first furniture
        // entry with this code, but an empty string rather than null when none matches.
        String ret = "";

        Cursor cursor = null;
        JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT * FROM sys_dictionaries where P_BM like 'TS_FURNITURE_%' and BIANMA = ?";
        cursor = database.rawQuery(sql, new String[]{String.valueOf(typeCode)});
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                ret = cursor.getString(1);
            }
            cursor.close();
        }
        helper.close();

        return ret;
    }

    /**
     * 获取装修类型
     */
    public ArrayList<String> getRenovationTypes() {
        if (this.renovationTypes == null) {
            renovationTypes = new ArrayList<String>();
        }
        if (this.renovationTypes.isEmpty()) {
            // Same result shape as loadDictionaryByPrefix("TS_RENOVATION_TYPE_"): "不限" followed by
            // names in ORDY_BY order. It is loaded once and kept until replaceDictionaryData
            // resets the field.
            this.renovationTypes.add("不限");

            Cursor cursor = null;
            JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
            SQLiteDatabase database = helper.getReadableDatabase();
            String sql = "SELECT * FROM sys_dictionaries where P_BM like 'TS_RENOVATION_TYPE_%' ORDER BY ORDY_BY";
            cursor = database.rawQuery(sql, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        this.renovationTypes.add(cursor.getString(1));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            helper.close();
        }

        return renovationTypes;
    }

    /**
     * 获取距离选项
     */
    public ArrayList<String> getDistanceOptions() {
        if (this.distanceOptions == null) {
            distanceOptions = new ArrayList<String>();
        }
        if (this.distanceOptions.isEmpty()) {
            // Fixed texts in this order: no limit, near to far, far to near. No table is read.
            this.distanceOptions.add("不限");
            this.distanceOptions.add("由近及远");
            this.distanceOptions.add("由远及近");
        }

        return distanceOptions;
    }

    /**
     * 获取租房的押金方式
     */
    public String[] getDepositTypes() {
        // Unlike the cached lists, this reads the table on every call and adds no "不限" entry; with
        // no deposit rows it returns an empty array.
        ArrayList<String> tempList = new ArrayList<String>();

        Cursor cursor = null;
        JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT * FROM sys_dictionaries where P_BM like 'TS_DEPOSIT_TYPE_%' ORDER BY ORDY_BY";
        cursor = database.rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    tempList.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        helper.close();

        return tempList.toArray(new String[tempList.size()]);
    }

    /**
     * 根据code获取押金方式的名称
     */
    public String getDepositTypeName(int code) {
        // Resolves through getDictionaryNameByCode, so an unknown code yields null.
        return getDictionaryNameByCode(code, "TS_DEPOSIT_TYPE_");
    }

    /**
     * 根据name获取押金方式的code
     */
    public String getDepositTypeCodeByName(String name) {
        // Same query and result as getDictionaryCodeByName(name, "TS_DEPOSIT_TYPE_"): the BIANMA
        // of the first match, or null.
        String ret = null;

        Cursor cursor = null;
        JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT * FROM sys_dictionaries where P_BM like 'TS_DEPOSIT_TYPE_%' and NAME = ?";
        cursor = database.rawQuery(sql, new String[]{String.valueOf(name)});
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                ret = cursor.getString(2);
            }
            cursor.close();
        }
        helper.close();

        return ret;
    }

    /**
     * 根据code获取房源类型的名称
     */
    public String getHouseTypeName(int code) {
        // The prefix has no trailing underscore, so the query becomes P_BM like 'TS_HOUSE_TYPE%'
        // and matches any P_BM starting with TS_HOUSE_TYPE.
        return getDictionaryNameByCode(code, "TS_HOUSE_TYPE");
    }

    /**
     * 根据name获取房源类型的code
     */
    public String getHouseTypeCodeByName(String name) {
        return getDictionaryCodeByName(name, "TS_HOUSE_TYPE_");
    }

    /**
     * 根据code获取房源的朝向
     */
    public String getHouseDirectionName(int code) {
        // Direction names come from entries whose P_BM starts with TS_HOUSE_DIRECTION; an unknown
        // code yields null.
        return getDictionaryNameByCode(code, "TS_HOUSE_DIRECTION");
    }

    /**
     * 根据code获取装修类型
     */
    public String getRenovationTypeName(int code) {
        String desc = getDictionaryNameByCode(code, "TS_RENOVATION_TYPE_");
        // Turns a missing name (null) into an empty string, so this method returns "" rather than
        // null.
        return TextUtils.isEmpty(desc) ? "" : desc;
    }

    /**
     * 根据装修类型名称获取code
     */
    public String getRenovationTypeCodeByName(String name) {
        return getDictionaryCodeByName(name, "TS_RENOVATION_TYPE_");
    }

    /**
     * 根据id获取小区的名称
     */
    public String getCommunityName(int _id) {
        // Reads column 1 (name) of the community_market row with this _id, whatever its type; a
        // missing row or empty name yields "".
        String ret = null;

        Cursor cursor = null;
        JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT * FROM community_market where _id =" + _id;
        cursor = database.rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                ret = cursor.getString(1);
            }
            cursor.close();
        }
        helper.close();

        return TextUtils.isEmpty(ret) ? "" : ret;
    }

    /**
     * 根据小区id获取小区的联系电话
     */
    public String getCommunityContact(int _id) {
        // Column 7 is contact in the community_market layout; a missing row or empty contact
        // yields "".
        String ret = null;
        Cursor cursor = null;
        JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT * FROM community_market where _id =" + _id;
        cursor = database.rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                ret = cursor.getString(7);
            }
            cursor.close();
        }
        helper.close();

        return TextUtils.isEmpty(ret) ? "" : ret;
    }

    /**
     * 根据小区id获取小区的名称、坐标和所在城市id
     */
    public CityBean getCommunityAsCity(int _id) {
        // Builds a CityBean from the row's name, then column 6 (longitude) and column 5 (latitude)
        // in that order. It sets the bean's id to the row's cityId (column 2), not its _id, and
        // returns null when no row has this _id.
        CityBean ret = null;
        Cursor cursor = null;
        JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT * FROM community_market where _id =" + _id;
        cursor = database.rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                ret = new CityBean(cursor.getString(1), cursor.getDouble(6), cursor.getDouble(5));
                ret.setId(cursor.getInt(2));
            }
            cursor.close();
        }
        helper.close();

        return ret;
    }

    /**
     * 根据城市名称获取城市id
     */
    public String getCityIdByName(String cityName) {
        // Returns the cityId of the first community_market row, of either type, whose cityName
        // matches, as a decimal string; null when no row matches.
        String ret = null;

        Cursor cursor = null;
        JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT * FROM community_market where cityName = ?";
        cursor = database.rawQuery(sql, new String[]{String.valueOf(cityName)});
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                ret = cursor.getInt(2) + "";
            }
            cursor.close();
        }
        helper.close();

        return ret;
    }

    /**
     * 根据小区名称获取小区的id
     */
    public String getCommunityIdByName(String name) {
        // Matches the name across both communities and markets and returns the first row's _id as
        // a string, or null.
        String ret = null;

        Cursor cursor = null;
        JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT * FROM community_market where name = ?";
        cursor = database.rawQuery(sql, new String[]{String.valueOf(name)});
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                ret = cursor.getInt(0) + "";
            }
            cursor.close();
        }
        helper.close();

        return ret;
    }

    /**
     * 根据code获取对应的字典名称，pbm为字典前缀，如 TS_HOUSE_TYPE_ 对应 P_BM like 'TS_HOUSE_TYPE_%'
     */
    private String getDictionaryNameByCode(int idNo, String pbm) {
        // The code is appended as a bare number, e.g. idNo 3 with prefix TS_DEPOSIT_TYPE_ gives
        // P_BM like 'TS_DEPOSIT_TYPE_%' and BIANMA =3. Returns the NAME of the first match, or
        // null.
        String ret = null;

        Cursor cursor = null;
        JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT * FROM sys_dictionaries where P_BM like '" + pbm + "%' and BIANMA =" + idNo;
        cursor = database.rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                ret = cursor.getString(1);
            }
            cursor.close();
        }
        helper.close();

        return ret;
    }

    /**
     * 根据名称获取code，pbm为字典前缀，如 TS_HOUSE_TYPE_ 对应 P_BM like 'TS_HOUSE_TYPE_%'
     */
    private String getDictionaryCodeByName(String name, String pbm) {
        // Returns the BIANMA (index 2) of the first row under the prefix whose NAME equals name,
        // or null. The name is bound as a parameter while the prefix is spliced into the SQL text.
        String ret = null;
        Cursor cursor = null;
        JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT * FROM sys_dictionaries where P_BM like '" + pbm + "%' and NAME = ?";
        cursor = database.rawQuery(sql, new String[]{String.valueOf(name)});
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                ret = cursor.getString(2);
            }
            cursor.close();
        }
        helper.close();

        return ret;
    }

    /**
     * Serializes each market row (type=2) into a JSON array of objects with _id, name, city (the
     * cityId), cityName, imgUrl, latitude and longitude; contact is left out. With no markets the
     * result is "[]".
     */
    public String getMarketListJson() {
        Cursor cursor = null;
        JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT * FROM community_market where type=2";
        cursor = database.rawQuery(sql, null);

        JsonArray array = new JsonArray();
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    JsonObject item = new JsonObject();
                    item.addProperty("_id", cursor.getInt(0));
                    item.addProperty("name", cursor.getString(1));
                    item.addProperty("city", cursor.getInt(2));
                    item.addProperty("cityName", cursor.getString(3));
                    item.addProperty("imgUrl", cursor.getString(4));
                    item.addProperty("latitude", cursor.getDouble(5));
                    item.addProperty("longitude", cursor.getDouble(6));
                    array.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        helper.close();

        return array.toString();
    }

    public MallCityBean getMallById(int mallId) {
        // _id is the primary key, so the loop sees at most one row; returns null when no row has
        // this id. The row's type is not checked, so a community id also yields a bean.
        MallCityBean ret = null;

        Cursor cursor = null;
        JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT * FROM community_market where _id=" + mallId;
        cursor = database.rawQuery(sql, null);

        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    ret = new MallCityBean();

                    ret.mallId = cursor.getInt(0);
                    ret.name = cursor.getString(1);
                    ret.cityId = cursor.getInt(2);
                    ret.cityName = cursor.getString(3);
                    ret.imgUrl = cursor.getString(4);
                    ret.latitude = cursor.getDouble(5);
                    ret.longitude = cursor.getDouble(6);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        helper.close();

        return ret;
    }

    /**
     * 下载完字典表数据重新落地
     */
    public void replaceDictionaryData(Context context, InitBeanList list) {
        // Replaces the whole dictionary: creates sys_dictionaries on first use, otherwise empties
        // it, then inserts one row per bean with ZD_ID as primary key. The column order of this
        // CREATE TABLE is what the index-based getString calls elsewhere in the class read.
        try {
            JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
            if (!helper.tableExists("sys_dictionaries")) {
                // 创建表
                String sql = "CREATE TABLE sys_dictionaries(ZD_ID INTEGER NOT NULL PRIMARY KEY,NAME varchar(100) DEFAULT NULL,BIANMA varchar(100) DEFAULT NULL,ORDY_BY int(10) DEFAULT NULL,PARENT_ID int(11) DEFAULT NULL,JB int(10) DEFAULT NULL,P_BM varchar(1000) DEFAULT NULL);";
                helper.execSql(sql);
            } else {
                // 先清表
                helper.clearTable("sys_dictionaries");
            }

            // 填充数据
            int size = list.size();
            SQLiteDatabase db = helper.getWritableDatabase();
            for (int i = 0; i < size; i++) {
                InitBeanList.InitBean bean = list.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put("ZD_ID", bean.zdId);
                contentValues.put("NAME", bean.name);
                contentValues.put("BIANMA", bean.bianma);
                contentValues.put("ORDY_BY", bean.ordyBy);
                contentValues.put("PARENT_ID", bean.parentId);
                contentValues.put("JB", bean.jb);
                contentValues.put("P_BM", bean.pbm);
                db.insert("sys_dictionaries", null, contentValues);
            }
            db.close();

            helper.close();
            Logger.info("=======================基础数据已经更新===========================");
        } catch (Exception e) {
            // A failure is logged and swallowed. The caches below are still reset and the event
            // still posted, so listeners reload whatever the table then holds.
            e.printStackTrace();
            Logger.info("===异常=====" + e.toString());
        }

        // Setting the caches to null makes each getter rebuild and reload on its next call.
        // communityGroups and distanceOptions are not reset here.
        housePriceGroups = null;
        carPriceGroups = null;
        houseTypes = null;
        furnitureTypes = null;
        renovationTypes = null;
        AppSession.getInstance(context).postEvent("notity_base_data", 0);
    }

    /**
     * 获取默认超市字典项的ORDY_BY值
     */
    public String getDefaultSupermarketName(Context context) {
        // Finds the entries whose PARENT_ID is the ZD_ID of an entry coded DEFAULT_SUPERMAKET and
        // returns the ORDY_BY (index 1 of the two selected columns) of the first, not its NAME; ""
        // when none exists.
        String ret = "";

        Cursor cursor = null;
        JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT y.NAME,y.ORDY_BY FROM sys_dictionaries y WHERE PARENT_ID IN (SELECT s.ZD_ID FROM sys_dictionaries s WHERE s.BIANMA = 'DEFAULT_SUPERMAKET')";
        cursor = database.rawQuery(sql, null);

        if (null != cursor) {
            if (cursor.moveToFirst()) {
                ret = cursor.getString(1);
            }
            cursor.close();
        }
        helper.close();

        return ret;
    }

    /**
     * 存储小区(type=1)，商场(type=2)
     */
    private synchronized void saveCommunityMarkets(Context context, CMBeanList list, int type) {
        // Communities and markets share one table, told apart by type. On an existing table only
        // rows of this type are deleted, so a community update leaves markets in place and vice
        // versa. The method is synchronized on the instance, so two saves do not interleave their
        // delete and insert steps.
        try {
            JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
            if (!helper.tableExists("community_market")) {
                // 创建表
                String sql = "CREATE TABLE community_market(_id INTEGER NOT NULL PRIMARY KEY,name varchar(20),cityId int(10),cityName varchar(20),imgUrl varchar(100),latitude REAL,longitude REAL,contact varchar(15),type int(1));";
                helper.execSql(sql);
            } else {
                String sql = "delete FROM community_market where type=" + type;
                SQLiteDatabase db = helper.getWritableDatabase();
                db.execSQL(sql);
                db.close();
            }

            // 填充数据
            int size = list.size();
            SQLiteDatabase db = helper.getWritableDatabase();
            for (int i = 0; i < size; i++) {
                CMBeanList.CMBean bean = list.get(i);
                ContentValues contentValues = new ContentValues();
                // agencyId becomes the primary key. SQLiteDatabase.insert reports a failed insert,
                // such as an _id already held by a row of the other type, by returning -1 rather
                // than throwing, so such a bean is not stored.
                contentValues.put("_id", bean.agencyId);
                contentValues.put("name", bean.name);
                contentValues.put("cityId", bean.cityId);
                contentValues.put("cityName", bean.cityName);
                contentValues.put("imgUrl", bean.imgUrl);
                contentValues.put("latitude", bean.latitude);
                contentValues.put("longitude", bean.longitude);
                contentValues.put("contact", bean.contact);
                contentValues.put("type", type);
                db.insert("community_market", null, contentValues);
            }
            db.close();
            helper.close();

            if (type == 1) {
                Logger.info("=======================更新小区表成功=========================");
            } else if (type == 2) {
                Logger.info("=======================更新商场表成功=========================");
            }
        } catch (Exception e) {
            // Failures are printed and swallowed; the public callers still clear their cache and
            // post their events.
            e.printStackTrace();
        }
    }

    /**
     * Saves the community rows, then clears communityGroups so getCommunityGroups rebuilds it from
     * the new rows, and posts notity_city_community.
     */
    public void updateCommunities(Context context, CMBeanList list) {
        saveCommunityMarkets(context, list, 1);
        communityGroups = null;
        AppSession.getInstance(context).postEvent("notity_city_community", 0);
    }

    /**
     * Markets are not cached in this class, so only the save and the notity_city_markets event are
     * needed.
     */
    public void updateMarkets(Context context, CMBeanList list) {
        saveCommunityMarkets(context, list, 2);
        AppSession.getInstance(context).postEvent("notity_city_markets", 0);
    }

    /**
     * 获取字典表上ump的版本号
     */
    public String getUmpVersion() {
        // Reads the row whose P_BM is exactly UMP_VERSION_1 and returns its column 3 (ORDY_BY in
        // the layout created by replaceDictionaryData) as a string; null when the row is missing.
        String ret = null;

        Cursor cursor = null;
        JiaYuanDbHelper helper = new JiaYuanDbHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT * FROM sys_dictionaries where P_BM = 'UMP_VERSION_1'";
        cursor = database.rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                ret = cursor.getString(3);
            }
            cursor.close();
        }
        helper.close();

        return ret;
    }
}

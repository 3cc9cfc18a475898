/*
 * Manages a local SQLite database, jia_yuan.db at schema version 1, through SQLiteOpenHelper. On
 * first creation, onCreate builds a dictionary table and a market table. tableExists, execSql and
 * clearTable open the database on each call and close it when done. clearTable runs tableExists
 * before opening a writable database for the delete.
 */
package com.rendanix.aoyuandata.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class JiaYuanDbHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    private static final String DB_NAME = "jia_yuan.db";

    public JiaYuanDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table gets its own builder and execSQL call, because execSQL runs one statement at
        // a time.
        StringBuilder stringBuilder = new StringBuilder();
        //数据字典表
        stringBuilder.append("CREATE TABLE sys_dictionaries(");
        stringBuilder.append("ZD_ID INTEGER NOT NULL PRIMARY KEY,");
        stringBuilder.append("NAME varchar(100) DEFAULT NULL,");
        stringBuilder.append("BIANMA varchar(100) DEFAULT NULL,");
        // SQLite accepts widths like int(10) or varchar(100) but does not enforce them; they only
        // set INTEGER or TEXT affinity.
        stringBuilder.append("ORDY_BY int(10) DEFAULT NULL,");
        stringBuilder.append("PARENT_ID int(11) DEFAULT NULL,");
        stringBuilder.append("JB int(10) DEFAULT NULL,");
        stringBuilder.append("P_BM varchar(1000) DEFAULT NULL");
        stringBuilder.append(");");
        db.execSQL(stringBuilder.toString());
        stringBuilder = new StringBuilder();
        //商圈信息表
        stringBuilder.append("CREATE TABLE community_market(");
        stringBuilder.append("_id INTEGER NOT NULL PRIMARY KEY,");
        stringBuilder.append("name varchar(20),");
        stringBuilder.append("cityId int(10),");
        stringBuilder.append("cityName varchar(20),");
        stringBuilder.append("imgUrl varchar(100),");
        stringBuilder.append("latitude REAL,");               //纬度
        stringBuilder.append("longitude REAL,");              //经度
        stringBuilder.append("contact varchar(15),");
        stringBuilder.append("type int(1)");
        stringBuilder.append(");");
        db.execSQL(stringBuilder.toString());
    }

    /**
     * Empty, so raising VERSION runs this with no effect, and schema changes in onCreate will not
     * reach existing databases.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * 判断某张表是否存在
     *
     * @param tableName 表名
     */
    public boolean tableExists(String tableName) {
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            // The name is trimmed and bound as a parameter, so " community_market " matches
            // community_market. sqlite_master lists a table name once, so the count is 0 or 1.
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike tableExists, errors from execSQL reach the caller.
     */
    public void execSql(String sql) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }


    /**
     * 清空表中全部数据
     *
     * @param tableName 表名
     */
    public void clearTable(String tableName) {
        if (tableExists(tableName)) {
            SQLiteDatabase db = this.getWritableDatabase();
            // This runs only when tableExists finds the table, so a missing table is skipped. A
            // delete with no WHERE clause removes every row but keeps the table.
            db.execSQL("delete from " + tableName);
            db.close();
        }
    }
}

/*
 * Stores ticket-check cache rows and station setting rows in one SQLite file. A single shared
 * instance, made on the first getInstance call, opens the database through MySQLiteHelper and
 * keeps the handle. Every method reopens that handle if it is null or closed, so calls made after
 * Close still work. Rows are written by add, both Update methods and addStaionSettingInfo, and
 * read back as new beans by QueryAll, Query (by upload status) and Check (by ticket code).
 */
package com.caldetra.xqsAscan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldetra.xqsAscan.bean.StationSetting;
import com.caldetra.xqsAscan.bean.TicketCheckCacheInfo;

import java.util.ArrayList;

/**
 * 检票信息缓存数据库
 */


public class MyDataBaseDao {
    private Context context;
    private MySQLiteHelper mHelp;
    private SQLiteDatabase db;
    /**
     * Passed to MySQLiteHelper. A higher Version makes SQLiteOpenHelper call onUpgrade when the
     * file is next opened.
     */
    private String DataBaseName = "TicketCheckInfoCache.db";
    private int Version = 1;
    /**
     * The single shared instance returned by getInstance.
     */
    private static MyDataBaseDao dao;

    private MyDataBaseDao(Context con) {
        this.context = con;
        mHelp = new MySQLiteHelper(con, DataBaseName, null, Version);
        // The first open creates the file and runs MySQLiteHelper.onCreate, doing disk work on the
        // calling thread.
        db = mHelp.getWritableDatabase();
    }

    /**
     * Only the first caller's Context is used. Later calls return the same instance and ignore the
     * Context they pass.
     */
    public static MyDataBaseDao getInstance(Context con) {
        if (dao == null)
            dao = new MyDataBaseDao(con);
        return dao;
    }


    public long add(TicketCheckCacheInfo data) {
        if (db == null || !db.isOpen())
            db = mHelp.getWritableDatabase();
        ContentValues value = new ContentValues();

        value.put("StationCode", data.StationCode);
        value.put("ItemCode", data.ItemCode);
        value.put("TicketCode", data.TicketCode);
        value.put("Date", data.Date);
        value.put("UplodaStatus", data.UplodaStatus);
        value.put("Type", data.type);
        // Returns the new row's _id, or -1 if the insert fails. "_id" only matters for an empty
        // value set, which cannot occur here because six values are always put.
        long affectID = db.insert(mHelp.TBName, "_id", value);
        return affectID;
    }

    public void deleteAll() {
        if (db == null || !db.isOpen())
            db = mHelp.getWritableDatabase();
        // Clears only the check cache table; station settings are left as they are.
        db.execSQL("DELETE FROM " + mHelp.TBName);
    }

    public void Update(TicketCheckCacheInfo params, String TicktNum) {
        if (db == null || !db.isOpen())
            db = mHelp.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("StationCode", params.StationCode);
        values.put("ItemCode", params.ItemCode);
        values.put("TicketCode", params.TicketCode);
        values.put("Date", params.Date);
        values.put("UplodaStatus", params.UplodaStatus);
        values.put("Type", params.type);
        String whereClause = "TicketCode = ?";
        String[] whereArgs = {TicktNum};
        // Overwrites all six columns of every row whose TicketCode equals TicktNum. Because add
        // does not reject duplicates, several rows can change at once, and TicketCode itself
        // becomes params.TicketCode.
        db.update(mHelp.TBName, values, whereClause, whereArgs);
    }

    /**
     * 更改上传状态
     */
    public void Update(String TicktNum) {
        if (db == null || !db.isOpen())
            db = mHelp.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("UplodaStatus", "True");
        String whereClause = "TicketCode = ?";
        String[] whereArgs = {TicktNum};
        // Only UplodaStatus changes. If no row has this ticket code, nothing is updated and no
        // error is raised.
        db.update(mHelp.TBName, values, whereClause, whereArgs);
    }


    public ArrayList<TicketCheckCacheInfo> QueryAll() {
        if (db == null || !db.isOpen())
            db = mHelp.getWritableDatabase();
        // No orderBy is given, so row order is whatever SQLite returns. An empty table gives an
        // empty list.
        Cursor cursor = db.query(mHelp.TBName, null, null, null, null, null, null);
        ArrayList<TicketCheckCacheInfo> infoList = new ArrayList<>();
        while (cursor.moveToNext()) {
            TicketCheckCacheInfo data = new TicketCheckCacheInfo();
            int temp = cursor.getColumnIndex("StationCode");
            data.StationCode = cursor.getString(temp);
            temp = cursor.getColumnIndex("ItemCode");
            data.ItemCode = cursor.getString(temp);
            temp = cursor.getColumnIndex("TicketCode");
            data.TicketCode = cursor.getString(temp);
            temp = cursor.getColumnIndex("Date");
            data.Date = cursor.getString(temp);
            temp = cursor.getColumnIndex("UplodaStatus");
            data.UplodaStatus = cursor.getString(temp);
            temp = cursor.getColumnIndex("Type");
            data.type = cursor.getInt(temp);
            infoList.add(data);
        }
        cursor.close();
        return infoList;
    }

    public ArrayList<TicketCheckCacheInfo> Query(String params) {
        if (db == null || !db.isOpen())
            db = mHelp.getWritableDatabase();
        // Exact string match: for example, Query("True") returns only rows marked by
        // Update(String), while rows still holding the status given at add are matched only by
        // that value.
        Cursor cursor = db.query(mHelp.TBName, null, "UplodaStatus=?", new String[]{params}, null, null, null);
        ArrayList<TicketCheckCacheInfo> infoList = new ArrayList<>();
        while (cursor.moveToNext()) {
            TicketCheckCacheInfo data = new TicketCheckCacheInfo();
            int temp = cursor.getColumnIndex("StationCode");
            data.StationCode = cursor.getString(temp);
            temp = cursor.getColumnIndex("ItemCode");
            data.ItemCode = cursor.getString(temp);
            temp = cursor.getColumnIndex("TicketCode");
            data.TicketCode = cursor.getString(temp);
            temp = cursor.getColumnIndex("Date");
            data.Date = cursor.getString(temp);
            temp = cursor.getColumnIndex("UplodaStatus");
            data.UplodaStatus = cursor.getString(temp);
            temp = cursor.getColumnIndex("Type");
            data.type = cursor.getInt(temp);
            infoList.add(data);
        }
        cursor.close();
        return infoList;
    }

    public ArrayList<TicketCheckCacheInfo> Check(String params) {
        if (db == null || !db.isOpen())
            db = mHelp.getWritableDatabase();
        ArrayList<TicketCheckCacheInfo> infoList = new ArrayList<>();
        // An empty list means the ticket code is not cached. More than one entry means add stored
        // it more than once.
        Cursor cursor = db.query(mHelp.TBName, null, "TicketCode=?", new String[]{params}, null, null, null);
        while (cursor.moveToNext()) {
            TicketCheckCacheInfo data = new TicketCheckCacheInfo();
            int temp = cursor.getColumnIndex("StationCode");
            data.StationCode = cursor.getString(temp);
            temp = cursor.getColumnIndex("ItemCode");
            data.ItemCode = cursor.getString(temp);
            temp = cursor.getColumnIndex("TicketCode");
            data.TicketCode = cursor.getString(temp);
            temp = cursor.getColumnIndex("Date");
            data.Date = cursor.getString(temp);
            temp = cursor.getColumnIndex("UplodaStatus");
            data.UplodaStatus = cursor.getString(temp);
            temp = cursor.getColumnIndex("Type");
            data.type = cursor.getInt(temp);
            infoList.add(data);
        }
        cursor.close();
        return infoList;
    }

    /**
     * Each call appends a row and nothing replaces earlier ones. The spot's code is StationItemCode.
     */
    public void addStaionSettingInfo(StationSetting data) {
        if (db == null || !db.isOpen())
            db = mHelp.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("StationSetting", data.StationSetting);
        values.put("StationItemCode", data.StationItemCode);
        db.insert(mHelp.SettingTabName, "_id", values);
    }

    /**
     * Each object carries the spot's code as StationItemCode; DeptCode stays null.
     */
    public ArrayList<StationSetting> QueryStationSettingInfo() {
        if (db == null || !db.isOpen())
            db = mHelp.getWritableDatabase();
        ArrayList<StationSetting> list = new ArrayList<>();
        // Returns every appended row: after three saves the list has three entries.
        Cursor cursor = db.query(mHelp.SettingTabName, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            StationSetting set = new StationSetting();
            int temp = cursor.getColumnIndex("StationSetting");
            set.StationSetting = cursor.getString(temp);
            temp = cursor.getColumnIndex("StationItemCode");
            set.StationItemCode = cursor.getString(temp);
            list.add(set);
        }
        cursor.close();
        return list;
    }


    public void Close() {
        // Closes the handle shared by every user of the singleton. Any later method call reopens
        // it.
        if (db.isOpen()) {
            db.close();
        }
    }

}

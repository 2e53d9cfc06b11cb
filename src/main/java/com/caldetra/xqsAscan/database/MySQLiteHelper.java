/*
 * Creates the schema for the check cache file. onCreate runs only when the file is first made and
 * builds TicketCheckInfoCache and StationSettingInfo, each keyed by an autoincrement _id.
 * MyDataBaseDao reaches the tables through TBName and SettingTabName.
 */
package com.caldetra.xqsAscan.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 检票数据库
 */


public class MySQLiteHelper extends SQLiteOpenHelper {


    //检票数据对象
    public final String TBName = "TicketCheckInfoCache";
    private final String StationCode = "StationCode";
    private final String ItemCode = "ItemCode";
    private final String TicketCode = "TicketCode";
    private final String Date = "Date";
    private final String UplodaStatus = "UplodaStatus";
    private final String Type = "Type";
    private final String ID = "_id";
    public final String SettingTabName = "StationSettingInfo";


    public MySQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Nothing is opened here; the file is opened or created on the first getWritableDatabase
        // call.
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite does not enforce varchar lengths, so values longer than 20 characters are stored
        // whole. Type is the only integer column.
        db.execSQL("CREATE TABLE IF NOT EXISTS TicketCheckInfoCache(_id INTEGER PRIMARY KEY AUTOINCREMENT,StationCode varchar(20),ItemCode varchar(20),TicketCode varchar(20),Date varchar(20),UplodaStatus varchar(10),Type integer);");
        // Setting rows have no unique key, so repeated saves add more rows.
        db.execSQL("Create Table If Not Exists StationSettingInfo( _id Integer Primary Key AUTOINCREMENT, StationSetting varchar(20), StationItemCode varchar(20));");
    }

    /**
     * Does nothing, so raising the version leaves both tables and their rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

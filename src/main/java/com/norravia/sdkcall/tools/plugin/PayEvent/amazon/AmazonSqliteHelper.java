/*
 * Defines the SQLite schema for stored Amazon receipts and order data: a purchases table keyed by
 * receipt id and an orders table keyed by product id. Both tables are created together the first
 * time the database file is opened. Version 1 is the only schema, and an upgrade call just logs
 * the version change.
 */
package com.norravia.sdkcall.tools.plugin.PayEvent.amazon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.utils.LogUtil;

public class AmazonSqliteHelper extends SQLiteOpenHelper {

    public static final String TABLE_PURCHASES = "purchases";
    public static final String TABLE_ORDERS = "orders";

    public static final String COLUMN_RECEIPT_ID = "receipt_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_PRODUCTID = "product_id";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_ORDERID = "order_id";
    public static final String COLUMN_EXTRADATA = "extra_data";

    /**
     * This is an absolute path, so SQLiteOpenHelper opens exactly this file. It is built when the
     * class loads, so NorraVia.instance must already be set.
     */
    private static final String DATABASE_NAME = NorraVia.instance.getExternalFilesDir("Database").getPath() + "/norravia_amzon_receipts.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Receipt id is the primary key, so a second row for the same receipt conflicts instead of
     * being added; every column is not null.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_PURCHASES + "(" + COLUMN_RECEIPT_ID
            + " text primary key not null, " + COLUMN_USER_ID
            + " text not null, " + COLUMN_PRODUCTID + " text not null, "
            + COLUMN_STATUS + " text not null " + ");";

    /**
     * Keyed by product id, so this table holds at most one order id and one extra data value per
     * product at a time.
     */
    private static final String DATABASE_CREATE_ORDERS = "create table "
            + TABLE_ORDERS + "(" + COLUMN_PRODUCTID
            + " text primary key not null, " + COLUMN_ORDERID + " text not null, "
            + COLUMN_EXTRADATA + " text not null " + ");";


    public AmazonSqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // SQLiteOpenHelper calls this only when the database file does not exist yet, so both
        // tables appear together on first open.
        database.execSQL(DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE_ORDERS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(AmazonSqliteHelper.class.getName() + " : Upgrading database from version " + oldVersion + " to " + newVersion);
    }
}

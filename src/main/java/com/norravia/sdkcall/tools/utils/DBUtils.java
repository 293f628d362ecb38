/*
 * Keeps one SQLite table of orders keyed by store sku, so each sku holds at most one order row:
 * insertData writes it and selectisData reads it back. Both go through database(), which first
 * calls creads with the application context, so the helper exists even when no caller opened it.
 * One shared instance holds the helper, and the table is created on the database's first open.
 */
package com.norravia.sdkcall.tools.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norravia.sdkcall.App;
import com.norravia.sdkcall.tools.entity.SkuDatas;

/**
 * The local record of Google orders (norravia_orders.db): one row per store sku holding the
 * latest order created for it, which GooglePayUtils reads back when the purchase arrives.
 */
public class DBUtils {

    private static final String TABLE = "orders";
    private static DBUtils instance;
    private SQLiteOpenHelper helper;
    private Context helperContext;

    public interface InsertReaultCallback {
        /**
         * 1 recorded, -2 the order is recorded already, -1 the record could not be written.
         */
        void onInsertReault(int result);
    }

    public static DBUtils getInstance() {
        if (instance == null) {
            instance = new DBUtils();
        }
        return instance;
    }

    /**
     * Opens the database, creating it on first use.
     */
    public void creads(Context context) {
        // The helper is kept while the application context is the same object, so repeated calls
        // reuse it; a different context builds a new one.
        if (helper == null || helperContext != context.getApplicationContext()) {
            helperContext = context.getApplicationContext();
            // Version 1 with an empty onUpgrade, so raising the version would leave the existing
            // table unchanged.
            helper = new SQLiteOpenHelper(helperContext, "norravia_orders.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (sku_id TEXT PRIMARY KEY NOT NULL, order_id TEXT NOT NULL,"
                            + " extra_data TEXT, access_token TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    /**
     * A new order for a sku replaces that sku's earlier record.
     */
    public void insertData(SkuDatas skuDatas, InsertReaultCallback callback) {
        int result;
        try {
            SQLiteDatabase db = database();
            // An order id already stored under any sku is refused with -2 before anything is
            // written, so one order is never recorded twice.
            try (Cursor cursor = db.rawQuery("SELECT 1 FROM " + TABLE + " WHERE order_id = ?", new String[]{skuDatas.getOrderId()})) {
                if (cursor.moveToFirst()) {
                    result = -2;
                } else {
                    ContentValues values = new ContentValues();
                    values.put("sku_id", skuDatas.getSkuId());
                    values.put("order_id", skuDatas.getOrderId());
                    values.put("extra_data", skuDatas.getExtraData());
                    values.put("access_token", skuDatas.getAccessToken());
                    // replace deletes the row with the same sku_id and inserts the new one; its -1
                    // on failure becomes result -1.
                    result = db.replace(TABLE, null, values) == -1 ? -1 : 1;
                }
            }
        } catch (RuntimeException e) {
            LogUtil.e("insertData:" + e);
            result = -1;
        }
        callback.onInsertReault(result);
    }

    /**
     * The record of the sku, or null.
     */
    public SkuDatas selectisData(String skuId) {
        // Columns are read by position 0 to 3 in the SELECT's order, and sku_id being the key
        // means at most one row matches.
        try (Cursor cursor = database().rawQuery("SELECT sku_id, order_id, extra_data, access_token FROM " + TABLE
                + " WHERE sku_id = ?", new String[]{skuId})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            SkuDatas skuDatas = new SkuDatas();
            skuDatas.setSkuId(cursor.getString(0));
            skuDatas.setOrderId(cursor.getString(1));
            skuDatas.setExtraData(cursor.getString(2));
            skuDatas.setAccessToken(cursor.getString(3));
            return skuDatas;
        }
    }

    private SQLiteDatabase database() {
        creads(App.getContext());
        return helper.getWritableDatabase();
    }
}

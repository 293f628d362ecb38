package com.norravia.sdkcall.tools.plugin.PayEvent.amazon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.plugin.PayEvent.amazon.AmazonIapManager.PurchaseAmazon;
import com.norravia.sdkcall.tools.plugin.PayEvent.amazon.AmazonIapManager.PurchaseRecord;
import com.norravia.sdkcall.tools.utils.LogUtil;

import java.io.File;

/**
 * Stores Amazon purchase records and pending orders in a local SQLite database.
 */
public class AmazonPurchaseDataSource {

    /**
     * Columns of the purchases table.
     */
    private final String[] allColumns = { "receipt_id", "user_id",
            "status", "product_id" };
    /**
     * Sqlite helper
     */
    private final AmazonSqliteHelper dbHelper;
    /**
     * sqlite database
     */
    private SQLiteDatabase database;

    /**
     * PurchaseStatus: the purchase status of the item.
     */
    public enum PurchaseStatus {
        PAID, // Paid, but not yet notified by the Amazon Appstore SDK
        FULFILLED, // Entitlement has been notified with Amazon Appstore SDK
        UNAVAILABLE, // unavailable items
        UNKNOWN; // Unknown, error-state
    }

    /**
     * Constructor.
     */
    public AmazonPurchaseDataSource(final Context context) {
        this.dbHelper = new AmazonSqliteHelper(context);
    }

    /**
     * Open the data store, with write abilities.
     * @throws SQLException
     */
    public void open() throws SQLException {

        LogUtil.e("open:");
        // If the external file exists, this handle replaces the helper's one for every later
        // query; close() closes it and the helper.
        database = dbHelper.getWritableDatabase();

        String dbPath = NorraVia.instance.getExternalFilesDir("Database").getPath() + "/norravia_amzon_receipts.db";
        File file = new File(dbPath);
        if (file.exists()) {
            database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        }
    }

    /**
     * Close the datastore.
     */
    public void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        dbHelper.close();
    }

    /**
     * Add a purchase record with the given values. The function currently commit immediately
     * to the database.
     */
    public void createPurchase(final String receiptID, final String userID, final PurchaseStatus purchaseStatus, final String productId) {
        ContentValues values = new ContentValues();
        // The duplicate check uses the receipt id alone; the user id plays no part. A failed
        // insert is also logged and dropped.
        final PurchaseRecord purchaseRecord = getPurchaseRecord(receiptID, userID);
        LogUtil.e("purchaseRecord:"+purchaseRecord);
        if (purchaseRecord == null) {
            values.put("receipt_id", receiptID);
            values.put("user_id", userID);
            values.put("status", purchaseStatus.toString());
            values.put("product_id", productId);


            try {
                database.insertOrThrow("purchases", null, values);
            }catch (SQLException e){
                LogUtil.w("A purchase with given receipt id already exists, simply discard the new purchase record");
            }

        } else {
            LogUtil.w("A purchase with given receipt id already exists, simply discard the new purchase record");
        }
    }
    // create order data
    public  void createOrder(final String productId,String extraData,String orderId){
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("extra_data", extraData);
        values.put("order_id", orderId);
        // A failed insert, such as an existing order for this product, deletes the stored orders
        // for the product and inserts again. The new order therefore replaces the old one.
        try {
            database.insertOrThrow("orders", null, values);
        }catch (Exception e){
            LogUtil.e("A purchase with given product id:"+productId+" already exists, simply discard the new purchase record.");
            LogUtil.e(e.getMessage());
            deleteAmazonPurchase(productId);
            createOrder(productId,extraData,orderId);

        }
    }

    /**
     * Matches rows on product_id. Does nothing when the database is not open, and update errors
     * are swallowed.
     */
    public void updateOrder(String reuqestId ,String receiptId){
        if (database!=null){
            ContentValues values = new ContentValues();
            values.put("receipt_id", receiptId);
            try {
                database.update("orders", values, "product_id = ?",
                        new String[] { reuqestId});

            }catch (Throwable e){
                LogUtil.e("update order failed. ");
            }
        }


    }
    private PurchaseRecord cursorToPurchaseRecord(final Cursor cursor) {
        // This should have at most one element
        PurchaseRecord purchaseRecord = null;
        // If several rows match, the last one read wins.
        while (cursor.moveToNext()) {
            purchaseRecord = new PurchaseRecord();
            purchaseRecord.setReceiptID(cursor.getString(cursor.getColumnIndex("receipt_id")));
            purchaseRecord.setUserID(cursor.getString(cursor.getColumnIndex("user_id")));
            purchaseRecord.setProductId(cursor.getString(cursor.getColumnIndex("product_id")));
            // Set status
            try {
                // A status string that is null or not an enum name becomes UNKNOWN instead of
                // failing the read.
                purchaseRecord.setStatus(PurchaseStatus.valueOf(cursor.getString(cursor.getColumnIndex("status"))));
            } catch (Exception e) {
                purchaseRecord.setStatus(PurchaseStatus.UNKNOWN);
            }

        }
        // Make sure to close the cursor
        cursor.close();
        return purchaseRecord;
    }

    /**
     * Get Orders.
     */
    public final PurchaseAmazon getPurchaseAmazon(final String productId) {

        String where = "product_id = ?";
        final Cursor cursor = database.query("orders" , null, where,
                new String[]{ productId }, null, null, null);
        // This should have at most one element
        PurchaseAmazon purchaseAmazon = null;
        while (cursor.moveToNext()) {
            purchaseAmazon = new PurchaseAmazon();
            purchaseAmazon.setExtraData( cursor.getString(cursor.getColumnIndex("extra_data")));
            purchaseAmazon.setOrderId(cursor.getString(cursor.getColumnIndex("order_id")));
            purchaseAmazon.setProductId(productId);
        }
        // Make sure to close the cursor
        cursor.close();

        return purchaseAmazon;
    }
    /**
     * A helper function to query single purchase record from the given receipt id.
     */
    public final PurchaseRecord getPurchaseRecord(final String receiptId, final String userId) {
        LogUtil.d("getPurchaseRecord: receiptId (" + receiptId + "), userId (" + userId + ")");

        String where = "receipt_id = ?";
        // Filters on receipt id only; userId is used just in the log line.
        final Cursor cursor = database.query("purchases" , null, where,
                new String[]{ receiptId }, null, null, null);
        return cursorToPurchaseRecord(cursor);
    }

    public final boolean deleteAmazonPurchase(final String productId) {
        int count = 0;
        LogUtil.e("amazon delete amazon purchase order ."+productId);
        count = database.delete("orders", "product_id = ?",
                new String[] { String.valueOf(productId)});

        LogUtil.e("amazon delete 4："+count);
        // The result is inverted: one row deleted returns false, no rows deleted returns true.
        return count < 1;
    }
    /**
     * A helper function to update purchase status.
     */
    public boolean updatePurchaseStatus(final String receiptId, final PurchaseStatus fromStatus, final PurchaseStatus toStatus) {
        int count = 0;
        String where = "receipt_id = ?";
        String[] whereArgs = new String[]{ receiptId };
        // With fromStatus this is a compare-and-set. For example, PAID to FULFILLED on a row that
        // is already FULFILLED updates 0 rows and returns false. A null fromStatus overwrites any
        // status.
        if (fromStatus != null) {
            where += " and " + "status" + " = ?";
            whereArgs = new String[] { receiptId, fromStatus.toString() };
        }
        ContentValues values = new ContentValues();
        values.put("status", toStatus.toString());
        count = database.update("purchases", values, where, whereArgs);
        return count > 0;
    }

}

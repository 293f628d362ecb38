/*
 * Drives DBUtils against the Robolectric application. creads opens the store, insertData reports
 * its outcome through a callback that the insert helper copies into inserted, and selectisData
 * reads back a sku's record. Every call goes through the one DBUtils instance, so creads runs
 * before anything else.
 */
package com.norravia.sdkcall.tools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norravia.sdkcall.tools.entity.SkuDatas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local Google order record: the latest order of a sku is found by the sku, and an order that
 * is recorded already is refused (-2), which GooglePayUtils answers with 200280.
 */
@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {

    /**
     * The last code given to insertData's callback. It is asserted right after each insert, so the
     * test relies on the callback having run before insertData returns.
     */
    private int inserted;

    private void insert(String sku, String orderId, String extra) {
        SkuDatas skuDatas = new SkuDatas();
        skuDatas.setSkuId(sku);
        skuDatas.setOrderId(orderId);
        skuDatas.setExtraData(extra);
        skuDatas.setAccessToken("token");
        DBUtils.getInstance().insertData(skuDatas, result -> inserted = result);
    }

    @Test
    public void theLatestOrderOfASkuIsKeptAndARepeatedOrderIsRefused() {
        DBUtils.getInstance().creads(RuntimeEnvironment.getApplication());
        assertNull(DBUtils.getInstance().selectisData("googleplay.gem_60"));

        insert("googleplay.gem_60", "order-1", "extra-1");
        assertEquals(1, inserted);
        insert("googleplay.gem_60", "order-2", "extra-2");
        assertEquals(1, inserted);
        SkuDatas record = DBUtils.getInstance().selectisData("googleplay.gem_60");
        assertEquals("order-2", record.getOrderId());
        assertEquals("extra-2", record.getExtraData());

        // This uses the same sku and order id as the second insert. The first two inserts shared a
        // sku but had different orders and were both accepted, so the -2 comes from the repeated
        // order.
        insert("googleplay.gem_60", "order-2", "extra-2");
        assertEquals(-2, inserted);
    }
}

// Stand-in for Samsung IAP's IapHelper (com.samsung.android.sdk.iap.lib.helper), in the modified
// form this project calls (getOwnedList with a leading show-error-dialog flag): an app-store
// stand-in. Answers go to the listener on the main thread. The store answers unpaid (startPayment
// comes back with error 1, the buyer cancelled the payment) unless a test's own call to
// setPaid(true) plays a buyer who pays; only tests call it. A paid item (of type "item", a
// consumable) gets a purchase id computed from the app, the item and a purchase count, and is
// owned until consumePurchasedItems consumes it; owned items are kept in the app's
// SharedPreferences. The store has no catalogue: getProductsDetails answers an empty list.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IapHelper {
    private static IapHelper instance;
    private static boolean paid;

    private final Context context;
    private HelperDefine.OperationMode mode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
    private boolean paying;

    private IapHelper(Context context) {
        this.context = context;
    }

    public static synchronized IapHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new IapHelper(app);
        }
        return instance;
    }

    /** Test hook: true plays a buyer who pays for the next payments; false (the default) one who cancels. */
    public static void setPaid(boolean paid) {
        IapHelper.paid = paid;
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        this.mode = mode;
    }

    /** Answers the owned, not consumed items of productType ("all" for every type). */
    public synchronized boolean getOwnedList(boolean showErrorDialog, String productType,
                                             final OnGetOwnedListListener listener) {
        final ArrayList<OwnedProductVo> owned = new ArrayList<>();
        JSONArray items = owned();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if ("all".equals(productType) || item.optString("type").equals(productType)) {
                owned.add(new OwnedProductVo(item));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGetOwnedProducts(new ErrorVo(0, ""), owned);
            }
        });
        return true;
    }

    /** False when a payment is still open: one payment at a time. */
    public synchronized boolean startPayment(String itemId, String passThroughParam, boolean showSuccessDialog,
                                             final OnPaymentListener listener) {
        if (paying) {
            return false;
        }
        final ErrorVo error;
        final PurchaseVo purchase;
        if (!paid) {
            error = new ErrorVo(1, "Payment is cancelled.");
            purchase = null;
        } else {
            try {
                SharedPreferences sp = prefs();
                int count = sp.getInt("purchases", 0) + 1;
                JSONObject item = new JSONObject().put("itemId", itemId).put("type", "item")
                        .put("purchaseId", hex(context.getPackageName() + ":" + itemId + ":" + count))
                        .put("purchaseDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                        .put("passThroughParam", passThroughParam).put("mode", mode.name());
                sp.edit().putInt("purchases", count).putString("owned", owned().put(item).toString()).commit();
                error = new ErrorVo(0, "");
                purchase = new PurchaseVo(item);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.out.println("Samsung IAP: payment " + itemId + " -> "
                + (purchase == null ? error.getErrorString() : purchase.getJsonString()));
        paying = true;
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (IapHelper.this) {
                    paying = false;
                }
                listener.onPayment(error, purchase);
            }
        });
        return true;
    }

    /** Consumes the owned items of the comma-separated purchase ids. */
    public synchronized boolean consumePurchasedItems(String purchaseIds,
                                                      final OnConsumePurchasedItemsListener listener) {
        List<String> ids = Arrays.asList(purchaseIds.split(","));
        final ArrayList<ConsumeVo> results = new ArrayList<>();
        JSONArray items = owned();
        JSONArray kept = new JSONArray();
        List<String> consumed = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String id = item.optString("purchaseId");
            if (ids.contains(id) && item.optString("type").equals("item")) {
                consumed.add(id);
            } else {
                kept.put(item);
            }
        }
        for (String id : ids) {
            results.add(consumed.contains(id) ? new ConsumeVo(id, 0, "consumed") : new ConsumeVo(id, 1, "not owned"));
        }
        prefs().edit().putString("owned", kept.toString()).commit();
        System.out.println("Samsung IAP: consume " + results);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumePurchasedItems(new ErrorVo(0, ""), results);
            }
        });
        return true;
    }

    public void getProductsDetails(String itemIds, final OnGetProductsDetailsListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGetProducts(new ErrorVo(0, ""), new ArrayList<ProductVo>());
            }
        });
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("samsung_iap_stand_in", Context.MODE_PRIVATE);
    }

    private JSONArray owned() {
        try {
            return new JSONArray(prefs().getString("owned", "[]"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String hex(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}

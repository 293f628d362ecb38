// Stand-in for the Amazon Appstore SDK's PurchasingService (com.amazon.device.iap): an app-store
// stand-in. Answers go to the registered PurchasingListener on the main thread, as the SDK's do.
// The store answers unpaid (a purchase comes back FAILED, as when the buyer closes the purchase
// screen) unless a test's own call to setPaid(true) plays a buyer who pays; only tests call it.
// A paid purchase gets a receipt whose id is computed from the Appstore user, the sku and a
// purchase count; it stays unfulfilled, and comes back from getPurchaseUpdates, until
// notifyFulfillment(receiptId, FULFILLED). The Appstore user id is made once per install; the
// store's records are kept in the app's SharedPreferences. Fulfilled receipt ids are printed and
// kept in PurchasingService.fulfilled.
package com.amazon.device.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PurchasingService {
    /** True when the Appstore's App Tester is installed, which answers purchases in sandbox mode. */
    public static boolean IS_SANDBOX_MODE;

    /** Receipt ids fulfilled through notifyFulfillment, oldest first. */
    public static final List<String> fulfilled = new ArrayList<>();

    private static Context context;
    private static PurchasingListener listener;
    private static boolean paid;

    /** Test hook: true plays a buyer who pays for the next purchases; false (the default) one who does not. */
    public static void setPaid(boolean paid) {
        PurchasingService.paid = paid;
    }

    public static void registerListener(Context context, PurchasingListener listener) {
        PurchasingService.context = context.getApplicationContext();
        PurchasingService.listener = listener;
        try {
            context.getPackageManager().getPackageInfo("com.amazon.sdktestclient", 0);
            IS_SANDBOX_MODE = true;
        } catch (PackageManager.NameNotFoundException e) {
            IS_SANDBOX_MODE = false;
        }
    }

    public static void purchase(final String sku) {
        final PurchasingListener target = registered();
        PurchaseResponse response;
        synchronized (PurchasingService.class) {
            if (!paid) {
                response = new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, user(), null);
            } else {
                SharedPreferences sp = prefs();
                int count = sp.getInt("purchases", 0) + 1;
                Receipt receipt = new Receipt(receiptId(user().getUserId() + ":" + sku + ":" + count), sku,
                        ProductType.CONSUMABLE, System.currentTimeMillis(), false);
                List<Receipt> receipts = unfulfilled();
                receipts.add(receipt);
                save(receipts, sp.edit().putInt("purchases", count));
                response = new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, user(), receipt);
            }
        }
        System.out.println("Amazon IAP: purchase " + sku + " -> " + response);
        final PurchaseResponse answer = response;
        post(new Runnable() {
            @Override
            public void run() {
                target.onPurchaseResponse(answer);
            }
        });
    }

    /** Answers the receipts not yet fulfilled. */
    public static void getPurchaseUpdates(boolean reset) {
        final PurchasingListener target = registered();
        final PurchaseUpdatesResponse response;
        synchronized (PurchasingService.class) {
            response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user(),
                    unfulfilled(), false);
        }
        post(new Runnable() {
            @Override
            public void run() {
                target.onPurchaseUpdatesResponse(response);
            }
        });
    }

    /** Every sku asked for is sold here, as a consumable. */
    public static void getProductData(Set<String> skus) {
        final PurchasingListener target = registered();
        Map<String, Product> products = new HashMap<>();
        for (String sku : skus) {
            products.put(sku, new Product(sku, ProductType.CONSUMABLE));
        }
        final ProductDataResponse response = new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL,
                products, new HashSet<String>());
        post(new Runnable() {
            @Override
            public void run() {
                target.onProductDataResponse(response);
            }
        });
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        registered();
        List<Receipt> receipts = unfulfilled();
        for (Receipt receipt : receipts) {
            if (receipt.getReceiptId().equals(receiptId) && result == FulfillmentResult.FULFILLED) {
                receipts.remove(receipt);
                save(receipts, prefs().edit());
                fulfilled.add(receiptId);
                System.out.println("Amazon IAP: receipt " + receiptId + " fulfilled");
                return;
            }
        }
    }

    private static PurchasingListener registered() {
        if (listener == null) {
            throw new IllegalStateException("PurchasingService.registerListener was not called");
        }
        return listener;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("amazon_iap_stand_in", Context.MODE_PRIVATE);
    }

    private static UserData user() {
        SharedPreferences sp = prefs();
        String account = sp.getString("account", null);
        if (account == null) {
            account = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
            sp.edit().putString("account", account).apply();
        }
        return new UserData("amzn1.account." + account, Locale.getDefault().getCountry());
    }

    private static List<Receipt> unfulfilled() {
        List<Receipt> receipts = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs().getString("unfulfilled", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                receipts.add(new Receipt(o.getString("receiptId"), o.getString("sku"), ProductType.CONSUMABLE,
                        o.getLong("purchaseDate"), false));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return receipts;
    }

    private static void save(List<Receipt> receipts, SharedPreferences.Editor editor) {
        try {
            JSONArray array = new JSONArray();
            for (Receipt receipt : receipts) {
                array.put(receipt.toJSON());
            }
            editor.putString("unfulfilled", array.toString()).commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String receiptId(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for ONE store IAP v17's PurchaseClient (com.onestore.iap.api, API version 5): an
// app-store stand-in. Answers go to the listeners on the main thread. The purchase screen answers
// through handlePurchaseData, with the result intent ("responseCode", and for a purchase
// "purchaseData" and "purchaseSignature") that the host activity would forward: unpaid, the buyer
// closes it (RESULT_USER_CANCELED), unless a test's own call to setPaid(true) plays a buyer who
// pays; only tests call it. A purchase's record (its id computed from the app, product and a
// purchase count, the developer payload, the time) is owned until consumed, and a product owned
// and not consumed cannot be bought again. Owned purchases are kept in the app's
// SharedPreferences. The signature is the stand-in's own: Base64 of HMAC-SHA256 over the record,
// keyed with the app's public key. The store has no catalogue: queryProductsAsync answers an
// empty list.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PurchaseClient {
    private static final int API_VERSION = 5;
    private static boolean paid;

    private final Context context;
    private final String base64PublicKey;
    private boolean connected;
    private PurchaseFlowListener purchaseFlow;

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface QueryProductsListener extends ErrorListener {
        void onSuccess(List<ProductDetail> productDetailList);
    }

    public PurchaseClient(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    /** Test hook: true plays a buyer who pays for the next purchases; false (the default) one who closes the screen. */
    public static void setPaid(boolean paid) {
        PurchaseClient.paid = paid;
    }

    public void connect(final ServiceConnectionListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onConnected();
            }
        });
    }

    public void isBillingSupportedAsync(int apiVersion, final BillingSupportedListener listener) {
        if (refused(apiVersion, listener)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener) {
        if (refused(apiVersion, listener)) {
            return;
        }
        final List<PurchaseData> purchases = new ArrayList<>();
        JSONArray owned = owned();
        for (int i = 0; i < owned.length(); i++) {
            JSONObject item = owned.optJSONObject(i);
            if (item.optString("productType").equals(productType)) {
                purchases.add(new PurchaseData(item.optString("purchaseData"), item.optString("signature")));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(purchases, productType);
            }
        });
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                        String productName, String productType, String devPayload, String gameUserId,
                                        boolean promotionApplicable, PurchaseFlowListener listener) {
        if (refused(apiVersion, listener)) {
            return;
        }
        purchaseFlow = listener;
        final Intent result = new Intent();
        if (ownedPurchase(productId) != null) {
            result.putExtra("responseCode", IapResult.RESULT_ITEM_ALREADY_OWNED.getCode());
        } else if (!paid) {
            result.putExtra("responseCode", IapResult.RESULT_USER_CANCELED.getCode());
        } else {
            try {
                SharedPreferences sp = prefs();
                int count = sp.getInt("purchases", 0) + 1;
                String data = new JSONObject().put("orderId", "ONESTORE" + count)
                        .put("packageName", context.getPackageName()).put("productId", productId)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseId", hex(context.getPackageName() + ":" + productId + ":" + count))
                        .put("developerPayload", devPayload).toString();
                String signature = sign(data);
                JSONObject item = new JSONObject().put("productId", productId).put("productType", productType)
                        .put("purchaseData", data).put("signature", signature);
                sp.edit().putInt("purchases", count).putString("owned", owned().put(item).toString()).commit();
                result.putExtra("responseCode", IapResult.RESULT_OK.getCode());
                result.putExtra("purchaseData", data);
                result.putExtra("purchaseSignature", signature);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.out.println("ONE store: purchase " + productId + " -> "
                + IapResult.of(result.getIntExtra("responseCode", -1)));
        post(new Runnable() {
            @Override
            public void run() {
                handlePurchaseData(result);
            }
        });
    }

    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        if (refused(apiVersion, listener)) {
            return;
        }
        JSONArray owned = owned();
        JSONArray kept = new JSONArray();
        boolean consumed = false;
        for (int i = 0; i < owned.length(); i++) {
            JSONObject item = owned.optJSONObject(i);
            String id = new PurchaseData(item.optString("purchaseData"), "").getPurchaseId();
            if (id.equals(purchaseData.getPurchaseId())) {
                consumed = true;
            } else {
                kept.put(item);
            }
        }
        prefs().edit().putString("owned", kept.toString()).commit();
        final boolean done = consumed;
        System.out.println("ONE store: consume " + purchaseData.getPurchaseId() + " -> "
                + (done ? "consumed" : "not owned"));
        post(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    listener.onSuccess(purchaseData);
                } else {
                    listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
                }
            }
        });
    }

    public void queryProductsAsync(int apiVersion, ArrayList<String> productIds, String productType,
                                   final QueryProductsListener listener) {
        if (refused(apiVersion, listener)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(new ArrayList<ProductDetail>());
            }
        });
    }

    /** No login screen is ever opened here, so there is no login result to handle. */
    public boolean handleLoginData(Intent data) {
        return false;
    }

    /** Hands the purchase screen's result to the open purchase flow; false when none is open. */
    public boolean handlePurchaseData(Intent data) {
        PurchaseFlowListener listener = purchaseFlow;
        if (listener == null || data == null) {
            return false;
        }
        purchaseFlow = null;
        IapResult result = IapResult.of(data.getIntExtra("responseCode", IapResult.RESULT_ERROR.getCode()));
        if (result == IapResult.RESULT_OK) {
            listener.onSuccess(new PurchaseData(data.getStringExtra("purchaseData"),
                    data.getStringExtra("purchaseSignature")));
        } else {
            listener.onError(result);
        }
        return true;
    }

    /** Answers the listener at once when the client is not connected or the API version is not 5. */
    private boolean refused(int apiVersion, final ErrorListener listener) {
        if (connected && apiVersion == API_VERSION) {
            return false;
        }
        final IapResult result = connected ? IapResult.RESULT_DEVELOPER_ERROR : IapResult.RESULT_SERVICE_UNAVAILABLE;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(result);
            }
        });
        return true;
    }

    private JSONObject ownedPurchase(String productId) {
        JSONArray owned = owned();
        for (int i = 0; i < owned.length(); i++) {
            if (owned.optJSONObject(i).optString("productId").equals(productId)) {
                return owned.optJSONObject(i);
            }
        }
        return null;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("onestore_iap_stand_in", Context.MODE_PRIVATE);
    }

    private JSONArray owned() {
        try {
            return new JSONArray(prefs().getString("owned", "[]"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(String.valueOf(base64PublicKey).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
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

// Stand-in for KDDI au Market ALML's ALMLClient (com.kddi.market.alml.lib): an app-store
// stand-in for au Market's item receipts. Answers go to the callback on the main thread.
// confirmReceipt answers the item's valid receipt, or -25 (the item's status allows none) when
// there is none; issueReceipt is the purchase: unpaid, the buyer cancels (-20), unless a test's
// own call to setPaid(signingKey) plays a buyer who pays; only tests call it. au Market signs a
// receipt with the app's key pair, so the test passes the private key whose public key the app
// was given (APP_AUKEY): the signature is RSA/ECB/PKCS1 over the MD5 hex of the receipt, Base64.
// A receipt (JSON: package, item, receipt id computed from them and an issue count, time) stays
// valid until invalidateItem uses it up. Receipts are kept in the app's SharedPreferences.
// Requests on an unbound client answer -1 (connection error).
package com.kddi.market.alml.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class ALMLClient {
    private static PrivateKey signingKey;

    private Context context;

    public interface IItemReceiptCallback {
        void onConfirmReceiptResult(int resultCode, String receiptData, String signatureData, Map<String, Object> map);

        void onIssueReceiptResult(int resultCode, String receiptData, String signatureData, Map<String, Object> map);

        void onUpdateReceiptResult(int resultCode, String receiptData, String signatureData, Map<String, Object> map);

        void onInvalidateItemResult(int resultCode, Map<String, Object> map);
    }

    /** Test hook: a key plays a buyer who pays (au Market signs with it); null (the default) one who cancels. */
    public static void setPaid(PrivateKey signingKey) {
        ALMLClient.signingKey = signingKey;
    }

    public int bind(Context context) {
        this.context = context.getApplicationContext();
        return 0;
    }

    public void unbind() {
        context = null;
    }

    public void confirmReceipt(String packageName, final IItemReceiptCallback callback, String itemId,
                               String param1, String param2, int count) {
        final Map<String, Object> map = request(packageName, itemId);
        final String receipt = context == null ? null : prefs().getString("receipt:" + itemId, null);
        final String signature = receipt == null ? null : prefs().getString("signature:" + itemId, null);
        final int resultCode = context == null ? -1 : receipt == null ? -25 : 0;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onConfirmReceiptResult(resultCode, receipt, signature, map);
            }
        });
    }

    public void issueReceipt(String packageName, final IItemReceiptCallback callback, String itemId,
                             String param1, String param2) {
        final Map<String, Object> map = request(packageName, itemId);
        String issued = null;
        String signature = null;
        int code;
        if (context == null) {
            code = -1;
        } else if (prefs().getString("receipt:" + itemId, null) != null) {
            code = -21;
        } else if (signingKey == null) {
            code = -20;
        } else {
            try {
                SharedPreferences sp = prefs();
                int count = sp.getInt("issued", 0) + 1;
                issued = new JSONObject().put("packageName", packageName).put("itemId", itemId)
                        .put("receiptId", md5Hex(packageName + ":" + itemId + ":" + count))
                        .put("issuedAt", System.currentTimeMillis()).toString();
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, signingKey);
                byte[] encrypted = cipher.doFinal(md5Hex(issued).getBytes(StandardCharsets.UTF_8));
                signature = Base64.encodeToString(encrypted, Base64.NO_WRAP);
                sp.edit().putInt("issued", count).putString("receipt:" + itemId, issued)
                        .putString("signature:" + itemId, signature).commit();
                code = 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.out.println("au Market: issue receipt " + itemId + " -> " + (code == 0 ? issued : String.valueOf(code)));
        final int resultCode = code;
        final String receipt = issued;
        final String signed = signature;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onIssueReceiptResult(resultCode, receipt, signed, map);
            }
        });
    }

    public void invalidateItem(String packageName, final IItemReceiptCallback callback, String itemId,
                               String param1, String param2) {
        final Map<String, Object> map = request(packageName, itemId);
        int code = -1;
        if (context != null) {
            String receipt = prefs().getString("receipt:" + itemId, null);
            code = receipt == null ? -25 : 0;
            if (receipt != null) {
                prefs().edit().remove("receipt:" + itemId).remove("signature:" + itemId).commit();
            }
        }
        System.out.println("au Market: invalidate " + itemId + " -> " + code);
        final int resultCode = code;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onInvalidateItemResult(resultCode, map);
            }
        });
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("au_market_alml_stand_in", Context.MODE_PRIVATE);
    }

    private static Map<String, Object> request(String packageName, String itemId) {
        Map<String, Object> map = new HashMap<>();
        map.put("packageName", packageName);
        map.put("itemId", itemId);
        return map;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String md5Hex(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}

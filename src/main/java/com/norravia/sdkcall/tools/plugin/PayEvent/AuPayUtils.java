/*
 * Runs the ALML purchase flow as a chain of callbacks: each JSON string from AuMarketHelper is
 * parsed into a Map and dispatched by method name to the next request. A successful bind leads to
 * confirmReceipt; a successful confirm goes to invalidateItem and a failed one to issueReceipt; a
 * successful issue goes to invalidateItem; a successful invalidate unbinds and confirms the order
 * with the server using the stored receipt. A failed bind, issue or invalidate goes to
 * AuBuyFailUnBind. State is shared through the static result map and the PayUtils singleton, which
 * holds the order id, product id and receipt bean.
 */
package com.norravia.sdkcall.tools.plugin.PayEvent;

import android.text.TextUtils;

import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.AuPaySuccessBean;
import com.norravia.sdkcall.tools.entity.ProductBeans;
import com.norravia.sdkcall.tools.net.PayHttpClient;
import com.norravia.sdkcall.tools.plugin.LoginEvents.PayPlugin;
import com.norravia.sdkcall.tools.utils.AiriErrorUtils;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.tools.utils.StringConverter;
import com.google.gson.GsonBuilder;

import java.util.Map;

public class AuPayUtils {

    /**
     * Fetched once when the class loads and reused, so each failure overwrites the same R_CODE,
     * R_MSG and ORDERID keys.
     */
    final static Map<String, Object> map_payResult = ToUnityResult.getInstance().payResult();


    /**
     * Unbinds, then reports the fixed code 200220 with its looked-up message and the current order
     * id to Unity.
     */
    private static void AuBuyFailUnBind(Double RC) {
        LogUtil.e(PayPlugin.getInstance().getExtraData());
        PayPlugin.getInstance().getAuMarketHelper().Unbind();
        map_payResult.put("R_CODE", 200220);
        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(Integer.valueOf(200220)));
        map_payResult.put("ORDERID", PayUtils.getInstance().getPayOrderId());
        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
    }

    public static void UnitySendMessage(String methodName, String message) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(String.class, new StringConverter());
        // Gson reads untyped JSON numbers in a Map as Double, which is why result codes are cast
        // to Double and compared with 0.0; {"resultCode":-99} yields -99.0.
        Map map = builder.create().fromJson(message, Map.class);

        // The product is looked up from the current PayUtils product id, and its store product id
        // is the item id for every later ALML request.
        ProductBeans.ProductsBean auProductbean = NorraViaUtils.getInstance().getAuProductbean(PayUtils.getInstance().getProductId());

        LogUtil.e(auProductbean.getStoreProductId());

        LogUtil.e(" UnitySendMessage"+map.toString() + " & " + methodName);
        if (methodName.contains("CallbackBind")) {
            if ((Double) map.get("resultCode")==0.0) {
                PayPlugin.getInstance().getAuMarketHelper().confirmReceipt(auProductbean.getStoreProductId());
            } else {
                AuBuyFailUnBind((Double) map.get("resultCode"));
            }
        }

        if (methodName.contains("CallbackConfirmReceipt")) {
            String signature = (String) map.get("signature");
            String receiptdata = (String) map.get("receipt");
            if (!TextUtils.isEmpty(signature)) {
                PayUtils.getInstance().setAuPaySuccessBean(new AuPaySuccessBean(signature,receiptdata));
            }
            // Stored whatever the callback carried, even an empty signature after a failed check,
            // so issueReceipt's callback replaces it only when it brings a non-empty signature.
            PayUtils.getInstance().setAuPaySuccessBean(new AuPaySuccessBean(signature,receiptdata));
            if ((Double) map.get("resultCode")==0.0) {
                PayPlugin.getInstance().getAuMarketHelper().invalidateItem(auProductbean.getStoreProductId());
            } else {
                // Any nonzero code, including -99 from a failed signature check, falls back to
                // issueReceipt for the same item.
                PayPlugin.getInstance().getAuMarketHelper().issueReceipt(auProductbean.getStoreProductId());
            }
        }

        if (methodName.contains("CallbackIssueReceipt")) {
            String signature = (String) map.get("signature");
            String receiptdata = (String) map.get("receipt");
            if (!TextUtils.isEmpty(signature)) {
                PayUtils.getInstance().setAuPaySuccessBean(new AuPaySuccessBean(signature,receiptdata));
            }

            if ((Double) map.get("resultCode")==0.0) {
                PayPlugin.getInstance().getAuMarketHelper().invalidateItem(auProductbean.getStoreProductId());
            } else {
                AuBuyFailUnBind((Double) map.get("resultCode"));
            }
        }


        if (methodName.contains("CallbackInvalidateItem")) {
            if ((Double) map.get("resultCode")==0.0) {
                PayPlugin.getInstance().getAuMarketHelper().Unbind();
                // Unbinds before calling the server, then sends the order id, extra data and both
                // values of the stored receipt bean.
                PayHttpClient.getInstance().service_confirm_order(PayUtils.getInstance().getPayOrderId()
                        , PayPlugin.getInstance().getExtraData(), PayUtils.getInstance().getAuPaySuccessBean().getReceiptData(), PayUtils.getInstance().getAuPaySuccessBean().getReceiptInfo()
                        , new PayHttpClient.CCallback() {
                            @Override
                            public void onSuccess(Map<String, Object> map) {
                                // A second unbind here is harmless because exeUnbind does nothing
                                // when not bound.
                                PayPlugin.getInstance().getAuMarketHelper().Unbind();
                                ToUnityResult.getInstance().setCallbackInfo(map);
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
            } else {
                AuBuyFailUnBind((Double) map.get("resultCode"));
            }
        }


    }

}

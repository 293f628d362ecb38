/*
 * Wraps the One Store PurchaseClient in asynchronous steps, each reporting through its own small
 * listener: connect and check billing support, list unconsumed in-app purchases, launch a
 * purchase, and look up product details. A separate call consumes a purchase and always forwards a
 * prepared result map to Unity. init must finish before the other calls, because it creates the
 * shared purchaseClient they all use. getErrorCode turns store failures into numeric codes, with
 * each caller supplying its own fallback, while remote and security exceptions report 200260
 * directly. The hosting activity must pass its results to onActivityResult so the client can
 * finish its login and purchase screens.
 */
package com.norravia.sdkcall.tools.plugin.PayEvent.oneStore;

import android.app.Activity;
import android.content.Intent;

import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.PurchaseInfo;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneStoreIapHelper {
    /**
     * Request codes that tag the login and purchase screens; onActivityResult uses them to route
     * results back to purchaseClient.
     */
    private static final int LOGIN_REQUEST_CODE = 1001;
    private static final int PURCHASE_REQUEST_CODE = 2001;
    /**
     * Created by init and used by every other method; it is null until init runs, so calling any
     * of them first would fail.
     */
    private PurchaseClient purchaseClient;
    /**
     * In-app API version passed to every PurchaseClient call.
     */
    private static final int IAP_API_VERSION = 5;

    public void init(Activity activity, final OnInitListener initListener) {
        // The public key is read from the application metadata entry oneStore_publicKey and handed
        // to the client together with the activity.
        String publicKey = NorraViaUtils.getInstance().getApplicationMateData(activity, "oneStore_publicKey");
        purchaseClient = new PurchaseClient(activity, publicKey);
        purchaseClient.connect(new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onConnected() {
                // 인앱 서비스 연결 성공
                LogUtil.d("oneStore onConnected");
                // Connecting is not enough on its own; initListener hears onSuccess only after the
                // billing support check also passes.
                checkBillingSupportedAndLoadPurchases(initListener);
            }

            @Override
            public void onDisconnected() {
                // 인앱 서비스 연결 실패
                LogUtil.d("oneStore connect onDisconnected");

            }

            @Override
            public void onErrorNeedUpdateException() {
                LogUtil.d("oneStore connect onErrorNeedUpdateException");
                initListener.onErrorNeedUpdateException();
            }
        });
    }

    private void checkBillingSupportedAndLoadPurchases(final OnInitListener initListener) {
        purchaseClient.isBillingSupportedAsync(IAP_API_VERSION, new PurchaseClient.BillingSupportedListener() {
            @Override
            public void onSuccess() {
                initListener.onSuccess();
            }

            @Override
            public void onError(IapResult result) {
                // Known IapResult values map to specific codes; any other value falls back to
                // 200260.
                int r_code = getErrorCode(result, 200260);
                String r_msg = "isBillingSupportedAsync  onError " + result.getCode() + ": " + result.getDescription();
                initListener.onError(r_code, r_msg);
            }

            @Override
            public void onErrorRemoteException() {
                initListener.onError(200260, "isBillingSupportedAsync  onErrorRemoteException");
            }

            @Override
            public void onErrorSecurityException() {
                initListener.onError(200260, "isBillingSupportedAsync  onErrorSecurityException");
            }

            @Override
            public void onErrorNeedUpdateException() {
                initListener.onErrorNeedUpdateException();
            }
        });

    }

    /**
     * Receives the outcome of init after the connection and billing check; error codes come from
     * getErrorCode or are 200260.
     */
    interface OnInitListener {

        void onSuccess();

        void onError(int code, String msg);

        void onErrorNeedUpdateException();
    }


    public void queryPurchasesAsync(final OnQueryPurchasesListener listener) {

        // Lists in-app purchases the store still holds as unconsumed; the pay plugin treats them
        // as purchases waiting to be confirmed and consumed.
        purchaseClient.queryPurchasesAsync(IAP_API_VERSION, IapEnum.ProductType.IN_APP.getType(), new PurchaseClient.QueryPurchaseListener() {
            @Override
            public void onError(IapResult result) {
                int r_code = getErrorCode(result, 200260);
                String r_msg = "queryPurchasesAsync  onError  " + result.getCode() + ": " + result.getDescription();
                listener.onError(r_code, r_msg);
            }

            @Override
            public void onErrorRemoteException() {
                listener.onError(200260, "queryPurchasesAsync  onErrorRemoteException");
            }

            @Override
            public void onErrorSecurityException() {
                listener.onError(200260, "queryPurchasesAsync  onErrorSecurityException");
            }

            @Override
            public void onErrorNeedUpdateException() {
                listener.onErrorNeedUpdateException();
            }

            @Override
            public void onSuccess(List<PurchaseData> purchaseDataList, String s) {
                // The store's second argument is dropped; only the list is passed on, and it may
                // be empty.
                listener.onSuccess(purchaseDataList);

            }
        });
    }

    interface OnQueryPurchasesListener {

        void onSuccess(List<PurchaseData> data);

        void onError(int code, String msg);

        void onErrorNeedUpdateException();
    }

    public void pay(Activity activity, final String skuId, final String orderId, final String extradata, final OnPayListener listener) {
        // The order id and extra data are packed into the developer payload, which the store
        // returns with the purchase so OneStorePayPlugin.confirmOrder can recover them.
        PurchaseInfo pi = new PurchaseInfo(orderId, extradata);
        String devPayload = pi.getPurchaseInfo(pi);
        // Opens the store's purchase screen under PURCHASE_REQUEST_CODE; the flow depends on
        // onActivityResult handing that screen's result to handlePurchaseData.
        purchaseClient.launchPurchaseFlowAsync(
                IAP_API_VERSION,
                activity,
                PURCHASE_REQUEST_CODE,
                skuId,
                "",
                IapEnum.ProductType.IN_APP.getType(),
                devPayload,
                "", false,
                new PurchaseClient.PurchaseFlowListener() {
                    @Override
                    public void onSuccess(PurchaseData purchaseData) {
                        listener.onSuccess(purchaseData);
                    }

                    @Override
                    public void onError(IapResult result) {
                        // Purchase errors fall back to 200231 instead of 200260, so a user cancel
                        // becomes 200340 and an unlisted result becomes 200231.
                        int r_code = getErrorCode(result, 200231);
                        String r_msg = "launchPurchaseFlowAsync onError " + result.getCode() + ":  " + result.getDescription();
                        listener.onError(r_code, r_msg);

                    }

                    @Override
                    public void onErrorRemoteException() {
                        listener.onError(200260, "launchPurchaseFlowAsync  onErrorRemoteException");
                    }

                    @Override
                    public void onErrorSecurityException() {
                        listener.onError(200260, "launchPurchaseFlowAsync  onErrorSecurityException");
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        listener.onErrorNeedUpdateException();
                    }
                });
    }


    interface OnPayListener {

        void onSuccess(PurchaseData data);

        void onError(int code, String msg);

        void onErrorNeedUpdateException();
    }

    /**
     * Consumes a purchase the server has already confirmed. Every outcome, success or any error,
     * sends the same map_payResult to Unity, so the game gets the payment result even when
     * consumption fails; failures are only logged with code 200401.
     */
    public void consumeAsync(PurchaseData purchaseData, Map<String, Object> map_payResult) {
        purchaseClient.consumeAsync(IAP_API_VERSION,
                purchaseData,
                new PurchaseClient.ConsumeListener() {
                    @Override
                    public void onSuccess(PurchaseData purchaseData) {
                        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                    }

                    @Override
                    public void onError(IapResult result) {
                        LogUtil.e("200401;Payment consume failed:OneStore:onError:" + map_payResult);
                        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                    }

                    @Override
                    public void onErrorRemoteException() {
                        LogUtil.e("200401;Payment consume failed:OneStore:onErrorRemoteException:" + map_payResult);
                        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                    }

                    @Override
                    public void onErrorSecurityException() {
                        LogUtil.e("200401;Payment consume failed:OneStore:onErrorSecurityException:" + map_payResult);
                        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        LogUtil.e("200401;Payment consume failed:OneStore:onErrorNeedUpdateException:" + map_payResult);
                        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                    }
                });
    }

    public void queryProductsAsync(ArrayList<String> skuIdArray, final OnQueryProductsListener listener) {
        purchaseClient.queryProductsAsync(IAP_API_VERSION, skuIdArray, IapEnum.ProductType.IN_APP.getType(), new PurchaseClient.QueryProductsListener() {
            @Override
            public void onSuccess(List<ProductDetail> productDetailArrayList) {
                // Indexes the returned details by product id so they can be looked up by sku; if
                // two entries share an id, the later one wins, and an empty list gives an empty
                // map.
                HashMap<String, ProductDetail> mSkuDetailsHashMap = new HashMap<String, ProductDetail>(productDetailArrayList.size());
                for (ProductDetail mSkuDetails : productDetailArrayList) {
                    mSkuDetailsHashMap.put(mSkuDetails.getProductId(), mSkuDetails);
                }
                listener.onSuccess(mSkuDetailsHashMap);
            }

            @Override
            public void onError(IapResult result) {
                // Product lookup errors fall back to 200350.
                int r_code = getErrorCode(result, 200350);
                String r_msg = "queryProductsAsync  onError " + result.getCode() + ": " + result.getDescription();
                listener.onError(r_code, r_msg);
            }

            @Override
            public void onErrorRemoteException() {
                listener.onError(200260, "queryProductsAsync  onErrorSecurityException");
            }

            @Override
            public void onErrorSecurityException() {
                listener.onError(200260, "queryProductsAsync  onErrorSecurityException");
            }

            @Override
            public void onErrorNeedUpdateException() {
                listener.onErrorNeedUpdateException();
            }
        });

    }

    interface OnQueryProductsListener {

        void onSuccess(HashMap<String, ProductDetail> productDetailArrayList);

        void onError(int code, String msg);

        void onErrorNeedUpdateException();
    }

    /**
     * Translates a store result into this SDK's codes. For example, RESULT_USER_CANCELED gives
     * 200340, RESULT_DEVELOPER_ERROR and RESULT_ERROR both give 200250, RESULT_OK gives 0, and any
     * value not listed keeps defaultCode.
     */
    private int getErrorCode(IapResult result, int defaultCode) {
        int r_code = defaultCode;
        switch (result) {
            case RESULT_OK:
                r_code = 0;
                break;
            case RESULT_USER_CANCELED:
                // 사용자가 결제창을 닫았을 경우
                r_code = 200340;
                break;
            case RESULT_SERVICE_UNAVAILABLE:
                // 네트워크 연결이 끊어졌습니다
                r_code = 200330;
                break;
            case RESULT_BILLING_UNAVAILABLE:
                // 현재 기기에서 In-app Billing을 서비스할 수 없는 경우, 인앱 결제 미지원 단말
                r_code = 200240;
                break;
            case RESULT_ITEM_UNAVAILABLE:
                // 상품이 판매하지 않거나, 정책에 의해 구매할 수 없음
                r_code = 200300;
                break;
            case RESULT_DEVELOPER_ERROR:
            case RESULT_ERROR:
                // 알 수 없는 오류
                r_code = 200250;
                break;
            case RESULT_ITEM_ALREADY_OWNED:
                // 이미 구매한 상품입니다
                r_code = 200280;
                break;
            case RESULT_ITEM_NOT_OWNED:
                //구매된 상품이 없습니다
                r_code = 200290;
                break;
            case RESULT_NEED_LOGIN:
                // 현재 로그인되어 있지 않습니다.
                r_code = 100307;
                break;
            case RESULT_NEED_UPDATE:
                // 현재 업데이트가 필요합니다.
                r_code = 200270;
                break;
            default:
                break;
        }
        return r_code;
    }

    /**
     * The activity's results must be passed in here, and request codes other than the two above
     * are ignored. For RESULT_OK the data goes to purchaseClient, which reports whether it
     * recognised it. Any other result code is only logged as a cancel.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LOGIN_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // 정상적인 로그인 프로세스 진행
                    boolean isHandled = purchaseClient.handleLoginData(data);
                    if (!isHandled) {
                        LogUtil.d("onActivityResult handleLoginData false ");
                    }
                } else {
                    // 사용자가 로그인 창을 닫은 경우(resultCode = RESULT_CANCELED)
                    LogUtil.d("onActivityResult user canceled");
                }
                break;
            case PURCHASE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // 정상적인 구매 프로세스 진행
                    boolean isHandled = purchaseClient.handlePurchaseData(data);
                    if (!isHandled) {
                        LogUtil.d("onActivityResult handlePurchaseData false ");
                    }
                } else {
                    // 사용자가 결제창을 닫은 경우(resultCode = RESULT_CANCELED)
                    LogUtil.d("onActivityResult user canceled");
                }
                break;
            default:
                break;
        }
    }
}

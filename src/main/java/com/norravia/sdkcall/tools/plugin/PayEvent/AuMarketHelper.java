/*
 * Wraps the ALML client to bind, confirm or issue a receipt and invalidate an item, and turns each
 * result into a small JSON string passed to AuPayUtils.UnitySendMessage, which picks the next
 * step. Init must run first: it stores the package name and, on the UI thread of
 * NorraVia.instance, takes the ALMLManager singleton, loads the public key, sets the context and
 * caches the client, and the other methods use those fields. On a zero result code the receipt
 * callbacks verify the signature with checkSignatureReceipt, and a mismatch or exception is
 * reported as code -99 with an empty receipt and signature.
 */
package com.norravia.sdkcall.tools.plugin.PayEvent;

import android.app.Activity;
import android.app.ProgressDialog;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.kddi.market.alml.lib.ALMLClient;

import java.util.Map;

public  class AuMarketHelper {
	
	protected ALMLClient mALMLClient;

    protected ALMLManager mAlmlMng;

	protected static ProgressDialog mProgressDlg;	

	// package name passed to ALML requests
	private String mPackageName;

	/**
	 * The Runnable runs later on the UI thread, so mAlmlMng and mALMLClient are only set once it
	 * has run; Bind and the receipt calls need that to have happened.
	 */
	public void Init(final String strPublicKey, String strPackageName) {
		LogUtil.e("au init");

			mPackageName = strPackageName;

			final Activity activity = NorraVia.instance;
			activity.runOnUiThread(new Runnable() {

				public void run() {

					mAlmlMng = ALMLManager.getInstance();

					mAlmlMng.setPublicKey(strPublicKey);

					mAlmlMng.setContext(activity);
					mALMLClient = mAlmlMng.getALMLClient();
				}

			});
	}

	public void Bind() {

		// exeBind unbinds first if already bound and returns 0 on success, so {"resultCode":0}
		// tells UnitySendMessage to go on to confirmReceipt, and any other code ends the purchase.
		int RC = mAlmlMng.exeBind();
		AuPayUtils.UnitySendMessage("CallbackBind","{\"resultCode\":"+RC+"}");
	}

	public void Unbind() {
		if (mAlmlMng != null) {
			//Unbind
			mAlmlMng.exeUnbind();
		}
	}

	/**
	 * confirmReceipt
	 * @param itemId  item id
	 */
	public void confirmReceipt(String itemId) {

		// A null id becomes an empty string and the request is still sent, whereas issueReceipt
		// and invalidateItem log and return without a request.
		if (itemId == null)
			itemId ="";
		LogUtil.e(itemId+" = = = = = = = = "+mPackageName);

			mALMLClient.confirmReceipt(mPackageName, mItemReceiptCallback, itemId, "", "", 1);

	}
	
	public void issueReceipt(String itemId) {
		if (itemId == null) {System.err.println("itemId is null"); return; }

			mALMLClient.issueReceipt(mPackageName, mItemReceiptCallback, itemId, "", "");
		
	}

	/**
	 * Invalidate item
	 * @param itemId
	 */
	public void invalidateItem(String itemId) {
		if (itemId == null) {System.err.println("itemId is null"); return; }

			mALMLClient.invalidateItem(mPackageName, mItemReceiptCallback, itemId, "", "");

	}

    /**
     * Callback
     */
    private ALMLClient.IItemReceiptCallback mItemReceiptCallback = new ALMLClient.IItemReceiptCallback(){

        public void onConfirmReceiptResult(int resultCode, String receiptData, String signatureData, Map<String, Object> map) {
            LogUtil.e("map:"+map);
            if(resultCode == 0){
                try {
                    if (mAlmlMng.checkSignatureReceipt(receiptData, signatureData)) {
                        // Turns each " into \" so the receipt can sit inside the JSON string
                        // literal built below; for example {"a":1} becomes {\"a\":1}.
                        receiptData = receiptData.replaceAll("\"", "\\\\\"");
                    }else{
                        // A signature that does not match the MD5 hex of the receipt is reported
                        // as -99, which the caller handles like any other nonzero code.
                        receiptData = "";
                        signatureData = "";
                        resultCode = -99;
                    }
                } catch (Exception e) {
                    System.err.println(e);
                    receiptData = "";
                    signatureData = "";
                    resultCode = -99;

                }
            }else{
                // Nonzero codes skip verification; null fields become empty strings so the message
                // carries "" rather than the text null.
                receiptData = receiptData != null ? receiptData.replaceAll("\"", "\\\\\"") : "";
                signatureData = signatureData != null ? signatureData : "";
            }
            AuPayUtils.UnitySendMessage("CallbackConfirmReceipt","{\"resultCode\":"+resultCode+",\"receipt\":\""+receiptData+"\",\"signature\":\""+signatureData+"\"}");


        }

        public void onIssueReceiptResult(int resultCode, String receiptData, String signatureData, Map<String, Object> map) {
            LogUtil.e("map:"+map);

            if(resultCode == 0){
                try {
                    if (mAlmlMng.checkSignatureReceipt(receiptData, signatureData)) {
                        receiptData = receiptData.replaceAll("\"", "\\\\\"");
                    }else{
                        receiptData = "";
                        signatureData = "";
                        resultCode = -99;
                    }
                } catch (Exception e) {
                    System.err.println(e);
                    receiptData = "";
                    signatureData = "";
                    resultCode = -99;
                }
            }else{
                receiptData = receiptData != null ? receiptData.replaceAll("\"", "\\\\\"") : "";
                signatureData = signatureData != null ? signatureData : "";
            }

            AuPayUtils.UnitySendMessage("CallbackIssueReceipt","{\"resultCode\":"+resultCode+",\"receipt\":\""+receiptData+"\",\"signature\":\""+signatureData+"\"}");
        }

        // Update results are only logged and never forwarded, so they do not move the purchase
        // flow on.
        public void onUpdateReceiptResult(int resultCode, String receiptData, String signatureData, Map<String, Object> map) {
            LogUtil.e("map:"+ map);
        }

        // Only the code is forwarded; a zero code leads the caller to unbind and confirm the order
        // with the server.
        public void onInvalidateItemResult(int resultCode, Map<String, Object> map) {
            LogUtil.e("map:"+ map);
            AuPayUtils.UnitySendMessage("CallbackInvalidateItem","{\"resultCode\":"+resultCode+"}");
        }
    };

    boolean invalidBeforeBuy;


}

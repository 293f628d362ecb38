package com.norravia.sdkcall.tools.plugin.PayEvent;

import android.content.Context;

import com.norravia.sdkcall.tools.utils.LogUtil;
import com.kddi.market.alml.lib.ALMLClient;
import com.kddi.market.alml.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ALMLManager {

	private static ALMLManager ins = new ALMLManager();

	// ALML client
	private ALMLClient mALMLClient;
	// public key object
	private PublicKey mPublicKey;

	private Context mContext;

	private boolean mIsBinded;


	private ALMLManager() {
		// Set ALML client
		mALMLClient = new ALMLClient();
		// No ALMLService connection
		mIsBinded = false;

	}

	public static ALMLManager getInstance() {
		if (ins==null){
			synchronized (ALMLManager.class){
				if (ins == null) {
					ins= new ALMLManager();
				}
			}
		}
		return ins;

	}

	public ALMLClient getALMLClient() {
		return mALMLClient;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	/**
	 * Set public key
	 * @param string
	 */
	public void setPublicKey(String string) {
		createPublicKey(string);
	}

	/**
	 * Execute bind
	 */
	public int exeBind() {
		// Check if already bound
		if (mIsBinded) {
			exeUnbind();
		}
		// Bind with ALMLService
		int result = mALMLClient.bind(mContext);

		String errMessage = "";
		switch (result) {
		case 0:
			mIsBinded = true;
			break;
		case -99:
			errMessage = "ALML_APPLICATION_ERROR(" + result + ")";
			break;
		case -2:
			errMessage = "ALML_PERMISSION_ERROR(" + result + ")";
			break;
		case -1:
			errMessage = "ALML_MARKET_APP_NOTHING(" + result + ")";
			break;
		default:
			// Unknown error
			errMessage = "unknown result(" + result + ")";
		}

		if (errMessage.length() > 0) {

			LogUtil.e(errMessage);

		}

		return result;
	}

	/**
	 * Execute unbind
	 */
	public void exeUnbind() {
		// Check if already bound
		if (mIsBinded) {
			// Unbind with ALMLService
			mALMLClient.unbind();
			// There is no connection with ALMLService
			mIsBinded = false;
		}
	}

	/**
	 * Generate public key object
	 * @param string public key
	 */
	public void createPublicKey(String string) {

		KeyFactory keyFactory;
		try {
			// Generate "public key" object
			keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(Base64.decode(string, 2));
			mPublicKey = keyFactory.generatePublic(x509EncodedKeySpec);
		} catch (NoSuchAlgorithmException e) {
			mPublicKey = null;
		} catch (InvalidKeySpecException e) {
			mPublicKey = null;
		}
	}

	/**
	 * Get message for result code
	 * @param resultCode
	 * @return message
	 */
	public String getResultMsg(int resultCode) {

		String resultMsg = "";

		switch (resultCode) {
		case -1:
			resultMsg = "ALML_CONNECT_ERROR"+"("+resultCode+")";
			break;
		case -99:
			resultMsg = "ALML_APPLICATION_ERROR"+"("+resultCode+")";
			break;
		case -8:
			resultMsg = "ALML_INPUT_ERROR"+"("+resultCode+")";
			break;
		case -2:
			resultMsg = "ALML_SERVER_ERROR"+"("+resultCode+")";
			break;
		case -98:
			resultMsg = "ALML_MARKET_APP_DISCONNECT"+"("+resultCode+")";
			break;
		case -3:
			resultMsg = "ALML_SERVER_MAINTENANCE"+"("+resultCode+")";
			break;
		case -5:
			resultMsg = "ALML_UPDATING"+"("+resultCode+")";
			break;
		case -6:
			resultMsg = "ALML_NEED_VERSION_UP"+"("+resultCode+")";
			break;
		case -4:
			resultMsg = "ALML_AUTH_ERROR"+"("+resultCode+")";
			break;
		case -20:
			resultMsg = "ALML_ITEM_BUY_CANCEL"+"("+resultCode+")";
			break;
		case -22:
			resultMsg = "ALML_ITEM_USE_CANCEL"+"("+resultCode+")";
			break;
		case -23:
			resultMsg = "ALML_ITEM_NOT_UPDATE"+"("+resultCode+")";
			break;
		case -24:
			resultMsg = "ALML_ITEM_NOT_REGISTERED"+"("+resultCode+")";
			break;
		case -27:
			resultMsg = "ALML_ITEM_SETTING_EXCLUDED"+"("+resultCode+")";
			break;
		case -26:
			resultMsg = "ALML_ITEM_UPDATE_EXCLUDED"+"("+resultCode+")";
			break;
		case -28:
			resultMsg = "ALML_ITEM_MISMATCH_COUNT"+"("+resultCode+")";
			break;
		case -21:
			resultMsg = "ALML_ALREADY_BOUGHT"+"("+resultCode+")";
			break;
		case -25:
			resultMsg = "ALML_ITEM_STATUS_INVALID"+"("+resultCode+")";
			break;
		default:
			// Unknown error
			resultMsg = "unknown result(" + resultCode + ")";
			break;
		}

		return resultMsg;
	}

	/**
	 * Validate the receipt
	 * @param receiptData -> 许可证书
	 * @param signatureData -> 签名数据
	 * @return If verification is valid, return true
	 * @throws Exception
	 */
	public boolean checkSignatureReceipt(String receiptData, String signatureData) throws Exception {

		// Decode the signature data received in the callback
		byte[] enc_signature = Base64.decode(signatureData, 2);

		Cipher cipher = null;
		try {
			// Create cipher object
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			// Initialize cipher with mode and public key
			cipher.init(Cipher.DECRYPT_MODE, mPublicKey);

		} catch (NoSuchAlgorithmException e) {
			throw e;
		} catch (NoSuchPaddingException e) {
			throw e;
		} catch (InvalidKeyException e) {
			throw e;
		}

		String checkResult = "";
		try {
			// Decrypt signature data with cipher object
			checkResult = new String(cipher.doFinal(enc_signature));
		} catch (IllegalBlockSizeException e) {
			throw e;
		} catch (BadPaddingException e) {
			throw e;
		}

		// Hash the received receipt data string
		byte[] b_receipt_hash = null;
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(receiptData.getBytes());
			b_receipt_hash = md5.digest();
		} catch (NoSuchAlgorithmException e) {
			throw e;
		}

		// Compare the values and verify the validity
		StringBuffer checkSum = new StringBuffer();
		for (int i = 0; i < b_receipt_hash.length; i++) {
			if ((b_receipt_hash[i] & 0xff) < 0x10) {
				checkSum.append("0" + Integer.toHexString((b_receipt_hash[i] & 0xFF)));
			} else {
				checkSum.append(Integer.toHexString((b_receipt_hash[i] & 0xFF)));
			}
		}

		if (checkSum.toString().equals(checkResult)) {
			return true;
		} else {
			return false;
		}
	}
}

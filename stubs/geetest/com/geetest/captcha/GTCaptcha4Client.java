// Stand-in for Geetest captcha v4's GTCaptcha4Client (com.geetest.captcha). verifyWithCaptcha()
// opens the captcha for the user with a new challenge (a random lot number); solving it is the
// user's part, played by a test's call or a start-script line:
//   GTCaptcha4Client.solve()  the user solves the open captcha: onSuccess(true, JSON of
//                             captcha_id, lot_number, pass_token, gen_time, captcha_output), where
//                             pass_token and captcha_output are SHA-256 digests of the captcha id,
//                             the lot number and the solving time;
//   GTCaptcha4Client.close()  the user closes it: onFailure(JSON of code "closed" and msg).
// A captcha without an id cannot load and fails at once. The listeners run on the main thread.
package com.geetest.captcha;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class GTCaptcha4Client {
    private static GTCaptcha4Client open;

    private String captchaId;
    private GTCaptcha4Config config;
    private OnSuccessListener onSuccessListener;
    private OnFailureListener onFailureListener;
    private String lotNumber;

    public interface OnSuccessListener {
        void onSuccess(boolean status, String response);
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }

    /** A client whose captcha shows over the given context's window. */
    public static GTCaptcha4Client getClient(Context context) {
        return new GTCaptcha4Client();
    }

    public GTCaptcha4Client init(String captchaId, GTCaptcha4Config config) {
        this.captchaId = captchaId;
        this.config = config;
        return this;
    }

    public GTCaptcha4Client addOnSuccessListener(OnSuccessListener listener) {
        onSuccessListener = listener;
        return this;
    }

    public GTCaptcha4Client addOnFailureListener(OnFailureListener listener) {
        onFailureListener = listener;
        return this;
    }

    public void verifyWithCaptcha() {
        if (captchaId == null || captchaId.isEmpty()) {
            final String error = error("invalid_id", "The captcha id is empty");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    fail(error);
                }
            });
            return;
        }
        byte[] lot = new byte[16];
        new SecureRandom().nextBytes(lot);
        lotNumber = hex(lot);
        synchronized (GTCaptcha4Client.class) {
            open = this;
        }
        System.out.println("GTCaptcha4: captcha " + captchaId + " open (" + (config == null ? null : config.language)
                + "), lot " + lotNumber);
    }

    /** The user's part: the user solves the open captcha. */
    public static void solve() {
        GTCaptcha4Client client = take();
        long genTime = System.currentTimeMillis() / 1000;
        String passToken = hex(sha256(client.captchaId + ":" + client.lotNumber + ":" + genTime));
        String output = Base64.encodeToString(sha256(client.lotNumber + ":" + passToken),
                Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
        JSONObject response = new JSONObject();
        try {
            response.put("captcha_id", client.captchaId);
            response.put("lot_number", client.lotNumber);
            response.put("pass_token", passToken);
            response.put("gen_time", String.valueOf(genTime));
            response.put("captcha_output", output);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("GTCaptcha4: solved " + response);
        if (client.onSuccessListener != null) {
            client.onSuccessListener.onSuccess(true, response.toString());
        }
    }

    /** The user's part: the user closes the open captcha without solving it. */
    public static void close() {
        GTCaptcha4Client client = take();
        System.out.println("GTCaptcha4: closed " + client.captchaId);
        client.fail(error("closed", "The user closed the captcha"));
    }

    private static synchronized GTCaptcha4Client take() {
        if (open == null) {
            throw new IllegalStateException("no captcha is open");
        }
        GTCaptcha4Client client = open;
        open = null;
        return client;
    }

    private void fail(String error) {
        if (onFailureListener != null) {
            onFailureListener.onFailure(error);
        }
    }

    private static String error(String code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}

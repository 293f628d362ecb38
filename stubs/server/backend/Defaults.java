// Stand-in for the game's backend server, used by tests and the start script: the starting values of its
// mutable tables (settings, error-code texts, products, agreements). The host changes them through
// BackendServer.settings(), errorCodes(), products() and agreements().
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Defaults {

    /** Stores the client names in pay/createOrder and confirmOrder. */
    static final String[] STORES = {"googleplay", "amazon", "samsung", "onestore", "au"};

    private Defaults() {
    }

    /**
     * The settings object of app/getSettings: only what init needs (a non-empty object; app_debug and
     * LOG_ENABLE as numbers). Play Games, captcha, Adjust and the rest stay off until the host sets them.
     */
    static Map<String, Object> settings() {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("app_debug", 1);
        s.put("LOG_ENABLE", 0);
        return s;
    }

    /**
     * Two products per store: productId is the game's id, storeProductId the store's id; currencyCode is
     * the ISO 4217 numeric code ("840" US dollar).
     */
    static List<Map<String, Object>> products() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String store : STORES) {
            list.add(product("gem_60", store, "840", 0.99));
            list.add(product("gem_300", store, "840", 4.99));
        }
        return list;
    }

    static Map<String, Object> product(String productId, String storeId, String currencyCode, double price) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("productId", productId);
        p.put("storeProductId", storeId + "." + productId);
        p.put("storeId", storeId);
        p.put("currencyCode", currencyCode);
        p.put("price", price);
        return p;
    }

    /**
     * Key "AGREEMENT" is served by GET app/agreement; the other keys by other/agreement's q. Unknown keys
     * give an empty list.
     */
    static Map<String, List<String>> agreements() {
        Map<String, List<String>> a = new LinkedHashMap<>();
        a.put("AGREEMENT", new ArrayList<>(List.of("Terms of Service", "Privacy Policy")));
        a.put("SHOP_AGREEMENT_1", new ArrayList<>(List.of("Payment Services Act notice")));
        a.put("SHOP_AGREEMENT_2", new ArrayList<>(List.of("Specified Commercial Transactions Act notice")));
        a.put("SHOP_AGREEMENT_3", new ArrayList<>(List.of("Parental consent for purchases by minors")));
        return a;
    }

    /** app/getCode's table: R_CODE (as a numeric string) to message. */
    static Map<String, String> errorCodes() {
        Object[] t = {
            -1, "Unknown Error",
            0, "Success",
            100100, "Device ID is banned",
            100110, "Verification failed",
            100111, "Account creation failed",
            100112, "Account creation success; Account binding failed",
            100113, "Account binding success; Verification failed",
            100114, "IP is restricted during login creation",
            100115, "Device ID is banned during login creation",
            100116, "UID is banned during login creation",
            100117, "Missing parameters",
            100120, "Login failed, IP is restricted",
            100130, "Login failed, UID is banned",
            100140, "Access Token verification failed",
            100150, "UID does not match with Transcode",
            100160, "User birthday has already been added",
            100170, "Invalid birthday format",
            100180, "The third party account is not bound with any game account",
            100190, "Failed to verify the third party parameter",
            100200, "The third party account is already bound with another UID",
            100201, "The Google Play Games account is already bound with another UID",
            100202, "This account is already bound with another Google Play Games account",
            100203, "The Google Play Games account and this account are both bound elsewhere",
            100204, "Google Play Games account not bound",
            100206, "Login success; Google Play Games account bound",
            100210, "The third party account does not match with the one bound to this account",
            100211, "Platform binding error",
            100212, "Platform unbinding error",
            100213, "Unable to unbind the account",
            100214, "Google Play Games must be unbound as well",
            100215, "Twitter binding refused",
            100216, "Twitter rebinding refused",
            100217, "Twitter login refused",
            100218, "Twitter login refused",
            100220, "Authorization canceled",
            100221, "FB authorization failed",
            100222, "TW authorization failed",
            100223, "Google authorization failed",
            100224, "Unable to use Google service",
            100225, "Google authorization was canceled by user",
            100226, "Unable to login during another login request",
            100227, "Failed to login with the current account",
            100228, "The account was already deleted by user",
            100229, "Account deletion cannot be performed repeatedly",
            100230, "Initialization failed",
            100231, "Failed to restore, the account was deleted completely",
            100232, "Unable to restore, no deletion history of the account",
            100233, "Unable to login, the account was deleted",
            100234, "The account is not authorized to login",
            100235, "No verification code was requested for this account",
            100240, "Apple authorization failed",
            100241, "Apple authorization canceled",
            100242, "Apple authorization response invalid",
            100243, "Apple authorization not handled",
            100244, "Apple authorization unknown error",
            100245, "Apple authorization not available",
            100246, "Apple authorization credential revoked",
            100300, "Invalid email address format",
            100301, "Email addresses do not match",
            100302, "Verification code request is too frequent",
            100303, "Verification failed",
            100304, "Verification failed too many times",
            100305, "The account is banned",
            100306, "Verification code cannot be empty",
            100307, "Login to ONE store is required",
            100310, "Captcha verification failed",
            100311, "Captcha verification is required",
            100404, "Network error",
            100600, "System sharing failed",
            100802, "The survey does not exist",
            100803, "The survey was already answered",
            200100, "User birthday is required",
            200110, "Monthly purchase limit exceeded",
            200120, "Item does not exist",
            200130, "Payment method does not exist",
            200140, "serverTag does not exist",
            200150, "Payment receipt verification failed",
            200160, "Invalid purchase request",
            200170, "Purchase request failed on game server",
            200180, "It takes a long time for searching the purchase result",
            200190, "Order ID does not exist",
            200200, "Order status tracking timed out",
            200210, "productid does not exist on payment backend",
            200220, "Payment backend response - payment failed",
            200230, "Payment backend response - payment canceled",
            200231, "Payment failed in the store",
            200240, "Current API version does not support the request",
            200250, "Invalid parameters provided to API",
            200260, "Fatal error during API operation",
            200270, "The request is not supported by the Play store on current device",
            200280, "Item has already been purchased, not consumed yet",
            200290, "Item has already been purchased, failed to consume",
            200300, "Unable to purchase the requested item",
            200310, "Unable to connect to Google Play service",
            200320, "Request reached maximum timeout before receiving any response from Google Play",
            200330, "Network connection is turned off",
            200340, "Payment canceled by user",
            200350, "Item ID search failed",
            200360, "Connection to play services failed",
            200370, "The same extra data as the previous purchase",
            200380, "Purchases by minors are restricted",
            200400, "Failed to read the owned items",
            300100, "System sharing failed",
            300200, "Identity verification is not available",
            300210, "Identity verification is required",
            300220, "Identity verification is required again",
            300300, "Failed to bind the pass",
        };
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < t.length; i += 2) {
            m.put(String.valueOf(t[i]), (String) t[i + 1]);
        }
        return m;
    }
}

/*
 * Holds one static method whose empty body makes every call a no-op.
 */
package com.norravia.sdkcall.tools.plugin.PayEvent.util;

public class HookUtil {
    public static void doSetPayloadToBillingClient(Object thiz, final String obfuscatedProfileId) {
    }

}

// Stand-in for KDDI au Market ALML's Base64 (com.kddi.market.alml.util): decodes for real, with
// the flags of android.util.Base64 (2 = no line wrap, 8 = URL-safe alphabet).
package com.kddi.market.alml.util;

public class Base64 {
    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}

package com.norravia.sdkcall.tools.api;

/**
 * The operation in progress (NorraVia.status); ToUnityResult returns it to Others when the
 * matching notify is delivered.
 */
public enum SDKStatus {
    Others,
    LOGIN,
    LINK,
    UNLINK,
    PAY
}

package com.norravia.sdkcall.tools.plugin.PayEvent.twitch.prime;

/**
 * The Prime benefit service of PrimeHttpRqe; its requests go through SdkClient, so it declares
 * none.
 */
public interface PrimeService {
}

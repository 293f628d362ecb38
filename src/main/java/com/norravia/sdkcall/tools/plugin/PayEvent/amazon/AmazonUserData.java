package com.norravia.sdkcall.tools.plugin.PayEvent.amazon;

/**
 * The Amazon Appstore user of the purchase updates: user id and marketplace.
 */
public class AmazonUserData {
    private final String amazonUserId;
    private final String amazonMarketplace;

    public AmazonUserData(final String amazonUserId, final String amazonMarketplace) {
        this.amazonUserId = amazonUserId;
        this.amazonMarketplace = amazonMarketplace;
    }

    public String getAmazonUserId() {
        return amazonUserId;
    }
}

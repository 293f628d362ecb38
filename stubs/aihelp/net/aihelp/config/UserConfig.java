// Stand-in for AIHelp's UserConfig (net.aihelp.config): the user that support sees, and the push
// token that reaches the user.
package net.aihelp.config;

import net.aihelp.config.enums.PushPlatform;

public class UserConfig {
    final String userId;
    final String userName;
    final String serverId;
    final String userTags;
    final String customData;
    final boolean syncCrmInfo;
    public final PushPlatform pushPlatform;
    public final String pushToken;

    private UserConfig(Builder builder) {
        userId = builder.userId;
        userName = builder.userName;
        serverId = builder.serverId;
        userTags = builder.userTags;
        customData = builder.customData;
        syncCrmInfo = builder.syncCrmInfo;
        pushPlatform = builder.pushPlatform;
        pushToken = builder.pushToken;
    }

    @Override
    public String toString() {
        return "user " + userId + " (" + userName + ", server " + serverId + ", tags " + userTags + ", data "
                + customData + (syncCrmInfo ? ", synced to CRM" : "") + ")";
    }

    public static class Builder {
        private String userId;
        private String userName;
        private String serverId;
        private String userTags;
        private String customData;
        private boolean syncCrmInfo;
        private PushPlatform pushPlatform;
        private String pushToken;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setUserTags(String userTags) {
            this.userTags = userTags;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public Builder setSyncCrmInfo(boolean syncCrmInfo) {
            this.syncCrmInfo = syncCrmInfo;
            return this;
        }

        public Builder setPushPlatform(PushPlatform pushPlatform) {
            this.pushPlatform = pushPlatform;
            return this;
        }

        public Builder setPushToken(String pushToken) {
            this.pushToken = pushToken;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}

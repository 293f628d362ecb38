// Stand-in for AIHelp's ConversationConfig (net.aihelp.config): how a support conversation opens.
package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

public class ConversationConfig {
    private final boolean alwaysShowHumanSupportButtonInBotPage;
    private final ConversationIntent conversationIntent;

    private ConversationConfig(Builder builder) {
        alwaysShowHumanSupportButtonInBotPage = builder.alwaysShowHumanSupportButtonInBotPage;
        conversationIntent = builder.conversationIntent;
    }

    @Override
    public String toString() {
        return "conversation " + conversationIntent + (alwaysShowHumanSupportButtonInBotPage ? " with" : " without")
                + " a human support button on the bot page";
    }

    public static class Builder {
        private boolean alwaysShowHumanSupportButtonInBotPage;
        private ConversationIntent conversationIntent = ConversationIntent.BOT_SUPPORT;

        public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean always) {
            alwaysShowHumanSupportButtonInBotPage = always;
            return this;
        }

        public Builder setConversationIntent(ConversationIntent intent) {
            conversationIntent = intent;
            return this;
        }

        public ConversationConfig build() {
            return new ConversationConfig(this);
        }
    }
}

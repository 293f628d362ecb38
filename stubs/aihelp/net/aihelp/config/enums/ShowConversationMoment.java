// Stand-in for AIHelp's ShowConversationMoment (net.aihelp.config.enums): when the FAQ screen offers
// a conversation.
package net.aihelp.config.enums;

public enum ShowConversationMoment {
    ALWAYS
}

// Stand-in for AIHelp's ConversationIntent (net.aihelp.config.enums): which support a conversation
// opens with.
package net.aihelp.config.enums;

public enum ConversationIntent {
    BOT_SUPPORT,
    HUMAN_SUPPORT
}

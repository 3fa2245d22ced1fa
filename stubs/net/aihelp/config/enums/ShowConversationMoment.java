// Stand-in for the AIHelp SDK's conversation moments (net.aihelp doesn't resolve here).
package net.aihelp.config.enums;

public enum ShowConversationMoment { ALWAYS }

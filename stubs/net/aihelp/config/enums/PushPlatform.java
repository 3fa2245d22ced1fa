// Stand-in for the AIHelp SDK's push platforms (net.aihelp doesn't resolve here).
package net.aihelp.config.enums;

public enum PushPlatform { FIREBASE }

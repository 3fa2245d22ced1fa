// Stand-in for the AIHelp SDK's conversation opened callback (net.aihelp doesn't resolve here).
package net.aihelp.ui.listener;

public interface OnAIHelpSessionOpenCallback {
    void onAIHelpSessionOpened();
}

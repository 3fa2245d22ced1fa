// Stand-in for the AIHelp SDK's conversation closed callback (net.aihelp doesn't resolve here).
package net.aihelp.ui.listener;

public interface OnAIHelpSessionCloseCallback {
    void onAIHelpSessionClosed();
}

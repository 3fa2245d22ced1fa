// Stand-in for the AIHelp SDK's init result callback (net.aihelp doesn't resolve here).
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized(boolean isSuccessful, String resultMsg);
}

// Stand-in for the AIHelp SDK's network check result callback (net.aihelp doesn't resolve here).
package net.aihelp.ui.listener;

public interface OnNetworkCheckResultCallback {
    void onNetworkCheckResult(String result);
}

// Stand-in for the Xsolla Store SDK's Pay Station UI settings (Xsolla billing is not served here):
// the default look.
package com.xsolla.android.store.entity.request.payment;

public class UiProjectSetting {
    public UiProjectSetting() {
    }
}

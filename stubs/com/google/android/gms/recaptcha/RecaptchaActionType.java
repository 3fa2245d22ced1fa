// Stand-in for play-services-recaptcha's RecaptchaActionType: an action name.
package com.google.android.gms.recaptcha;

public class RecaptchaActionType {
    final String m_kName;

    public RecaptchaActionType(String name) { m_kName = name; }
}

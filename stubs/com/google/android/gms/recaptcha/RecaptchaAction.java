// Stand-in for play-services-recaptcha's RecaptchaAction.
package com.google.android.gms.recaptcha;

public class RecaptchaAction {
    final RecaptchaActionType m_Type;

    public RecaptchaAction(RecaptchaActionType type) { m_Type = type; }
}

// Stand-in for play-services-recaptcha's RecaptchaResultData: the token of one execute.
package com.google.android.gms.recaptcha;

public class RecaptchaResultData {
    private final String m_kToken;

    RecaptchaResultData(String token) { m_kToken = token; }

    public String getTokenResult() { return m_kToken; }
}

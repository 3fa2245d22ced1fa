// Stand-in for play-services-recaptcha's RecaptchaHandle: the site key an init was made for.
package com.google.android.gms.recaptcha;

public class RecaptchaHandle {
    final String m_kSiteKey;
    final String m_kPackageName;

    RecaptchaHandle(String siteKey, String packageName) {
        m_kSiteKey = siteKey;
        m_kPackageName = packageName;
    }
}

// Stand-in for play-services-recaptcha's Recaptcha entry point: Play services and the reCAPTCHA service
// aren't on these machines.
package com.google.android.gms.recaptcha;

import android.app.Activity;

public class Recaptcha {
    public static RecaptchaClient getClient(Activity activity) {
        return new RecaptchaClient(activity.getPackageName());
    }
}

// Stand-in for play-services-recaptcha's RecaptchaClient: Play services and the reCAPTCHA service aren't
// on these machines. init needs a site key; execute gives a token made from the site key, the action,
// the app, the time and a nonce (base64url JSON); close ends a handle. Failures are ApiExceptions.
package com.google.android.gms.recaptcha;

import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

import org.json.JSONObject;

public class RecaptchaClient {
    private final String m_kPackageName;

    RecaptchaClient(String packageName) { m_kPackageName = packageName; }

    public Task<RecaptchaHandle> init(String siteKey) {
        if (siteKey == null || siteKey.isEmpty())
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "Invalid site key.")));
        return Tasks.forResult(new RecaptchaHandle(siteKey, m_kPackageName));
    }

    public Task<RecaptchaResultData> execute(RecaptchaHandle handle, RecaptchaAction action) {
        if (handle == null)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "Invalid handle.")));
        try {
            byte[] nonce = new byte[12];
            new SecureRandom().nextBytes(nonce);
            JSONObject json = new JSONObject()
                    .put("site_key", handle.m_kSiteKey)
                    .put("action", action.m_Type.m_kName)
                    .put("package", handle.m_kPackageName)
                    .put("ts", System.currentTimeMillis())
                    .put("nonce", Base64.encodeToString(nonce, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
            String token = Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return Tasks.forResult(new RecaptchaResultData(token));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Boolean> close(RecaptchaHandle handle) {
        if (handle == null)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "Invalid handle.")));
        return Tasks.forResult(true);
    }
}

// Stand-in for Facebook's LoginManager (facebook-login): the sign-in service isn't reachable here.
// logIn signs in this device's person (an id made once and kept on the device) with a new token;
// the result returns through the activity's onActivityResult, as the real login screen's does.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.security.SecureRandom;
import java.util.Collection;

/**
 * Unlike the SDK's LoginManager, logIn opens no login screen and ignores permissions: it signs in
 * the id kept on the device at once, with a new random token.
 */
public class LoginManager {
    private static LoginManager s_Instance;
    private final SecureRandom m_Random = new SecureRandom();

    public static synchronized LoginManager getInstance() {
        if (s_Instance == null) {
            s_Instance = new LoginManager();
        }
        return s_Instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(CallbackManager.LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return true;
                }
                String token = data == null ? null : data.getStringExtra("access_token");
                if (resultCode != Activity.RESULT_OK || token == null) {
                    callback.onError(new FacebookException("Login failed"));
                    return true;
                }
                // The result can reach more than one CallbackManager; the token stays the same one.
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (current == null || !current.getToken().equals(token)) {
                    current = new AccessToken(token, data.getStringExtra("user_id"));
                    AccessToken.setCurrentAccessToken(current);
                }
                callback.onSuccess(new LoginResult(current));
                return true;
            }
        });
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        SharedPreferences p = activity.getApplicationContext().getSharedPreferences("com.facebook.loginManager", Context.MODE_PRIVATE);
        String userId = p.getString("user_id", null);
        if (userId == null) {
            userId = Long.toString(100000000000000L + (m_Random.nextLong() & Long.MAX_VALUE) % 900000000000000L);
            p.edit().putString("user_id", userId).apply();
        }
        byte[] b = new byte[32];
        m_Random.nextBytes(b);
        StringBuilder token = new StringBuilder("EAA");
        for (byte x : b) {
            token.append(String.format("%02x", x));
        }
        Intent result = new Intent();
        result.putExtra("access_token", token.toString());
        result.putExtra("user_id", userId);
        CallbackManager.sendResult(activity, CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, result);
    }

    /**
     * The SDK's logOut also clears the current Profile; this one only drops the access token.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

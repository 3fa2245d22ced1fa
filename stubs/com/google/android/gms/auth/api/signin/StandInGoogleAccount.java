// Stand-in internal (no such class in Play services, which isn't on these machines): the one Google
// person of this device, made on first sign-in and kept in SharedPreferences, with the client ids it
// has signed in to (nothing here signs in silently, so signing out leaves nothing to clear). Sign-in
// intents of the stand-ins carry EXTRA_SIGN_IN; the sign-in screen is not here, so the caller's
// onActivityResult gets that intent back as the data (a test does what the screen would:
// onActivityResult(code, RESULT_OK, startedIntent); null = cancelled).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import org.json.JSONObject;

public class StandInGoogleAccount {
    public static final String EXTRA_SIGN_IN = "standin.gms.sign_in";
    public static final String EXTRA_CLIENT_ID = "standin.gms.server_client_id";
    public static final String EXTRA_REQUEST_EMAIL = "standin.gms.request_email";

    private static Context s_Context;

    public static void setContext(Context context) {
        s_Context = context.getApplicationContext();
    }

    /** The result of Google Sign-In for the intent its screen handed back. */
    public static GoogleSignInResult resultFromIntent(Intent data) {
        if (data == null || !data.getBooleanExtra(EXTRA_SIGN_IN, false) || s_Context == null)
            return new GoogleSignInResult(null);
        return new GoogleSignInResult(signIn(data.getStringExtra(EXTRA_CLIENT_ID), data.getBooleanExtra(EXTRA_REQUEST_EMAIL, false)));
    }

    /** Signs the person in to the app; with a client id the account carries an id token for it. */
    public static synchronized GoogleSignInAccount signIn(String clientId, boolean withEmail) {
        SharedPreferences sp = s_Context.getSharedPreferences("standin_gms_google_account", Context.MODE_PRIVATE);
        String id = sp.getString("person_id", null);
        if (id == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder("1");
            for (int i = 0; i < 20; i++)
                sb.append(random.nextInt(10));
            id = sb.toString();
        }
        SharedPreferences.Editor editor = sp.edit().putString("person_id", id);
        if (clientId != null)
            editor.putBoolean("authorized:" + clientId, true);
        editor.commit();

        String email = "user" + id.substring(id.length() - 8) + "@gmail.com";
        String name = "User " + id.substring(id.length() - 4);
        String idToken = clientId == null ? null : idToken(id, email, name, clientId);
        return new GoogleSignInAccount(id, idToken, withEmail ? email : null, name);
    }

    public static synchronized boolean hasAuthorized(String clientId) {
        return s_Context != null && s_Context.getSharedPreferences("standin_gms_google_account", Context.MODE_PRIVATE).getBoolean("authorized:" + clientId, false);
    }

    /** A JWT-shaped token: header.payload.signature, the signature a SHA-256 of the first two parts. */
    private static String idToken(String id, String email, String name, String clientId) {
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject header = new JSONObject().put("alg", "HS256").put("typ", "JWT");
            JSONObject payload = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", clientId)
                    .put("azp", clientId)
                    .put("sub", id)
                    .put("email", email)
                    .put("email_verified", true)
                    .put("name", name)
                    .put("iat", now)
                    .put("exp", now + 3600);
            String body = b64(header.toString().getBytes("UTF-8")) + "." + b64(payload.toString().getBytes("UTF-8"));
            byte[] sig = MessageDigest.getInstance("SHA-256").digest((body + clientId).getBytes("UTF-8"));
            return body + "." + b64(sig);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}

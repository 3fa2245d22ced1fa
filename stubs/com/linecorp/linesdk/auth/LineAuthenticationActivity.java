// Stand-in for the LINE SDK's sign-in screen (LINE SDK is not served; LINE login is a sign-in service).
// Signs a person in at once with a user id, display name and access token it makes, returned as its result;
// the profile is only given when the PROFILE scope was asked for.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LineAuthenticationActivity extends Activity {
	static final String EXTRA_CHANNEL_ID = "channel_id";
	static final String EXTRA_SCOPES = "scopes";
	static final String EXTRA_RESPONSE_CODE = "response_code";
	static final String EXTRA_TOKEN = "access_token";
	static final String EXTRA_USER_ID = "user_id";
	static final String EXTRA_DISPLAY_NAME = "display_name";
	static final String EXTRA_ERROR = "error";

	static final SecureRandom RANDOM = new SecureRandom();
	// channel id -> current access token
	static final Map<String, String> s_Tokens = new HashMap<>();

	public static synchronized boolean revoke(String channelId) {
		return s_Tokens.remove(channelId) != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		String channelId = getIntent().getStringExtra(EXTRA_CHANNEL_ID);
		if (channelId == null || channelId.isEmpty()) {
			result.putExtra(EXTRA_RESPONSE_CODE, "INTERNAL_ERROR");
			result.putExtra(EXTRA_ERROR, "channel id is empty");
			setResult(RESULT_OK, result);
			finish();
			return;
		}
		String token = Base64.encodeToString(bytes(96), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		synchronized (LineAuthenticationActivity.class) {
			s_Tokens.put(channelId, token);
		}
		result.putExtra(EXTRA_RESPONSE_CODE, "SUCCESS");
		result.putExtra(EXTRA_TOKEN, token);
		ArrayList<String> scopes = getIntent().getStringArrayListExtra(EXTRA_SCOPES);
		if (scopes != null && scopes.contains("profile")) {
			StringBuilder userId = new StringBuilder("U");
			for (byte b : bytes(16)) {
				userId.append(String.format("%02x", b & 0xff));
			}
			result.putExtra(EXTRA_USER_ID, userId.toString());
			result.putExtra(EXTRA_DISPLAY_NAME, "LINE user " + userId.substring(1, 7));
		}
		setResult(RESULT_OK, result);
		finish();
	}

	static byte[] bytes(int n) {
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		return b;
	}
}

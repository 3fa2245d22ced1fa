// Stand-in for Twitter Kit's sign-in screen (Twitter Kit is not served; Twitter sign-in is a sign-in service).
// Signs a person in at once with a user id, screen name, token and secret it makes, and returns them as its result.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.security.SecureRandom;

public class OAuthActivity extends Activity {
	static final String EXTRA_CONSUMER_KEY = "consumer_key";
	static final String EXTRA_TOKEN = "tk";
	static final String EXTRA_SECRET = "ts";
	static final String EXTRA_USER_ID = "user_id";
	static final String EXTRA_SCREEN_NAME = "screen_name";
	static final String EXTRA_ERROR = "error";

	static final SecureRandom RANDOM = new SecureRandom();
	static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		String key = getIntent().getStringExtra(EXTRA_CONSUMER_KEY);
		if (key == null || key.isEmpty()) {
			result.putExtra(EXTRA_ERROR, "Authorize failed: no consumer key.");
			setResult(RESULT_CANCELED, result);
			finish();
			return;
		}
		long userId = 1 + (RANDOM.nextLong() & 0x3FFFFFFFFFFFFFL);
		result.putExtra(EXTRA_USER_ID, userId);
		result.putExtra(EXTRA_SCREEN_NAME, "user" + Long.toString(userId, 36));
		result.putExtra(EXTRA_TOKEN, userId + "-" + random(40));
		result.putExtra(EXTRA_SECRET, random(45));
		setResult(RESULT_OK, result);
		finish();
	}

	static String random(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
		}
		return sb.toString();
	}
}

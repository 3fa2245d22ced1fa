// Stand-in for Twitter Kit's TwitterAuthClient (Twitter Kit is not served; Twitter sign-in is a sign-in service).
// authorize starts the sign-in screen (OAuthActivity) for result; the host forwards the result to onActivityResult,
// which makes the session active and calls the callback.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
	final TwitterCore m_Core;
	Callback<TwitterSession> m_Pending;

	public TwitterAuthClient() {
		m_Core = TwitterCore.getInstance();
	}

	public void authorize(Activity activity, Callback<TwitterSession> callback) {
		// A null activity gets a posted failure here, where Twitter Kit throws
		// IllegalArgumentException.
		if (activity == null || activity.isFinishing()) {
			fail(callback, "Cannot authorize, activity is finishing.");
			return;
		}
		TwitterAuthConfig config = m_Core.getAuthConfig();
		Intent intent = new Intent(activity, OAuthActivity.class);
		intent.putExtra(OAuthActivity.EXTRA_CONSUMER_KEY, config == null ? "" : config.getConsumerKey());
		// A second authorize replaces the pending callback, so the first is never called; Twitter
		// Kit refuses to start while one is in progress.
		m_Pending = callback;
		activity.startActivityForResult(intent, TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE || m_Pending == null) {
			return;
		}
		Callback<TwitterSession> callback = m_Pending;
		m_Pending = null;
		if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(OAuthActivity.EXTRA_TOKEN) == null) {
			String error = data == null ? null : data.getStringExtra(OAuthActivity.EXTRA_ERROR);
			callback.failure(new TwitterException(error != null ? error : "Authorize failed, request was canceled."));
			return;
		}
		TwitterAuthToken token = new TwitterAuthToken(data.getStringExtra(OAuthActivity.EXTRA_TOKEN),
			data.getStringExtra(OAuthActivity.EXTRA_SECRET));
		TwitterSession session = new TwitterSession(token, data.getLongExtra(OAuthActivity.EXTRA_USER_ID, 0),
			data.getStringExtra(OAuthActivity.EXTRA_SCREEN_NAME));
		m_Core.getSessionManager().setActiveSession(session);
		callback.success(new Result<>(session));
	}

	public void requestEmail(TwitterSession session, Callback<String> callback) {
		if (session == null) {
			fail(callback, "Session must not be null.");
			return;
		}
		// The stand-in's accounts have no mailbox: the address is made from the screen name.
		final String email = session.getUserName() + "@users.twitter.invalid";
		new Handler(Looper.getMainLooper()).post(() -> callback.success(new Result<>(email)));
	}

	static <T> void fail(Callback<T> callback, String message) {
		new Handler(Looper.getMainLooper()).post(() -> callback.failure(new TwitterException(message)));
	}
}

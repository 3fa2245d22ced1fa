// Stand-in for Twitter Kit's tweet composer (Twitter Kit is not served; Twitter is a sign-in/social service).
// Shows the text (and image name) with Tweet/Cancel buttons, and reports the result by the composer's broadcasts.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.TwitterSession;

import java.io.File;
import java.security.SecureRandom;

public class ComposerActivity extends Activity {
	static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
	static final String UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";
	static final String TWEET_COMPOSE_CANCEL = "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";
	static final String EXTRA_TWEET_ID = "EXTRA_TWEET_ID";
	static final String EXTRA_TOKEN = "EXTRA_USER_TOKEN";
	static final String EXTRA_TEXT = "EXTRA_TEXT";
	static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";
	static final int MAX_TWEET_LENGTH = 280;
	static final SecureRandom RANDOM = new SecureRandom();

	EditText m_Text;
	boolean m_Reported;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		m_Text = new EditText(this);
		m_Text.setText(getIntent().getStringExtra(EXTRA_TEXT));
		layout.addView(m_Text);
		Uri image = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
		if (image != null) {
			TextView imageName = new TextView(this);
			imageName.setText(image.getLastPathSegment());
			layout.addView(imageName);
		}
		Button tweet = new Button(this);
		tweet.setText("Tweet");
		tweet.setOnClickListener(v -> onTweet());
		layout.addView(tweet);
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(v -> finish());
		layout.addView(cancel);
		setContentView(layout);
	}

	void onTweet() {
		String token = getIntent().getStringExtra(EXTRA_TOKEN);
		Uri image = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
		String text = m_Text.getText().toString();
		boolean imageOk = image == null || !"file".equals(image.getScheme()) || new File(image.getPath()).exists();
		Intent report;
		// Length is the plain char count; Twitter Kit counts by twitter-text rules, where links
		// and some characters weigh differently.
		if (token == null || token.isEmpty() || !imageOk || text.isEmpty() || text.length() > MAX_TWEET_LENGTH) {
			report = new Intent(UPLOAD_FAILURE);
		} else {
			// No tweet is posted; the id is made locally.
			long id = ((System.currentTimeMillis() - 1288834974657L) << 22) | (RANDOM.nextInt() & 0x3FFFFF);
			report = new Intent(UPLOAD_SUCCESS).putExtra(EXTRA_TWEET_ID, id);
		}
		send(report);
		finish();
	}

	@Override
	public void finish() {
		if (!m_Reported) {
			send(new Intent(TWEET_COMPOSE_CANCEL));
		}
		super.finish();
	}

	void send(Intent report) {
		m_Reported = true;
		report.setPackage(getPackageName());
		sendBroadcast(report);
	}

	public static class Builder {
		final Context m_Context;
		TwitterSession m_Session;
		String m_Text;
		Uri m_Image;

		public Builder(Context context) {
			m_Context = context;
		}

		public Builder session(TwitterSession session) {
			m_Session = session;
			return this;
		}

		public Builder text(String text) {
			m_Text = text;
			return this;
		}

		public Builder image(Uri image) {
			m_Image = image;
			return this;
		}

		public Intent createIntent() {
			Intent intent = new Intent(m_Context, ComposerActivity.class);
			// A missing session only leaves the token out, so Tweet later reports failure; Twitter
			// Kit's createIntent throws IllegalStateException instead.
			if (m_Session != null && m_Session.getAuthToken() != null) {
				intent.putExtra(EXTRA_TOKEN, m_Session.getAuthToken().token);
			}
			intent.putExtra(EXTRA_TEXT, m_Text);
			intent.putExtra(EXTRA_IMAGE_URI, m_Image);
			return intent;
		}
	}
}

// Stand-in for Twitter Kit's DefaultLogger (Twitter Kit is not served; Twitter sign-in is a sign-in service).
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger {
	final int m_Level;

	public DefaultLogger(int level) {
		m_Level = level;
	}

	void d(String tag, String msg) {
		if (m_Level <= Log.DEBUG) {
			Log.d(tag, msg);
		}
	}
}

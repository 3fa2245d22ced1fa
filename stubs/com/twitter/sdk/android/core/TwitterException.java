// Stand-in for Twitter Kit's TwitterException (Twitter Kit is not served; Twitter sign-in is a sign-in service).
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
	public TwitterException(String message) {
		super(message);
	}

	public TwitterException(String message, Throwable cause) {
		super(message, cause);
	}
}

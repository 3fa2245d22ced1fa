// Stand-in for Twitter Kit's Media model (Twitter Kit is not served; Twitter sign-in is a sign-in service).
package com.twitter.sdk.android.core.models;

public class Media {
	public final String mediaIdString;

	public Media(String mediaIdString) {
		this.mediaIdString = mediaIdString;
	}
}

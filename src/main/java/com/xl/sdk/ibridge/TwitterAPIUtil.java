package com.xl.sdk.ibridge;

import android.util.Base64;
import android.util.Log;

import com.github.scribejava.core.pkce.PKCEService;

import java.security.SecureRandom;

/**
 * PKCE values for the Twitter OAuth2 flows (method "plain": the challenge is also the verifier).
 * Java reads them through Companion, each read making a new value (TwitterSDK, TwitterAPI); Kotlin
 * reads the static fields, which hold the last values made (Tweedle.auth2 copies both per flow).
 */
public class TwitterAPIUtil
{
	static final String TAG = "TwitterAPIUtil";

	static final SecureRandom m_Random = new SecureRandom();

	public static final Companion Companion = new Companion();

	public static String PKCEState = newState();
	public static String PKCEChallenge = newChallenge();

	public static final class Companion
	{
		public String getPKCEState()
		{
			PKCEState = newState();
			return PKCEState;
		}

		public String getPKCEChallenge()
		{
			PKCEChallenge = newChallenge();
			return PKCEChallenge;
		}
	}

	// 32 random bytes, URL-safe base64: 43 characters.
	static String newState()
	{
		byte[] bytes = new byte[32];
		m_Random.nextBytes(bytes);
		return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	// scribejava's code verifier: 43 characters of [A-Za-z0-9-_].
	static String newChallenge()
	{
		String verifier = PKCEService.defaultInstance().generatePKCE().getCodeVerifier();
		Log.i(TAG, "PKCE challenge made, length: " + verifier.length());
		return verifier;
	}
}

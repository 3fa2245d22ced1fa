package com.xl.sdk.ibridge

import android.util.Base64
import android.util.Log

import com.github.scribejava.core.pkce.PKCEService

import java.security.SecureRandom

/**
 * PKCE values for the Twitter OAuth2 flows (method "plain": the challenge is also the verifier).
 * Each read makes a new value: Kotlin reads the properties (Tweedle.auth2 copies both per flow),
 * Java their getters through Companion (TwitterSDK, TwitterAPI).
 */
class TwitterAPIUtil
{
    companion object{
        val TAG: String = "TwitterAPIUtil"

        private val m_Random = SecureRandom()

        // 32 random bytes, URL-safe base64: 43 characters.
        val PKCEState: String
            get() {
                val bytes = ByteArray(32)
                m_Random.nextBytes(bytes)
                return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            }

        // scribejava's code verifier: 43 characters of [A-Za-z0-9-_].
        val PKCEChallenge: String
            get() {
                val verifier = PKCEService.defaultInstance().generatePKCE().codeVerifier
                Log.i(TAG, "PKCE challenge made, length: " + verifier.length)
                return verifier
            }
    }
}

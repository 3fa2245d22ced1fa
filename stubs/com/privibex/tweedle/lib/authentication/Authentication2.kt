// Stand-in for the Tweedle library's OAuth2 PKCE client (the Tweedle library is not served).
// The token exchange is a real POST to baseUrl + "/2/oauth2/token"; baseUrl may be pointed at a local server.
package com.privibex.tweedle.lib.authentication

import com.privibex.tweedle.lib.api.Response
import com.privibex.tweedle.lib.authentication.oauth.OAuthScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

class Authentication2(private val code: String, private val clientId: String) {

    companion object {
        var baseUrl: String = "https://api.twitter.com"
        private const val AUTHORIZE_URL = "https://twitter.com/i/oauth2/authorize"

        private val client = OkHttpClient()
        private val json = Json { ignoreUnknownKeys = true }

        fun generateAuthenticationUrl(clientId: String, scopes: List<OAuthScope>, callbackUrl: String, state: String, challenge: String): String {
            return AUTHORIZE_URL.toHttpUrl().newBuilder()
                .addQueryParameter("response_type", "code")
                .addQueryParameter("client_id", clientId)
                .addQueryParameter("redirect_uri", callbackUrl)
                .addQueryParameter("scope", scopes.joinToString(" ") { it.value })
                .addQueryParameter("state", state)
                .addQueryParameter("code_challenge", challenge)
                .addQueryParameter("code_challenge_method", "plain")
                .build()
                .toString()
        }
    }

    suspend fun getAccessToken(redirectUrl: String, challenge: String): Response<OAuth2PKCEResponse?> = withContext(Dispatchers.IO) {
        try {
            val body = FormBody.Builder()
                .add("code", code)
                .add("grant_type", "authorization_code")
                .add("client_id", clientId)
                .add("redirect_uri", redirectUrl)
                .add("code_verifier", challenge)
                .build()
            val request = Request.Builder().url(baseUrl.trimEnd('/') + "/2/oauth2/token").post(body).build()
            client.newCall(request).execute().use { reply ->
                val text = reply.body?.string() ?: ""
                if (!reply.isSuccessful) {
                    Response.Error(Exception("HTTP " + reply.code + ": " + text))
                } else {
                    Response.Success(json.decodeFromString(OAuth2PKCEResponse.serializer(), text))
                }
            }
        } catch (e: Exception) {
            Response.Error(e)
        }
    }
}

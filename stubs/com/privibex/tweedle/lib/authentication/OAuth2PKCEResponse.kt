// Stand-in for the Tweedle library's token reply (the Tweedle library is not served): Twitter's OAuth2 token JSON.
package com.privibex.tweedle.lib.authentication

import kotlinx.serialization.Serializable

@Serializable
data class OAuth2PKCEResponse(
    val access_token: String,
    val expires_in: Int,
    val refresh_token: String? = null,
    val scope: String,
    val token_type: String
)

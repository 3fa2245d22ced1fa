// Stand-in for the Tweedle library's token reply (the Tweedle library is not served): the tokens of
// Twitter's OAuth2 token JSON (its other keys are left out when read).
package com.privibex.tweedle.lib.authentication

import kotlinx.serialization.Serializable

@Serializable
data class OAuth2PKCEResponse(
    val access_token: String,
    val refresh_token: String? = null
)

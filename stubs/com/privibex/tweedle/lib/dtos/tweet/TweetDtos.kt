// Stand-ins for the Tweedle library's tweet DTOs (the Tweedle library is not served): Twitter API v2 tweet
// fields that TweetData names. Nested objects whose shape nothing here reads are kept as JSON.
package com.privibex.tweedle.lib.dtos.tweet

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class ContextAnnotation(
    val domain: JsonObject? = null,
    val entity: JsonObject? = null
)

@Serializable
data class PublicMetrics(
    val retweet_count: Int? = null,
    val reply_count: Int? = null,
    val like_count: Int? = null,
    val quote_count: Int? = null
)

@Serializable
data class ReferencedTweet(
    val type: String? = null,
    val id: String? = null
)

@Serializable
data class NonPublicMetrics(
    val impression_count: Int? = null,
    val url_link_clicks: Int? = null,
    val user_profile_clicks: Int? = null
)

@Serializable
data class OrganicMetrics(
    val impression_count: Int? = null,
    val like_count: Int? = null,
    val reply_count: Int? = null,
    val retweet_count: Int? = null,
    val url_link_clicks: Int? = null,
    val user_profile_clicks: Int? = null
)

@Serializable
data class PromotedMetrics(
    val impression_count: Int? = null,
    val like_count: Int? = null,
    val reply_count: Int? = null,
    val retweet_count: Int? = null,
    val url_link_clicks: Int? = null,
    val user_profile_clicks: Int? = null
)

@Serializable
data class Withheld(
    val copyright: Boolean? = null,
    val country_codes: List<String>? = null,
    val scope: String? = null
)

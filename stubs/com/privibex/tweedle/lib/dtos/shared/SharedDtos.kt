// Stand-ins for the Tweedle library's shared DTOs (the Tweedle library is not served): Twitter API v2 objects
// that TweetData names. Nested objects whose shape nothing here reads are kept as JSON.
package com.privibex.tweedle.lib.dtos.shared

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class Attachments(
    val media_keys: List<String>? = null,
    val poll_ids: List<String>? = null
)

@Serializable
data class Entities(
    val annotations: List<JsonObject>? = null,
    val cashtags: List<JsonObject>? = null,
    val hashtags: List<JsonObject>? = null,
    val mentions: List<JsonObject>? = null,
    val urls: List<JsonObject>? = null
)

@Serializable
data class Geo(
    val coordinates: JsonObject? = null,
    val place_id: String? = null
)

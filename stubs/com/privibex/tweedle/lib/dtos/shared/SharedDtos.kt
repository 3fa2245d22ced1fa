// Stand-ins for the Tweedle library's shared DTOs (the Tweedle library is not served): the Twitter API v2
// types that the given TweetData names. Nothing here decodes a tweet, so they carry no fields.
package com.privibex.tweedle.lib.dtos.shared

import kotlinx.serialization.Serializable

@Serializable
class Attachments

@Serializable
class Entities

@Serializable
class Geo

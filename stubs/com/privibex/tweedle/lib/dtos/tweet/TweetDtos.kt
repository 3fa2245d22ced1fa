// Stand-ins for the Tweedle library's tweet DTOs (the Tweedle library is not served): the Twitter API v2
// tweet types that the given TweetData names. Nothing here decodes a tweet, so they carry no fields.
package com.privibex.tweedle.lib.dtos.tweet

import kotlinx.serialization.Serializable

@Serializable
class ContextAnnotation

@Serializable
class PublicMetrics

@Serializable
class ReferencedTweet

@Serializable
class NonPublicMetrics

@Serializable
class OrganicMetrics

@Serializable
class PromotedMetrics

@Serializable
class Withheld

// Stand-in for the Tweedle library's OAuthScope (the Tweedle library is not served): the Twitter OAuth2 scopes the app asks for.
package com.privibex.tweedle.lib.authentication.oauth

sealed class OAuthScope(val value: String) {
    object OfflineAccessScope : OAuthScope("offline.access")
    object TweetReadScope : OAuthScope("tweet.read")
    object TweetWriteScope : OAuthScope("tweet.write")
    object TweetModerateWrite : OAuthScope("tweet.moderate.write")
    object UserBlockReadScope : OAuthScope("block.read")
    object UserBlockWriteScope : OAuthScope("block.write")
    object UserFollowsReadScope : OAuthScope("follows.read")
    object UserFollowsWriteScope : OAuthScope("follows.write")
    object UserMuteReadScope : OAuthScope("mute.read")
    object UserMuteWriteScope : OAuthScope("mute.write")
    object UserReadScope : OAuthScope("users.read")
}

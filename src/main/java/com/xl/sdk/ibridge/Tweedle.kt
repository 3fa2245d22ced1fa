/*
 * Runs a Twitter OAuth2 PKCE sign-in, then either reports the tokens or posts a tweet, with all
 * state kept in companion fields. auth2 records the mode and activity and opens the authorization
 * page in a web view. getAccessToken takes the code that page returns, swaps it for access and
 * refresh tokens, stores them and branches on the mode. createTweet and getUserInfo build a client
 * from the stored tokens on a background thread. A 401 from createTweet saves the tweet and
 * restarts auth2 in mode 1, so getAccessToken posts it once new tokens arrive.
 */
package com.xl.sdk.ibridge

import android.app.Activity
import android.util.Log

import com.twitter.clientlib.ApiException
import com.twitter.clientlib.TwitterCredentialsOAuth2
import com.twitter.clientlib.api.TwitterApi
import com.twitter.clientlib.model.TweetCreateRequest
import com.twitter.clientlib.model.TweetCreateRequestMedia
import com.privibex.tweedle.lib.api.Response
import com.privibex.tweedle.lib.authentication.Authentication2
import com.privibex.tweedle.lib.authentication.oauth.OAuthScope
import com.xl.sdk.XlUtil
import com.xl.sdk.XlWebViewFragment
import com.xl.sdk.XlWebViewImp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class Tweedle
{
    companion object{
        val TAG: String = "Tweedle"

        /**
         * These fields hold the PKCE values of the current flow, and getAccessToken reads
         * m_kChallenge back for the exchange, so a new auth2 call replaces the challenge any
         * pending code is checked against.
         */
        var m_kState:String = ""
        var m_kChallenge:String = ""
        var m_kAccess_token:String = ""
        var m_kRefresh_token:String = ""
        /**
         * m_kText, m_kLink and m_kImgPath hold a tweet parked by createTweet after a 401, so that
         * mode 1 of getAccessToken can post it again.
         */
        var m_kText:String = ""
        var m_kLink:String = ""
        var m_kImgPath:String = ""

        // auth2 연동후 콜백함수 실행모드 0: 대표 계정 연동
        // 1: 트윗 쓰기
        var m_nAuth2Mode:Int = 0

        /**
         * This is set by auth2 and by the 401 path of createTweet; getAccessToken reads it, so
         * calling getAccessToken before either has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var m_Activity: Activity
        /**
         * The flag is set when a flow starts and cleared when the token response arrives, whether
         * the exchange succeeded or failed.
         */
        private var m_bIsRunning:Boolean = false

        // method 1
        // auth2 연동. PKCE state/challenge 생성 후 인증 URL을 Webview로 연다.
        fun auth2(_ac:Activity, _mode: Int): Unit{
            // A flow whose page was closed without a code is over, so only an open page blocks.
            if(m_bIsRunning && XlWebViewFragment.getInstance() != null) {
                Log.i(TAG, "auth2 running..")
                return
            }

            m_bIsRunning = true
            m_nAuth2Mode = _mode
            m_Activity = _ac

            // State and challenge are assigned only when this block runs on the UI thread, after
            // mode and activity are already set.
            _ac.runOnUiThread {
                val scopes = listOf(OAuthScope.OfflineAccessScope, OAuthScope.TweetReadScope, OAuthScope.TweetWriteScope, OAuthScope.TweetModerateWrite, OAuthScope.UserBlockReadScope, OAuthScope.UserBlockWriteScope, OAuthScope.UserFollowsReadScope, OAuthScope.UserFollowsWriteScope, OAuthScope.UserMuteReadScope, OAuthScope.UserMuteWriteScope, OAuthScope.UserReadScope)
                m_kState = TwitterAPIUtil.PKCEState
                m_kChallenge = TwitterAPIUtil.PKCEChallenge
                val _uri = Authentication2.generateAuthenticationUrl(TwitterAPI.m_kClientID,	scopes, TwitterAPI.m_kCallbackurl, m_kState, m_kChallenge)

                XlWebViewFragment.instanceView(m_Activity, _uri, XlWebViewImp.EUITYPE.LOGIN)
            }
        }

        // method 2
        // code -> access_token, refresh_token fetch.
        fun getAccessToken(_kCode:String, _mode:Int) {
            Log.i(TAG, "getAccessToken mode: " + _mode)

            // runBlocking waits only for its own children, and this launch belongs to a separate
            // scope, so the call returns before the exchange ends; results reach callers only
            // through the listener or createTweet.
            runBlocking {
                val scope = CoroutineScope(Dispatchers.Default)
                scope.launch {
                    val _AuthToken = Authentication2(_kCode, TwitterAPI.m_kClientID)
                    var response = _AuthToken.getAccessToken(TwitterAPI.m_kCallbackurl, m_kChallenge)
                    Log.i(TAG, "getAccessToken response: " + response)
                    m_bIsRunning = false
                    // A refused code ends the flow with TwitterLoginFail; the mode branches below
                    // run only with this flow's tokens.
                    if (response is Response.Success) {
                        m_kAccess_token = response.data!!.access_token
                        m_kRefresh_token = response.data!!.refresh_token.toString()
                    } else {
                        // Cancelling the scope does not stop this block on its own; the return
                        // below does.
                        scope.cancel()
                        TwitterSDK.getInstance(m_Activity).notifyOnEventListener(TwitterSDK.EVENT_TWITTER_LOGIN_FAIL)
                        return@launch
                    }
                    scope.cancel()

                    Log.i(TAG, "access_token length: " + m_kAccess_token.length + " refresh_token length: " + m_kRefresh_token.length)

                    // Mode 0 hands both tokens to the listener and mode 1 posts the saved tweet.
                    // Any other mode stores the tokens and notifies no one.
                    if (_mode == 0) {
                        TwitterSDK.getInstance(m_Activity).notifyOnEventListener("TwitterLoginSuccess", m_kAccess_token, m_kRefresh_token)
                    }else if ( _mode == 1){
                        createTweet( m_Activity, m_kText, m_kLink, m_kImgPath)
                    }
                }
            }
        }

        fun createTweet(_ac: Activity, _kText:String, _kLink:String, _kMediaID:String){
            Log.i(TAG, "createTweet")

            XlUtil.ShowLoadingProgress(_ac, "Tweet uploading...")

            // The indicator shown above is hidden on both the success path and the ApiException
            // path.
            val t = Thread{
                val accessToken = m_kAccess_token
                val credential: TwitterCredentialsOAuth2 = TwitterCredentialsOAuth2(
                        TwitterAPI.m_kClientID,
                        TwitterAPI.m_kClientSecret,
                        accessToken,
                        m_kRefresh_token,
                )
                val apiInstance = TwitterApi(credential)
                val tweetRequest = TweetCreateRequest() // TweetCreateRequest | A JSON object with the body of the Tweet and its parameters.

                // The link always follows a newline, so text "Hi" with an empty link is sent as
                // "Hi\n".
                tweetRequest.text = _kText + "\n" + _kLink

                // A non-empty third argument is sent as the only entry in the tweet's media id
                // list.
                if ( _kMediaID.length > 0) {
                    val media = TweetCreateRequestMedia()
                    val list:List<String> = listOf(_kMediaID)

                    media.mediaIds = list
                    tweetRequest.media = media
                }

                try {
                    val result = apiInstance.tweets().createTweet(tweetRequest).execute()
                    Log.i(TAG, "TweetUpload success. tweetId: " + result)

                    // The id stays empty when the response has no data or no id, and the success
                    // callback still fires with "".
                    var TweetID = ""

                    if(result.data != null && result.data!!.id != null)
                        TweetID = result.data!!.id

                    JXLSDKMgr.OtherEventsCB("XLSDK_TWITTER_SHARE_SUCC", TweetID)

                    XlUtil.HideLoadingProgress(_ac)

                } catch (e: ApiException) {
                    XlUtil.HideLoadingProgress(_ac)
                    Log.i(TAG, "ApiException: " + e.localizedMessage)
                    Log.i(TAG, "Status code: " + e.code)

                    // On 401 the tweet is saved and the sign-in reruns in mode 1. If an earlier
                    // flow's page is still open, auth2 returns early and the retry does not start.
                    if(e.code == 401){
                        m_Activity = _ac
                        m_kText = _kText
                        m_kLink = _kLink
                        m_kImgPath = _kMediaID

                        auth2(_ac, 1)
                    }else{
                        // Any other error code shows the raw response body in a dialog.
                        val _kMsg = e.responseBody
                        XlUtil.showMsgDialog(_ac, _kMsg)
                    }
                }
            }
            t.start()
        }

        /**
         * This method only logs the signed-in user's id, username and name and returns nothing to
         * callers.
         */
        fun getUserInfo(){
            Log.i(TAG, "getUserInfo")

            val t = Thread{
                val accessToken = m_kAccess_token
                val credential: TwitterCredentialsOAuth2 = TwitterCredentialsOAuth2(
                        TwitterAPI.m_kClientID,
                        TwitterAPI.m_kClientSecret,
                        accessToken,
                        m_kRefresh_token,
                )
                val apiInstance = TwitterApi(credential)

                try {
                    val result = apiInstance.users().findMyUser().execute()
                    Log.i(TAG, "getUserInfo response: " + result)
                    Log.i(TAG, String.format("twitter id: %s username: %s name: %s", result?.data?.id, result?.data?.username, result?.data?.name) )
                } catch (e: ApiException) {
                    Log.i(TAG, "ApiException: " + e.localizedMessage)
                    Log.i(TAG, "Status code: " + e.code)
                }
            }
            t.start()
        }
    }

    // This instance method logs its argument and returns it unchanged.
    fun test(arg: String):String{
        Log.i(TAG, "test function call. return String: " + arg)
        return arg
    }
}

/*
 * Reads app credentials from string resources into static fields and calls the Twitter API through
 * its Java client library. getAccessToken runs the OAuth 2.0 PKCE exchange on a new thread and
 * stores any token in a volatile static field. getUserInfo later reads that token to fetch and log
 * the user's profile, and RevokeToken revokes it. createTweet posts text and a link with tokens
 * the caller passes in, on a worker thread. It shows a progress indicator while it runs and
 * reports success through JXLSDKMgr.OtherEventsCB. getInstance must run first, because the static
 * methods read credential fields that stay empty until the constructor fills them.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.pkce.PKCE;
import com.github.scribejava.core.pkce.PKCECodeChallengeMethod;
import com.github.scribejava.core.revoke.TokenTypeHint;
import com.twitter.clientlib.ApiException;
import com.twitter.clientlib.TwitterCredentialsOAuth2;
import com.twitter.clientlib.api.TwitterApi;
import com.twitter.clientlib.auth.TwitterOAuth20Service;
import com.twitter.clientlib.model.Get2UsersMeResponse;
import com.twitter.clientlib.model.TweetCreateRequest;
import com.twitter.clientlib.model.TweetCreateResponse;
import com.xl.sdk.XlUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class TwitterAPI {

    static final String TAG = "TwitterAPI";
    /**
     * Built by the first getInstance. Later calls ignore their Activity argument and keep the
     * first one.
     */
    static TwitterAPI m_Inst;
    private static Activity m_MainAC;

    /**
     * These public static credential fields start empty. The constructor fills five of them from
     * resources, and every static method reads whatever they hold when it is called.
     */
    public static String m_kAPIKey = ""; //api key
    public static String m_kAPISecret = "";
    public static String m_kAccessToken = "";
    public static String m_kAccessTokenSecret = "";
    public static String m_kBearerToken = "";
    public static String m_kClientID = "";
    public static String m_kClientSecret = "";
    public static String m_kCallbackurl = "";

    /**
     * Written by getAccessToken's background thread. getUserInfo only logs and returns while it is
     * null.
     */
    static volatile OAuth2AccessToken mOAuth2AccessToken;

    public static TwitterAPI getInstance(Activity _ac) {
        if (m_Inst == null)
            m_Inst = new TwitterAPI(_ac);
        return m_Inst;
    }
    /**
     * Runs once per process through getInstance and overwrites the credential fields with the
     * resource values.
     */
    TwitterAPI(Activity _ac) {
        m_MainAC = _ac;
        m_kAPIKey = XlUtil.GetStringResourceByName(m_MainAC, "twitter_key");
        m_kAPISecret = XlUtil.GetStringResourceByName(m_MainAC, "twitter_secret");
        m_kClientID = XlUtil.GetStringResourceByName(m_MainAC, "twitter_clientid");
        m_kClientSecret = XlUtil.GetStringResourceByName(m_MainAC, "twitter_clientsecret");
        m_kCallbackurl = XlUtil.GetStringResourceByName(m_MainAC, "twitter_callbackurl");
        Log.i(TAG, String.format("TwitterAPI Init!"));
    }

    /**
     * Returns at once, and the exchange runs on a new thread because Android does not allow
     * network calls on the main thread. A caller can only see the result through
     * mOAuth2AccessToken.
     */
    public static void getAccessToken(TwitterCredentialsOAuth2 credentialsOAuth2) {
        Log.i(TAG, "getAccessToken");
        new Thread( new Runnable() {
            @Override
            public void run() {
                OAuth2AccessToken token = null;
                //Step 1
                TwitterOAuth20Service service = new TwitterOAuth20Service(
                        m_kClientID,
                        m_kClientSecret,
                        m_kCallbackurl,
                        "offline.access tweet.read tweet.write users.read");

                try {
                    //Step 2
                    final String secretState = TwitterAPIUtil.Companion.getPKCEState();
                    // With the PLAIN method the verifier sent in the token request must equal the
                    // challenge, so the same string is set as both.
                    String code_challenge = TwitterAPIUtil.Companion.getPKCEChallenge();
                    PKCE pkce = new PKCE();
                    pkce.setCodeChallenge(code_challenge);
                    pkce.setCodeChallengeMethod(PKCECodeChallengeMethod.PLAIN);
                    pkce.setCodeVerifier(code_challenge);
                    //step 3: Get Authroziation URL
                    String authorizationUrl = service.getAuthorizationUrl(pkce, secretState);
                    Log.d(TAG, "authorization Url: " + authorizationUrl);
                    //step 4: Get Access and Refresh token.
                    token = service.getAccessToken(pkce, "authorization code");
                    token.getAccessToken();
                    Log.i(TAG, "Access token received");
                    Log.i(TAG, "Refresh token received");

                } catch (Exception e) {
                    Log.i(TAG, "Error while getting the access token:\n " + e);
                    e.printStackTrace();
                }
                // Assigned only when a token was received, so a failed attempt keeps any
                // earlier token.
                if (token != null) {
                    mOAuth2AccessToken = token;
                }
            }
        }).start();
    }

    /**
     * Makes a blocking network call on the calling thread, so it must not be called from the main
     * thread. It reads the volatile field once, so a token stored by getAccessToken during the
     * call cannot change between the null check and its use.
     */
    public static void getUserInfo() {
        OAuth2AccessToken accessToken = mOAuth2AccessToken;
        if (accessToken == null) {
            Log.i(TAG, "getUserInfo error: no access token");
            return;
        }
        // A new client is built from the stored access and refresh tokens on every call.
        TwitterCredentialsOAuth2 credentialsOAuth2 = new TwitterCredentialsOAuth2(m_kClientID, m_kClientSecret,
                accessToken.getAccessToken(), accessToken.getRefreshToken());
        TwitterApi apiInstance = new TwitterApi(credentialsOAuth2);

        try {
            Get2UsersMeResponse result = apiInstance.users().findMyUser().execute();
            Log.i(TAG, "getUserInfo: " + result.toJson());
            Log.i(TAG, String.format("twitter id: %s username: %s name: %s",
                    result.getData().getId(),
                    result.getData().getUsername(),
                    result.getData().getName())
            );
        } catch (ApiException ex) {
            Log.i(TAG, "getUserInfo error: " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Uses the tokens passed in, not mOAuth2AccessToken. The progress indicator is shown before
     * the thread starts, and both the success and ApiException paths hide it.
     */
    public static void createTweet(final Activity _ac, String accessToken, String refreshToken,
                                          final String _kText, final String _kLink) {
        TwitterCredentialsOAuth2 credentialsOAuth2 = new TwitterCredentialsOAuth2(m_kClientID, m_kClientSecret,
                accessToken, refreshToken);
        final TwitterApi apiInstance = new TwitterApi(credentialsOAuth2);
        Log.i(TAG, "createTweet");

        XlUtil.ShowLoadingProgress(_ac, "sharing tweet...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                TweetCreateRequest createRequest = new TweetCreateRequest();
                // The text and link are joined by a newline, so "Hi" and "link" become "Hi\nlink".
                // String.format writes a null argument as "null".
                createRequest.setText(String.format("%s\n%s", _kText, _kLink));
                try {
                    TweetCreateResponse result = apiInstance.tweets().createTweet(createRequest).execute();
                    Log.i(TAG, "TweetUpload success! result: " + result.toJson());
                    // The event payload is the new tweet's id, or "" when the response carries no
                    // data.
                    JXLSDKMgr.OtherEventsCB("XLSDK_TWITTER_SHARE_SUCC",
                            result.getData() != null?result.getData().getId():"");
                    XlUtil.HideLoadingProgress(_ac);
                } catch (ApiException e) {
                    XlUtil.HideLoadingProgress(_ac);
                    Log.i(TAG, "Status code: " + e.getCode());
                    Log.i(TAG, "Reason: " + e.getResponseBody());
                    // Both status branches show the response body in a dialog.
                    if (e.getCode() == 401) {
                        XlUtil.showMsgDialog(_ac, e.getResponseBody());
                    } else {
                        XlUtil.showMsgDialog(_ac, e.getResponseBody());
                    }
                }
            }
        }).start();
    }

    /**
     * Makes a blocking call on the calling thread and does nothing when no token is stored. A
     * failure is only logged.
     */
    void RevokeToken() {
        Log.i(TAG, "RevokeToken");
        if(mOAuth2AccessToken != null) {
            TwitterOAuth20Service service = new TwitterOAuth20Service(
                    m_kClientID,
                    m_kClientSecret,
                    "http://twitter.com",
                    "offline.access tweet.read users.read like.write space.read list.read tweet.write like.read");
            try{
                service.revokeToken(mOAuth2AccessToken.getAccessToken(), TokenTypeHint.ACCESS_TOKEN);
            }catch (Exception e){
                Log.i(TAG, "Error while trying to revoke existing token : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 上传twitter图片：将图片以Base64数据POST到
     * https://upload.twitter.com/1.1/media/upload.json?media_category=tweet_image
     */
    public static void uploadMedia(final String _kImgPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "uploadMedia image path: " + _kImgPath);
                    File filepath = new File(_kImgPath);
                    if (!filepath.exists()) {
                        Log.e(TAG, "ImgShare file not found. path: " + _kImgPath);
                        return;
                    }

                    // 图片转Base64
                    String imgBase64Data = Base64.encodeToString(XlUtil.readFileToBytes(filepath), 0);
                    MediaType mediaType = MediaType.parse("application/octet-stream");
                    RequestBody body = RequestBody.create(mediaType, imgBase64Data);

                    String apiUrl = "https://upload.twitter.com/1.1/media/upload.json?media_category=tweet_image";
                    Request request = new Request.Builder()
                            .url(apiUrl)
                            .post(body)
                            .build();

                    Response response = new OkHttpClient().newCall(request).execute();
                    Log.i(TAG, "uploadMedia response: " + response.toString());
                    // On success the body is parsed as JSON. getString throws if "media_id" is
                    // absent, and the catch below logs that.
                    if (response.isSuccessful()) {
                        String responseBody = response.body().string();
                        JSONObject jsonResponse = new JSONObject(responseBody);
                        String mediaId = jsonResponse.getString("media_id");
                    }
                    response.close();
                }
                catch (Exception _ex) {
                    Log.i(TAG, "uploadMedia exception: " + _ex.toString());
                }
            }
        }).start();
    }
}

/*
 * Receives the composer's broadcasts about a shared tweet. A success forwards the tweet id to
 * JXLSDKMgr, a failure calls TwitterSDK.OnUploadFailed, and a cancel is only logged. Any other
 * action is ignored.
 */
package com.xl.sdk.ibridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TwitterReceiver extends BroadcastReceiver {

    static final String TAG = "TwitterReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.e(TAG, "TweetUpload onReceive intent == null");
            return;
        }
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            // The event reports "0" when the intent has no extras, and Bundle.getLong also returns
            // 0 when the key is missing.
            long tweetId = 0;
            if (intent.getExtras() != null) {
                tweetId = intent.getExtras().getLong("EXTRA_TWEET_ID");
            }
            Log.d(TAG, "TweetUpload success. tweetId: " + tweetId);
            JXLSDKMgr.OtherEventsCB("XLSDK_TWITTER_SHARE_SUCC", Long.toString(tweetId));
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            Log.e(TAG, "TweetUpload failed: " + intent.toString());
            TwitterSDK.OnUploadFailed();
        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            Log.d(TAG, "TweetUpload cancel: " + intent.toString());
        }
    }
}

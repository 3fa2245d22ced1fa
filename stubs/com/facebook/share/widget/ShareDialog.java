// Stand-in for Facebook's ShareDialog (facebook-share): the share service isn't reachable here.
// The person posts what is shown; the result (a post id made from the signed-in person and the
// content, none when nobody is signed in) returns through the activity's onActivityResult.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unlike the SDK's dialog, show opens no screen and reports the post at once, and canShow answers
 * true for every content type, where the SDK's can answer false.
 */
public class ShareDialog {
    /**
     * The SDK's Mode also has AUTOMATIC, NATIVE and WEB.
     */
    public enum Mode { FEED }

    private static final AtomicInteger s_Posts = new AtomicInteger();

    private final Activity m_Activity;
    private FacebookCallback<Sharer.Result> m_Callback;

    public ShareDialog(Activity activity) {
        m_Activity = activity;
    }

    // Link, photo and video content can all be shown.
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        m_Callback = callback;
        callbackManager.registerHandler(CallbackManager.SHARE_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(ShareContent content) {
        String error = null;
        StringBuilder what = new StringBuilder();
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            what.append("link:").append(link.getContentUrl()).append(':').append(link.getQuote());
        } else if (content instanceof SharePhotoContent) {
            if (((SharePhotoContent) content).getPhotos().isEmpty()) {
                error = "No photo to share";
            }
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                if (photo.getBitmap() != null) {
                    what.append("bitmap:").append(photo.getBitmap().getWidth()).append('x').append(photo.getBitmap().getHeight());
                } else if (photo.getImageUrl() != null) {
                    what.append("image:").append(photo.getImageUrl());
                } else {
                    error = "A photo has neither a bitmap nor an image url";
                }
            }
        } else if (content instanceof ShareVideoContent) {
            ShareVideoContent video = (ShareVideoContent) content;
            if (video.getVideo() == null || video.getVideo().getLocalUrl() == null) {
                error = "The video has no local url";
            } else {
                what.append("video:").append(video.getVideo().getLocalUrl());
            }
        } else {
            error = "Nothing to share";
        }
        if (error != null) {
            final String message = error;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (m_Callback != null) {
                        m_Callback.onError(new FacebookException(message));
                    }
                }
            });
            return;
        }
        if (content.getShareHashtag() != null) {
            what.append(content.getShareHashtag().getHashtag());
        }
        Intent result = new Intent();
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            what.append('#').append(s_Posts.incrementAndGet());
            result.putExtra("post_id", token.getUserId() + "_" + (what.toString().hashCode() & Integer.MAX_VALUE));
        }
        CallbackManager.sendResult(m_Activity, CallbackManager.SHARE_REQUEST_CODE, Activity.RESULT_OK, result);
    }

    /**
     * The mode is ignored here, whereas the SDK's dialog uses it to choose how the content is
     * shown.
     */
    public void show(ShareContent content, Mode mode) {
        show(content);
    }
}

// Stand-in for Facebook's GameRequestDialog (facebook-share): the game request service isn't
// reachable here. The signed-in person sends the request to two friends (ids made from theirs); the
// result (the recipients) returns through the activity's onActivityResult.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Unlike the SDK's dialog, which lets the person pick friends, show opens no screen: for a given
 * signed-in user id the recipients are the same two ids every time.
 */
public class GameRequestDialog {
    /**
     * The SDK's Result also has getRequestId; this one carries only the recipients.
     */
    public static final class Result {
        private final List<String> m_Recipients;

        Result(List<String> recipients) {
            m_Recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return m_Recipients;
        }
    }

    private final Activity m_Activity;
    private FacebookCallback<Result> m_Callback;

    public GameRequestDialog(Activity activity) {
        m_Activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        m_Callback = callback;
        callbackManager.registerHandler(CallbackManager.GAME_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String[] to = data.getStringArrayExtra("to");
                    callback.onSuccess(new Result(new ArrayList<>(Arrays.asList(to))));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(GameRequestContent content) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        String error = null;
        if (token == null) {
            error = "A game request needs a signed-in person";
        } else if (content.getMessage() == null || content.getMessage().isEmpty()) {
            error = "A game request needs a message";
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
        String me = token.getUserId();
        String[] to = new String[2];
        for (int i = 0; i < to.length; i++) {
            long h = UUID.nameUUIDFromBytes((me + "/friend" + i).getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
            to[i] = Long.toString(100000000000000L + h % 900000000000000L);
        }
        Intent result = new Intent();
        result.putExtra("to", to);
        CallbackManager.sendResult(m_Activity, CallbackManager.GAME_REQUEST_CODE, Activity.RESULT_OK, result);
    }
}

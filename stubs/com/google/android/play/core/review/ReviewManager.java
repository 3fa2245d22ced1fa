// Stand-in for Play In-App Review's ReviewManager: the Play Store isn't on these machines. The request
// gives a ReviewInfo for the app and the flow completes; whether a sheet shows is Play's choice, and
// the stand-in shows none. Both answer with real Tasks.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    private final Context m_Context;

    ReviewManager(Context context) { m_Context = context; }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo(m_Context.getPackageName()));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (reviewInfo == null)
            return Tasks.forException(new IllegalArgumentException("reviewInfo is null"));
        Log.i("ReviewManager", "review flow for " + reviewInfo.m_kPackageName);
        return Tasks.forResult(null);
    }
}

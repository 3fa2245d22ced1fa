// Stand-in for the ZCore SDK's deep link (the ZCore SDK is not served here): opens the portal URL in the
// browser; the page's return link (the URL's "callback" plus its result) reaches the activity through
// onNewIntent, and when the activity resumes the link is handed to the callback.
package games.coresdk;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class DeepLink {
    static final String TAG = "CoreSDKDeepLink";

    private static String m_kReturnPrefix;
    private static DeepLinkCallback m_kCallback;
    private static Intent m_kHandledIntent;
    private static boolean m_bWatching = false;

    public static void openURL(Activity activity, String url, DeepLinkCallback callback) {
        String returnLink = Uri.parse(url).getQueryParameter("callback");
        if (returnLink == null || returnLink.isEmpty()) {
            Log.i(TAG, "openURL: no callback link in " + url);
            return;
        }
        m_kReturnPrefix = returnLink;
        m_kCallback = callback;
        // The link the activity holds now is not this page's answer.
        m_kHandledIntent = activity.getIntent();
        if (!m_bWatching) {
            m_bWatching = true;
            activity.getApplication().registerActivityLifecycleCallbacks(new Watcher());
        }
        Log.i(TAG, "openURL " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "no browser: " + e.getMessage());
        }
    }

    private static class Watcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            if (m_kCallback == null) {
                return;
            }
            Intent intent = activity.getIntent();
            if (intent == null || intent == m_kHandledIntent || intent.getData() == null) {
                return;
            }
            String link = intent.getData().toString();
            if (!link.startsWith(m_kReturnPrefix)) {
                return;
            }
            m_kHandledIntent = intent;
            DeepLinkCallback callback = m_kCallback;
            m_kCallback = null;
            Log.i(TAG, "return link " + link);
            callback.onSuccess(link);
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }
}

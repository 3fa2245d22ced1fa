// Stand-in for the AIHelp customer-service SDK (net.aihelp doesn't resolve here): init checks its keys
// and answers the init callback; show opens a plain conversation dialog (session-open callback) whose
// close (session-close callback) ends it. Callbacks run on the main thread.
package net.aihelp.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnAIHelpSessionCloseCallback;
import net.aihelp.ui.listener.OnAIHelpSessionOpenCallback;
import net.aihelp.ui.listener.OnNetworkCheckResultCallback;

import java.net.InetAddress;

public class AIHelpSupport {
    static final String TAG = "AIHelpSupport";

    private static volatile Context m_kContext;
    private static volatile String m_kInitMessage;
    private static volatile boolean m_bInitOk;
    private static volatile boolean m_bInitReported;
    private static volatile OnAIHelpInitializedCallback m_kInitCallback;
    private static volatile OnAIHelpSessionOpenCallback m_kOpenCallback;
    private static volatile OnAIHelpSessionCloseCallback m_kCloseCallback;
    private static volatile UserConfig m_kUser;
    private static String m_kLogPath;
    private static boolean m_bLogging;
    private static boolean m_bOpen;

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static String getSDKVersion() {
        return "stand-in";
    }

    public static void enableLogging(boolean enable) {
        m_bLogging = enable;
    }

    public static void init(Context context, String appKey, String domain, String appId) {
        m_kContext = context;
        m_bInitReported = false;
        if (appKey == null || appKey.isEmpty() || appId == null || appId.isEmpty() || domain == null || domain.isEmpty()) {
            m_bInitOk = false;
            m_kInitMessage = "app key, domain or app id is empty";
        } else {
            m_bInitOk = true;
            m_kInitMessage = "init " + appId + "@" + domain;
        }
        onMain(AIHelpSupport::reportInit);
    }

    // The result is given once, to the callback set before or after init.
    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        m_kInitCallback = callback;
        if (m_kInitMessage != null) {
            onMain(AIHelpSupport::reportInit);
        }
    }

    private static void reportInit() {
        if (m_bInitReported || m_kInitCallback == null) {
            return;
        }
        m_bInitReported = true;
        if (m_bLogging) {
            Log.i(TAG, m_kInitMessage);
        }
        m_kInitCallback.onAIHelpInitialized(m_bInitOk, m_kInitMessage);
    }

    public static void setOnAIHelpSessionOpenCallback(OnAIHelpSessionOpenCallback callback) {
        m_kOpenCallback = callback;
    }

    public static void setOnAIHelpSessionCloseCallback(OnAIHelpSessionCloseCallback callback) {
        m_kCloseCallback = callback;
    }

    public static void updateUserInfo(UserConfig config) {
        m_kUser = config;
    }

    public static void resetUserInfo() {
        m_kUser = null;
    }

    public static void setPushTokenAndPlatform(String token, PushPlatform platform) {
        Log.i(TAG, "push token for " + platform + ": " + token);
    }

    public static void setUploadLogPath(String path) {
        m_kLogPath = path;
    }

    public static void show(ApiConfig config) {
        openConversation("Entrance: " + config.getEntranceId());
    }

    public static void showSingleFAQ(String faqId, ShowConversationMoment moment) {
        openConversation("FAQ: " + faqId);
    }

    // Looks the host up on a worker thread and answers what it found.
    public static void setNetworkCheckHostAddress(final String host, final OnNetworkCheckResultCallback callback) {
        new Thread(() -> {
            String result;
            try {
                result = host + ": " + InetAddress.getByName(host).getHostAddress();
            } catch (Exception e) {
                result = host + ": unreachable (" + e.getMessage() + ")";
            }
            final String answer = result;
            onMain(() -> callback.onNetworkCheckResult(answer));
        }).start();
    }

    private static void openConversation(final String what) {
        onMain(() -> {
            if (!m_bInitOk || m_bOpen || !(m_kContext instanceof Activity)) {
                Log.i(TAG, "show refused: init " + m_bInitOk + ", open " + m_bOpen);
                return;
            }
            m_bOpen = true;
            AlertDialog dialog = new AlertDialog.Builder(m_kContext)
                    .setTitle("AIHelp")
                    .setMessage(what + "\n" + (m_kUser == null ? "no user" : m_kUser.toString())
                            + (m_kLogPath == null ? "" : "\nlog: " + m_kLogPath))
                    .setNegativeButton("Close", null)
                    .create();
            dialog.setOnDismissListener(d -> {
                m_bOpen = false;
                if (m_kCloseCallback != null) m_kCloseCallback.onAIHelpSessionClosed();
            });
            dialog.show();
            if (m_kOpenCallback != null) m_kOpenCallback.onAIHelpSessionOpened();
        });
    }
}

// Stand-in for Audience Network's AudienceNetworkAds (audience-network-sdk): the ad service isn't
// reachable here. initialize marks the SDK ready and tells the listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AudienceNetworkAds {
    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static final class InitResult {
        private final String m_Message;

        InitResult(String message) {
            m_Message = message;
        }

        public String getMessage() {
            return m_Message;
        }
    }

    public static final class InitSettingsBuilder {
        private final Context m_Context;
        private InitListener m_Listener;

        InitSettingsBuilder(Context context) {
            m_Context = context;
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            m_Listener = listener;
            return this;
        }

        /**
         * Marks the SDK ready at once and reports the same message every time; the real
         * initialization runs in the background and can fail.
         */
        public void initialize() {
            s_Initialized = true;
            final InitResult result = new InitResult("Audience Network initialized for " + m_Context.getPackageName());
            final InitListener listener = m_Listener;
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInitialized(result);
                    }
                });
            }
        }
    }

    private static volatile boolean s_Initialized;

    public static boolean isInitialized(Context context) {
        return s_Initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder(context);
    }
}

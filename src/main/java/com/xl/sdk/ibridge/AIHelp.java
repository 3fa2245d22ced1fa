/*
 * Wraps the AIHelp customer-support SDK for one host Activity. Init reads the domain, app id, app
 * key and a debug flag from string resources, then initialises the SDK on a background thread and
 * registers callbacks. A successful init sets the static m_bInit flag and sends the stored push
 * token, while session open and close are forwarded to JXLSDKMgr.OtherEventsCB as events. ShowRPA,
 * showSingleFAQ, setPushToken, LogOut and the two setters only log and return while m_bInit is
 * false. ShowRPA builds the tags in m_kTags, which updateUserInfo then sends.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.util.Log;

import com.xl.sdk.XlUtil;

import java.util.HashMap;
import java.util.List;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnAIHelpSessionCloseCallback;
import net.aihelp.ui.listener.OnAIHelpSessionOpenCallback;
import net.aihelp.ui.listener.OnNetworkCheckResultCallback;

public class AIHelp {
    /**
     * The Activity is stored in a static field only when the singleton is first created.
     */
    private static AIHelp m_Inst = null;
    private static Activity m_MainAC = null;
    /**
     * Set true only by a successful initialisation callback, and false when configuration is
     * incomplete.
     */
    private static boolean m_bInit = false;
    /**
     * Comma-joined tags from the latest ShowRPA call, kept static so the static updateUserInfo can
     * read them.
     */
    private static String m_kTags = "";
    private String m_AppKey = "";
    private String m_DomainName = "";
    private String m_AppID = "";

    static final String TAG = "AIHelpMgr";

    AIHelp(Activity pktMainAC) {
        m_MainAC = pktMainAC;
    }

    /**
     * Creates the instance lazily, and later calls return it whatever Activity they pass.
     */
    public static AIHelp getInstance(Activity pktMainAC) {
        if (null == m_Inst) {
            m_Inst = new AIHelp(pktMainAC);
        }
        return m_Inst;
    }

    //初始化AIHelp
    public void Init() {
        Log.i(TAG, "Init AIHelp. Version: " + AIHelpSupport.getSDKVersion());
        // A resource id of 0 is treated as absent and leaves the field empty, which later makes
        // the background thread skip initialisation.
        int resId = XlUtil.GetResourseIdByName(m_MainAC, "string", "aihelp_domain");
        if (0 != resId) {
            m_DomainName = m_MainAC.getResources().getString(resId);
        }

        resId = XlUtil.GetResourseIdByName(m_MainAC, "string", "aihelp_appid");
        if (0 != resId) {
            m_AppID = m_MainAC.getResources().getString(resId);
        }

        resId = XlUtil.GetResourseIdByName(m_MainAC, "string", "aihelp_appkey");
        if (0 != resId) {
            m_AppKey = m_MainAC.getResources().getString(resId);
        }

        resId = XlUtil.GetResourseIdByName(m_MainAC, "string", "aihelp_debug");
        if (0 != resId) {
            String strDebug = m_MainAC.getResources().getString(resId);
            // Logging is enabled only for the exact string "1"; any other value, or no resource,
            // leaves the SDK's default.
            if (strDebug.equals("1")) {
                AIHelpSupport.enableLogging(true);
            }
        }

        // Init returns before the outcome is known, so gated methods called too early are logged
        // and dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (m_DomainName.isEmpty() || m_AppID.isEmpty() || m_AppKey.isEmpty()) {
                    // The app key is masked as *** in the log, and an empty key prints as empty.
                    Log.i(TAG, String.format("AIHelp Skip Init. DomainName: %s AppID: %s AppKey: %s some null", m_DomainName, m_AppID, m_AppKey.isEmpty() ? "" : "***"));
                    m_bInit = false;
                    return;
                }

                AIHelpSupport.init(m_MainAC, m_AppKey, m_DomainName, m_AppID);
                AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
                    @Override
                    public void onAIHelpInitialized(boolean isSuccessful, String resultMsg) {
                        Log.i(TAG, String.format("AIHelp Initialized: %b message: %s", isSuccessful, resultMsg));
                        if (isSuccessful) {
                            m_bInit = true;
                            // The push token is sent here because setPushToken ignores calls until
                            // m_bInit is true.
                            setPushToken(Firebase.getTokenFromPrefs());
                        } else {
                            Log.i(TAG, String.format("AIHelp Initialized false! Check message and DomainName: %s AppID: %s AppKey: %s", m_DomainName, m_AppID, m_AppKey.isEmpty() ? "" : "***"));
                        }
                    }
                });

                AIHelpSupport.setOnAIHelpSessionOpenCallback(new OnAIHelpSessionOpenCallback() {
                    @Override
                    public void onAIHelpSessionOpened() {
                        Log.i(TAG, "AIHelp onAIHelpSessionOpened");
                        JXLSDKMgr.OtherEventsCB("XLSDK_AIHELP_OPEN", "");
                    }
                });

                AIHelpSupport.setOnAIHelpSessionCloseCallback(new OnAIHelpSessionCloseCallback() {
                    @Override
                    public void onAIHelpSessionClosed() {
                        Log.i(TAG, "AIHelp onAIHelpSessionClosed");
                        JXLSDKMgr.OtherEventsCB("XLSDK_AIHELP_CLOSE", "");
                    }
                });
            }
        }).start();
    }

    public void ShowRPA(HashMap<String, Object> extraData, String userID, String ServerID, String userName)
    {
        if (!m_bInit) {
            Log.i(TAG, "AIHelp init first.");
            return;
        }

        // Tags are cleared on every call, so a call without elva-tags sends an empty tag string.
        m_kTags = "";
        // This default entrance id is used when extraData is null or has no entranceid entry.
        String strEntrance = "E001";
        if (extraData != null) {
            Log.i(TAG, "config: " + extraData.toString());

            if (extraData.get("entranceid") != null){
                strEntrance = extraData.get("entranceid").toString();
            }

            // These are unchecked casts: a non-map under elva-custom-metadata, or a non-list under
            // elva-tags, throws ClassCastException.
            HashMap<String, Object> metadata = (HashMap<String, Object>) extraData.get("elva-custom-metadata");
            if (metadata != null) {
                Log.i(TAG, "metadata: " + metadata.toString());

                List<String> tiggers = (List<String>)metadata.get("elva-tags");
                if (tiggers != null) {
                    Log.i(TAG, "elva-tags: " + tiggers.toString());
                    // Joins the tags with commas and no trailing separator; for example,
                    // ["vip","pay"] gives "vip,pay".
                    for(int i =0; i < tiggers.size(); i++){
                        String tigger = tiggers.get(i);
                        m_kTags = m_kTags.concat (tigger);
                        if (i < tiggers.size() -1) {
                            m_kTags = m_kTags.concat(",");
                        }
                    }
                    Log.i(TAG, "setUserTags: " + m_kTags);
                }
            }
        }

        // User info, including the tags just built, is pushed before the support UI opens.
        updateUserInfo(userID, ServerID, userName);

        ApiConfig config = new ApiConfig.Builder()
                .setEntranceId(strEntrance)
                .build();

        AIHelpSupport.show(config);
    }

    public static void showSingleFAQ(String faqId) {
        if (!m_bInit) {
            Log.i(TAG, "AIHelp init first.");
            return;
        }

        AIHelpSupport.showSingleFAQ(faqId, ShowConversationMoment.ALWAYS);
    }

    /**
     * Not gated by m_bInit; it sends whatever m_kTags holds from the last ShowRPA, which is empty
     * before any call.
     */
    static public void updateUserInfo(String userID, String ServerID, String userName) {
        UserConfig userConfig = new UserConfig.Builder()
                .setUserId(userID)
                .setServerId(ServerID)
                .setUserName(userName)
                .setUserTags(m_kTags)
                .build();
        AIHelpSupport.updateUserInfo(userConfig);
    }

    static public void setPushToken(String token) {
        if (!m_bInit) {
            Log.i(TAG, "AIHelp init first.");
            return;
        }

        Log.i(TAG, "setPushToken: " + token);
        // The platform is always FIREBASE, whatever the source of the token.
        AIHelpSupport.setPushTokenAndPlatform(token, PushPlatform.FIREBASE);
    }

    static public void LogOut() {
        if (!m_bInit) {
            Log.i(TAG, "AIHelp init first.");
            return;
        }

        // Only the SDK's user info is reset; m_kTags is kept, so an updateUserInfo before the next
        // ShowRPA resends the old tags.
        AIHelpSupport.resetUserInfo();
        Log.i(TAG, "AIHelp LogOut resetUserInfo!");
    }

    static public void setNetworkCheckHostAddress(String hostAddress){
        if (!m_bInit) {
            Log.i(TAG, "AIHelp init first.");
            return;
        }

        String kHostAddress = hostAddress;
        // A null or empty address falls back to aihelp.net.
        if (hostAddress == null || hostAddress.isEmpty()) {
            kHostAddress = "aihelp.net";
        }

        Log.i(TAG, "setNetworkCheckHostAddress: " + kHostAddress);
        // The check result is only logged and never reaches the caller.
        AIHelpSupport.setNetworkCheckHostAddress(kHostAddress, new OnNetworkCheckResultCallback() {
            @Override
            public void onNetworkCheckResult(String result) {
                Log.i(TAG, "onNetworkCheckResult: " + result);
            }
        });
    }

    static public void setUploadLogPath(String path) {
        if (!m_bInit) {
            Log.i(TAG, "AIHelp init first.");
            return;
        }

        // The path is handed to the SDK unchanged and logged only after the call.
        AIHelpSupport.setUploadLogPath(path);
        Log.i(TAG, "setUploadLogPath: " + path);
    }
}

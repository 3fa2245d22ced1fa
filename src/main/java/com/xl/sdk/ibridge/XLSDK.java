/*
 * Bridges a game engine's calls into Android services by implementing JXLSDKInterface and
 * forwarding each call to XlAccountAPI, singleton UI helpers, push, billing, ad, analytics and
 * crash-report wrappers. Inits must run first. It stores the Activity in m_kActivity, builds
 * m_xlAPI and registers listeners that turn component events into JXLSDKMgr callbacks to the game;
 * many entry points simply return while m_kActivity is still null. Purchases go through IAPHandler
 * or a web pay flow, and the private EventLog_purchase_* methods tag each stage with a transaction
 * id kept in shared preferences. The host Activity must forward its lifecycle, result, permission
 * and intent callbacks to the matching on* methods.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.StrictMode;
import android.util.Log;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.xl.sdk.RequestCodes;
import com.xl.sdk.XlAccountAPI;
import com.xl.sdk.XlAgeView;
import com.xl.sdk.XlAgreeView;
import com.xl.sdk.XlBlockChain;
import com.xl.sdk.XlFirstViewAPI;
import com.xl.sdk.XlFloatWebViewActivity;
import com.xl.sdk.XlFloatWebViewFragment;
import com.xl.sdk.XlFloatingBall;
import com.xl.sdk.XlHttpDownloadAsynTask;
import com.xl.sdk.XlHttpLog;
import com.xl.sdk.XlPermissionCheck;
import com.xl.sdk.XlPhoto;
import com.xl.sdk.XlPlayVideo;
import com.xl.sdk.XlUtil;
import com.xl.sdk.XlWebPayData;
import com.xl.sdk.XlWebView;
import com.xl.sdk.XlWebViewActivity;
import com.xl.sdk.XlWebViewImp;
import com.xl.sdk.kotlinUtil;
import com.xl.sdk.push.XlPushMgr;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * Holds one Activity and the handlers created in Inits; the anonymous listeners registered there
 * read this object's fields later, so its state is shared between direct API calls and
 * asynchronous callbacks from every component.
 */
public class XLSDK implements JXLSDKInterface {

    /**
     * Reported by getSDKVersion and passed to the XlHttpLog and Firebase initializers, so log and
     * analytics records carry this value.
     */
    public static final String SDK_VERSION = "7.1.10";

    private final String TAG = "XLSDK";
    /**
     * Assigned only in Inits; until then it is null, and that null is the guard many methods test
     * to do nothing before initialization.
     */
    private Activity m_kActivity = null;
    /**
     * Created in Inits; methods that call it without a null test, such as OnAutoLogin,
     * SetSubmittal after the guard, ShowAIHelp and Web_OrderStart, rely on Inits having run first.
     */
    private XlAccountAPI m_xlAPI = null;
    private FacebookHandler m_FacebookHandler;
    /**
     * Set by OnLoginResult and read then cleared by the pause case of OnLifeCycleResult, so the
     * first pause notice after a login result is not passed on to the game.
     */
    private boolean m_bLoginResult = false;
    /**
     * Start time recorded by EventLog_patch_start; a value of 0 means no start was seen, and
     * EventLog_patch_end then reports a duration of 0.
     */
    private long m_nPatchTimestamp = 0;
    /**
     * Product id of the most recently started order, set in EventLog_purchase_callpayment and
     * reused by the cancel and success logs, which receive no product id of their own.
     */
    private String m_kIapIdTemp = "";

    /**
     * Created lazily on the first TwitterShare; onActivityResult forwards results to it only once
     * it exists.
     */
    private TwitterSDK m_Twitter;
    /**
     * Created lazily on the first LineShare and reused afterwards.
     */
    private LineSDK m_lineSDK = null;
    /**
     * Stays null when Google Play services are absent, so the IAP entry points and lifecycle hooks
     * test it before use.
     */
    private IAPHandler m_kIAPHandler;

    /**
     * Set to true when the login result's tags contain the token offical; nothing here resets it.
     * ShowRewardAd reads it to replace the caller's ad unit id.
     */
    private boolean m_bIsOffical = false;

    /**
     * Sends a text line together with a memory snapshot to XlHttpLog under event id -1. XlHttpLog
     * is initialized with this activity and its xllog_url resource before the send. Byte counts
     * are turned into megabytes by dividing by 1048576 (2^20): an availMem of 3221225472 bytes
     * reports 3072. A null activity sends nothing.
     */
    private void xlDebugLog(Activity activity, String value){
        if(activity == null)
            return;

        XlHttpLog.Init(activity, SDK_VERSION, XlUtil.GetStringResourceByName(activity, "xllog_url"));

        ActivityManager.MemoryInfo aInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(aInfo);
        long availableMegs = aInfo.availMem / 1048576L;
        String totalMegs = String.valueOf(aInfo.totalMem / 1048576L);
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);


        JSONObject data = new JSONObject();
        try {
            data.put("log", value);
            data.put("totalMem", totalMegs);
            data.put("remainMem", availableMegs + "");
            // getTotalPss is in kilobytes, so a single division by 1024 gives megabytes, unlike
            // the byte-based fields above.
            data.put("usedMem", memoryInfo.getTotalPss()/1024 + "");
            data.put("threshold", aInfo.threshold/1048576L + "");
            data.put("islowMem", aInfo.lowMemory + "");
        }catch (Exception e){
            e.printStackTrace();
        }

        XlHttpLog.OnEventLog(-1, data);
    }

    /**
     * Does no work; every component is created later in Inits.
     */
    public XLSDK() {
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getAgeList() {
        return XlAccountAPI.getShowAgeList();
    }

    @Override
    public String getMobileRedirUrl(String param) {
        return XlAccountAPI.getMobileRedirUrl(param);
    }

    @Override
    public boolean isFragment() {
        return XlAccountAPI.m_bIsFragment;
    }

    @Override
    public void setIsLogging(boolean islogging) {
        XlAccountAPI.setIsLogging(islogging);
    }

    @Override
    public void showAPIConnectionErrDialog(Activity act, String msg, JSONObject json) {
        XlAccountAPI.showAPIConnectionErrDialog(act, msg, json);
    }

    /**
     * Does nothing when XlAccountAPI has no live instance yet, so calling it before Inits is
     * harmless.
     */
    @Override
    public void callAccountNotifyOnEventListener(String api, String ec) {
        if(XlAccountAPI.m_Inst != null){
            XlAccountAPI.m_Inst.notifyOnEventListener(api, ec);
        }
    }

    @Override
    public int getUserOpenAppStatus() {
        return XlAccountAPI.GetUserOpenApp();
    }

    @Override
    public void saveUserOpenAppStatus() {
        XlAccountAPI.SaveUserOpenApp();
    }

    @Override
    public String GetAppid() {
        return XlAccountAPI.GetAppid();
    }

    @Override
    public void SaveUserID(String pid) {
        XlAccountAPI.SaveUserID(pid);
    }

    @Override
    public String GetUserID() {
        return XlAccountAPI.GetUserID();
    }

    @Override
    public String GetCharid() {
        return XlAccountAPI.GetCharid();
    }

    @Override
    public String GetWorldid() {
        return XlAccountAPI.GetWorldid();
    }

    @Override
    public String GetChannel() {
        return XlAccountAPI.GetChannel();
    }

    @Override
    public String GetSessionID() {
        return XlAccountAPI.GetSessionID();
    }

    @Override
    public String GetADID() {
        return XlAccountAPI.GetADID();
    }

    @Override
    public void SaveEUConsentMode(String euserver) {
        XlAccountAPI.SaveEUConsentMode(euserver);
    }

    @Override
    public String GetEUConsentMode() {
        return XlAccountAPI.GetEUConsentMode();
    }

    @Override
    public void sendPushTokenToXLSDKUrl(String url) {
        XlAccountAPI.sendPushTokenToXLSDKUrl(url);
    }

    @Override
    public void SetRemotoConfigData(JSONObject obj) {
        XlAccountAPI.SetRemotoConfigData(obj);
    }

    /**
     * Binds every component to one Activity and ViewGroup and must be called before the other API
     * methods. It creates m_xlAPI with its login, register, lifecycle and event listeners, then
     * Facebook and AppsFlyer, then the Play services dependent parts (Firebase, billing, AdMob)
     * only when Play services exist, followed by the web view, floating ball, age and agree views,
     * video player, push, permission checks, photo helper, cutout handling, Recaptcha, optional
     * Play Games, the HTTP logger and optional StrictMode. Integer resource flags equal to 1
     * switch single parts off or, for Play Games and StrictMode, on.
     */
    @Override
    public void Inits(final Activity activity, ViewGroup vg) {
        final String TAG = "XLSDK";
        Log.i(TAG, "XLSDK Init Start! Version: " + SDK_VERSION);

        m_kActivity = activity;
        XlUtil.setActivity(m_kActivity);
        BuglySDK.Init(m_kActivity);
        // The listener setters that follow all target this instance, so it has to be built first;
        // its login callback feeds OnLoginResult, which assembles the JSON handed to the game.
        m_xlAPI = new XlAccountAPI(m_kActivity, vg);
        // set apis' OnEventListener
        this.m_xlAPI.setOnLoginProcessListener(new XlAccountAPI.OnLoginProcessListener() {
            @Override
            public void onCompleted(int loginStatus) {
                OnLoginResult(loginStatus);
            }
        });

        this.m_xlAPI.setOnRegiserProcessListener(new XlAccountAPI.OnRegiserProcessListener() {
            @Override
            public void onCompleted(String userid) {
                OnFirstRegisterResult(userid);
            }
        });

        this.m_xlAPI.setOnLifeCycleListener(new XlAccountAPI.OnLifeCycleListener() {
            @Override
            public void onCompleted(int type) {
                OnLifeCycleResult(type);
            }
        });

        this.m_xlAPI.setOnEventListener(new XlAccountAPI.OnEventListener() {
            @Override
            public void onEventCall(String tag, Object... params) {
                // Dispatches account events by tag string; tags not listed are ignored. Each case
                // casts params by position, so the sender must supply the expected types, e.g.
                // ageview_getquota needs two Strings.
                switch (tag){
                    case "ageview_getquota":{
                        XlAgeView.getInstance().hideAgeView();
                        JXLSDKMgr.onAgeViewQuotaCB((String)params[0], (String)params[1]);
                    }break;
                    case "xpay_ga_event":{
                        // Only String params are joined, each after an underscore: params ("buy",
                        // 3, "ok") give xplus_buy_ok. The result is only written to the log.
                        StringBuilder str = new StringBuilder("xplus");
                        for(Object p : params){
                            if(p instanceof String){
                                str.append("_");
                                str.append(p);
                            }
                        }
                        Log.i(TAG, "xpay_ga_event: " + str.toString());
                    }break;
                    case "social_share":{
                        JXLSDKMgr.OtherEventsCB("XLSDK_SOCIAL_SHARE_SUCC", "");
                    }break;
                    case "lang_translate":{
                        JXLSDKMgr.OtherEventsCB("XLSDK_LANG_TRANS",  (String)params[0]);
                    }break;
                    case "login_cancel":{
                        // Clears the in-progress login flag before notifying the game, so a later
                        // login call is not treated as still running.
                        XlAccountAPI.setIsLogging(false);
                        JXLSDKMgr.OtherEventsCB("XLSDK_LOGIN_CANCEL",  "");
                    }break;
                    case "logout_finish":{
                        JXLSDKMgr.OtherEventsCB("XLSDK_LOGOUT",  "");
                    }break;
                    // Logs the success event, then gives the game the 3D callback data from
                    // params[0] with the payload stored in XlWebPayData. In pay check mode 1 the
                    // order is also reported as consumed via Web_OrderFinish, using the product id
                    // stored in XlWebPayData.
                    case "webpay_success":{
                        EventLog_purchase_successpayment();
                        String kThreeDCallBackData = (String) params[0];
                        String payload = XlWebPayData.getInst().m_xlPayload;
                        String productid = XlWebPayData.getInst().m_xlProductId;

                        JXLSDKMgr.onIAPPurchaseSuccess(kThreeDCallBackData, payload);

                        if(XlAccountAPI.GetPayCheckMode() == 1)
                        {
                            Web_OrderFinish(productid, payload);
                        }
                    }break;
                    case "firstview_finish":{
                        JXLSDKMgr.onFirstViewFinish((String)params[0], (Integer)params[1]);
                    }break;
                    // Answer to the server check started by OnIAPPayCheck in the IAP success path.
                    // params[1] is the reply JSON. Status 1 or -2 consumes the purchase; only
                    // status 1 with known product details also sends revenue events. Any other
                    // status logs event 908 with payload params[0] and reports a consume failure.
                    // A malformed reply or missing key falls into the outer catch and nothing is
                    // reported.
                    case "iap_pay_check_result":{
                        try {
                            String message = (String)params[1];
                            JSONObject jsonObject = new JSONObject(message);
                            String status = jsonObject.getString("status");
                            if (status.contentEquals("1") || status.contentEquals("-2")){
                                String product = jsonObject.getString("product_id");
                                String payload = jsonObject.getString("payload");
                                Log.i(TAG, String.format("pay_check result:%s product: %s payload: %s", status, product, payload));

                                ProductDetails productDetails = m_kIAPHandler.getPurchaseItemDetails(product);

                                // Revenue is reported only for status 1; with -2 the item is still
                                // consumed but no revenue or 905 event is sent.
                                if (productDetails != null && status.contentEquals("1")) {
                                    long microsPrice = m_kIAPHandler.getPriceAmountMicros(productDetails);
                                    // Prices come in micro-units, so dividing by one million gives
                                    // the amount: 4990000 micros becomes 4.99.
                                    float price = microsPrice / 1000000f;
                                    String currencyCode = m_kIAPHandler.getPriceCurrencyCode(productDetails);
                                    Log.i(TAG, String.format("pay_check success! product: %s", productDetails.toString()));

                                    Log.i(TAG, String.format("pay_check purchase event! price: %f currencyCode: %s",
                                            price, currencyCode));
                                    AppsFlyer.AppsFlyerEventPayment(price, product, currencyCode);
                                    JFBAppEvent.FBEventPurchased(price, product, currencyCode);
                                    Firebase.EventPayment(price, product, currencyCode);

                                    JSONObject data = new JSONObject();
                                    try {
                                        // The 905 event carries the current transaction id from
                                        // GetTid, the same id the order's earlier purchase events
                                        // used.
                                        data.put("tid", GetTid());
                                        data.put("productid", product);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    XlHttpLog.OnEventLog(905, data);
                                    Firebase.FirebaseEvent(905, data);
                                    JFBAppEvent.FBEvent(905, data);
                                }

                                m_kIAPHandler.ConsumeItem(product, payload);
                            } else {
                                JSONObject data = new JSONObject();
                                try {
                                    data.put("payload", params[0]);
                                    data.put("message", message);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                XlHttpLog.OnEventLog(908, data);
                                JXLSDKMgr.onIAPConsumeFail(data.toString());
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }break;
                    case "webpay_fail":{
                        // Runs on the UI thread because it shows a dialog. If params[0] is not
                        // JSON or lacks errmsg, the exception is caught before the cancel log, the
                        // game callback and the dialog, so none of them happen.
                        m_kActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String message = (String)params[0];
                                    JSONObject jsonObject = new JSONObject(message);
                                    String err = jsonObject.getString("errmsg");
                                    EventLog_purchase_cancelpayment(message);

                                    JXLSDKMgr.onIAPPurchaseFail(message);

                                    XlUtil.GetDialog(m_kActivity, "IAP Info", err).setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).show();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }break;
                    case "webpay_check_receipt":{
                        // Receipt check messages are only logged, on the UI thread.
                        m_kActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message = (String)params[0];
                                Log.i(TAG, message);
                            }
                        });
                    }break;
                    case "twitter_share_succ":{
                        JXLSDKMgr.OtherEventsCB("XLSDK_TWITTER_SHARE_SUCC", (String)params[0]);
                    }break;
                }
            }
        });

        m_FacebookHandler = new FacebookHandler(m_kActivity);
        m_FacebookHandler.setOnEventListener(new FacebookHandler.OnEventListener() {
            @Override
            public void onEventCall(String tag, Object... params) {
                if(tag.contentEquals("FBLogin")){
                    JXLSDKMgr.onGetFBLogined();
                }else if(tag.contentEquals("FBInviteData")) {
                    StringBuilder str = new StringBuilder();
                    for(Object p : params){
                        if(p instanceof String){
                            str.append(p);
                        }
                    }
                    String data = str.toString();
                    Log.i(TAG, "SendFBInvite=" + data);
                    JXLSDKMgr.onGetFBInviteData(data);
                }else if(tag.contentEquals("FBShareSuccess")) {
                    JXLSDKMgr.OtherEventsCB("XLSDK_FB_SHARE_SUCC", (String)params[0]);
                }
            }
        });

        AppsFlyer.Init(m_kActivity, XlUtil.GetStringResourceByName(m_kActivity, "appflyer_devkey"));

        // Firebase storage, billing and ads are set up only when Play services exist; otherwise
        // m_kIAPHandler stays null. The storage listener and emulator crash key are set even when
        // xlgoogle_firebase_disable turns off Firebase.Init.
        if (XlUtil.hasGooglePlayServices(m_kActivity)) {
            //init google firebase sdk
            if(XlUtil.GetIntResourceByName(m_kActivity, "xlgoogle_firebase_disable") == 1){
                Log.i(TAG, "Google firebase disable");
            }else{
                Firebase.Init(m_kActivity, SDK_VERSION);
            }

            Firebase.setOnStorageCloudListener(new Firebase.OnStorageCloudListener() {
                @Override
                public void onStorageCloudCall(int storageType, int fileId, byte[] payload, int size) {
                    JXLSDKMgr.onStorageCloudCB(storageType, fileId, payload, size);
                }
            });
            Firebase.SetCrashLog("isEmulator", XlUtil.getEmulator());

            //init google play iap sdk
            m_kIAPHandler = new IAPHandler(m_kActivity, 0);
            m_kIAPHandler.setOnEventListener(new IAPHandler.OnEventListener() {
                @Override
                public void onEventCall(int type, int event, String... params) {
                    // Only type 0 events are handled. Event 1 reports a purchase failure, 2 a
                    // purchase success, 4 a consume success and 3 a consume failure; other values
                    // are ignored.
                    if(type == 0){
                        if(event == 1) {
                            // The cancel log is written before switching to the UI thread, and the
                            // game's fail callback is sent right after posting the dialog, without
                            // waiting for it to show.
                            EventLog_purchase_cancelpayment(params[0]);
                            m_kActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String message = params[0];
                                    // A message containing -1002 gets the localized
                                    // x_google_iap_1002_msg text appended after a blank line; if
                                    // that resource is missing only the two newlines are added.
                                    if(message.contains("-1002")){
                                        int id = XlUtil.GetResourseIdByName(m_kActivity, "string", "x_google_iap_1002_msg");
                                        String extra = "";
                                        if(id != 0)
                                        {
                                            extra = m_kActivity.getResources().getString(id);
                                        }
                                        message += "\n\n";
                                        message += extra;
                                    }
                                    XlUtil.GetDialog(m_kActivity, "IAP Info", message).setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).show();
                                }
                            });

                            JXLSDKMgr.onIAPPurchaseFail(params[0]);

                        }else if(event == 2) {
                            EventLog_purchase_successpayment();
                            String mData = params[0];
                            String payload = params[1];

                            // In pay check mode 1 the game gets an empty receipt and the purchase
                            // data goes to OnIAPPayCheck, whose reply is handled in the
                            // iap_pay_check_result tag above; in any other mode the receipt goes
                            // straight to the game.
                            if(XlAccountAPI.GetPayCheckMode() == 1){
                                JXLSDKMgr.onIAPPurchaseSuccess("", payload);
                                m_xlAPI.OnIAPPayCheck(mData, payload);
                            }else{
                                JXLSDKMgr.onIAPPurchaseSuccess(mData, payload);
                            }

                        }else if(event == 4) {
                            // Consume success is logged as event 907 with the payload, and the
                            // same JSON text is passed to the game.
                            JSONObject data = new JSONObject();
                            try {
                                data.put("payload", params[0]);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            XlHttpLog.OnEventLog(907, data);
                            JXLSDKMgr.onIAPConsumeSuccess(data.toString());

                        }else if(event == 3) {
                            // Consume failure is logged as event 908 with payload and message,
                            // matching the failed pay check branch above.
                            JSONObject data = new JSONObject();
                            try {
                                data.put("payload", params[0]);
                                data.put("message", params[1]);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            XlHttpLog.OnEventLog(908, data);
                            JXLSDKMgr.onIAPConsumeFail(data.toString());
                        }
                    }
                }
            });

            // The same xlgoogle_ads_disable flag also turns off AudienceNetworkSDK further down,
            // so one resource disables both ad networks.
            if(XlUtil.GetIntResourceByName(m_kActivity, "xlgoogle_ads_disable") == 1){
                Log.i(TAG, "google admob disable");
            }else{
                //google admob init
                AdMob.Init(m_kActivity, new AdMob.IAdMobEvent() {
                    @Override
                    public void onEvent(String type, String... data) {
                        // Ad events pass only their first data item to the game, so each event
                        // must carry at least one.
                        JXLSDKMgr.OtherEventsCB(type, data[0]);
                    }
                });
            }
        }

        XlWebView.getInstance().Init(m_kActivity, vg);

        XlFloatingBall.getInstance().Init(m_kActivity, vg, new XlFloatingBall.OnEventListener() {
            @Override
            public void onEventCall(int msg, String... params) {
                // Only message 1 is handled; other floating ball messages are dropped.
                if(msg == 1){
                    JXLSDKMgr.onFloatBallHideCallBack();
                }
            }
        });

        XlAgeView.getInstance().Init(m_kActivity, vg, new XlAgeView.OnEventListener() {
            @Override
            public void onEventCall(int msg, String... params) {
                if(msg == 1){
                    // Message 1 forwards the first five params to OnPayPrepare, so the age view
                    // has to supply at least five.
                    m_xlAPI.OnPayPrepare(params[0], params[1], params[2], params[3], params[4]);
                }
            }
        });

        XlAgreeView.getInstance().Init(m_kActivity, vg, new XlAgreeView.OnEventListener() {
            @Override
            public void onEventCall(int msg, String... params) {
                if(msg == 1){
                    JXLSDKMgr.onAgreeViewOKCB();
                }
            }
        });

        XlPlayVideo.getInstance().Init(m_kActivity, vg, new XlPlayVideo.OnEventListener() {
            @Override
            public void onEventCall(String type, String... data) {
                // Only video_start and video_finish reach the game; other video event types are
                // ignored.
                switch (type){
                    case "video_start":
                        JXLSDKMgr.OtherEventsCB("XLSDK_PLAYVIDEO_START", "");
                    break;
                    case "video_finish":
                        JXLSDKMgr.OtherEventsCB("XLSDK_PLAYVIDEO_FINISH", "");
                    break;
                }
            }
        });

        XlPushMgr.init(m_kActivity);

        if(XlUtil.GetIntResourceByName(m_kActivity, "xlgoogle_ads_disable") == 1){
            Log.i(TAG, "AudienceNetwork(facebook.ads) disable");
        }else{
            AudienceNetworkSDK.Init(m_kActivity, new AudienceNetworkSDK.IAudienceNetworkEvent() {
                @Override
                public void onEvent(String type, String... data) {
                    JXLSDKMgr.OtherEventsCB(type, data[0]);
                }
            });
        }

        XlPermissionCheck.getInstance(m_kActivity).setOnEventListener(new XlPermissionCheck.OnEventListener() {
            @Override
            public void onEventCall(int type, String... data) {
                // data[0] is split on colons; the startup case reads the second field, so its
                // value must contain a colon, e.g. "startup:1" passes "1". The request case
                // forwards data[0] whole.
                String[] ret = data[0].split(":");
                switch (type)
                {
                    case 1000: {
                        JXLSDKMgr.onJavaStartupPermissionCB(ret[1]);
                        JXLSDKMgr.OtherEventsCB("XLSDK_PERMISSION_STARTUP", ret[1]);
                    }break;
                    case 1001: {
                        JXLSDKMgr.OtherEventsCB("XLSDK_PERMISSION_REQUEST", data[0]);
                    }break;
                };
            }
        });

        AIHelp.getInstance(m_kActivity).Init();

        XlPhoto.getInstance(m_kActivity).setOnEventListener(new XlPhoto.OnEventListener() {
            @Override
            public void onEventCall(String tag, String... params) {
                // Photo events pass their tag and first param through unchanged.
                JXLSDKMgr.OtherEventsCB(tag, params[0]);
            }
        });

        // Only an xldisplaycutout value of 1 skips AvoidDisplayCutoutArea; a missing resource
        // counts as 0, so by default the call is made.
        int cutoutId = XlUtil.GetResourseIdByName(m_kActivity, "integer", "xldisplaycutout");
        int cutout = cutoutId != 0 ? m_kActivity.getResources().getInteger(cutoutId) : 0;
        if(cutout != 1){
            XlUtil.AvoidDisplayCutoutArea(m_kActivity);
        }

        // Init runs before the listener is attached, so events raised during Init itself have no
        // listener yet.
        RecaptchaMgr.getInstance(m_kActivity).Init();

        RecaptchaMgr.getInstance(m_kActivity).setOnEventListener(new RecaptchaMgr.OnEventListener() {
            @Override
            public void onEventCall(String tag, String... params) {
                JXLSDKMgr.OtherEventsCB(tag, params[0]);
            }
        });

        // Unlike the disable flags above, Play Games needs xlgoogle_pgs_enable set to 1 to start.
        if(XlUtil.GetIntResourceByName(m_kActivity, "xlgoogle_pgs_enable") == 1){
            //google play game services init
            PlayGamesServicesMgr.getInstance(m_kActivity).Init();
        }else{
            Log.i(TAG, "GooglePlay Game Services disable");
        }

        // The returned instance is discarded; only what getInstance does on first call is kept.
        TwitterAPI.getInstance(m_kActivity);

        // Configures the logger last with the activity and the xllog_url resource; onDestroy shuts
        // it down again.
        XlHttpLog.Init(m_kActivity, SDK_VERSION, XlUtil.GetStringResourceByName(m_kActivity, "xllog_url"));

        // start strictmode
        if(XlUtil.GetIntResourceByName(m_kActivity, "xlstrictmode") == 1)
        {
            startStrictMode();
        }

        Log.i(TAG, "XLSDK Init End");
    }

    /**
     * Applies a thread policy to the calling thread only and logs violations instead of crashing;
     * detectAll already covers the disk read and write checks.
     */
    void startStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectAll()
                .penaltyLog()
                .build());

        Log.i(TAG, "startStrictMode");
    }

    /**
     * Chooses on the UI thread between a native and a rewarded video ad. When m_bIsOffical is set,
     * a fixed unit id replaces the caller's. google_ads_native parsed as 1 selects native; a
     * missing resource selects rewarded; a non-numeric value logs the error and shows nothing.
     */
    @Override
    public void ShowRewardAd(final String _kADUnitID) {
        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String AdID = _kADUnitID;
                if(m_bIsOffical)
                {
                    AdID = "ca-app-pub-3940256099942544/5224354917";
                }

                boolean bUseNative = false;
                int addmobNativeValueId = XlUtil.GetResourseIdByName(m_kActivity, "string", "google_ads_native");
                if (addmobNativeValueId != 0)
                {
                    try{
                        // A value of "1" gives true, "0" or "2" false; "yes" throws and the method
                        // returns without showing any ad.
                        bUseNative = Integer.parseInt(m_kActivity.getResources().getString(addmobNativeValueId)) == 1 ? true: false;
                    }
                    catch (NumberFormatException ex)
                    {
                        Log.d(TAG, ex.getMessage());
                        return;
                    }
                }

                if(bUseNative){
                    AdMob.showNativeAd(AdID);
                }else{
                    AdMob.showRewardedVideoAd(AdID);
                }
            }
        });
    }

    /**
     * Like the other ad methods here, posts the call to the UI thread and passes the unit id
     * through unchanged.
     */
    @Override
    public void ShowBannerAd(final String _kADUnitID) {
        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMob.showBannerAd(_kADUnitID);
            }
        });
    }

    @Override
    public void ShowInterstitialAd(final String _kADUnitID) {
        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMob.showInterstitialAd(_kADUnitID);
            }
        });
    }

    @Override
    public void ShowNativeAd(final String _kADUnitID) {
        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMob.showNativeAd(_kADUnitID);
            }
        });
    }

    /**
     * The Facebook audience ads use placement ids rather than unit ids but follow the same UI
     * thread pattern.
     */
    @Override
    public void ShowFBRewardAd(final String _kPlacementID) {
        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AudienceNetworkSDK.showRewardedAd(_kPlacementID);
            }
        });
    }

    @Override
    public void ShowFBBannerAd(final String _kPlacementID) {
        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AudienceNetworkSDK.showBannerAd(_kPlacementID);
            }
        });
    }

    @Override
    public void ShowFBInterstitialAd(final String _kPlacementID) {
        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AudienceNetworkSDK.showInterstitialAd(_kPlacementID);
            }
        });
    }

    @Override
    public String GetDeviceLanguage(int type) {
        return XlUtil.getDeviceLanguage(type);
    }

    @Override
    public void SetLanguage(String language)
    {
        if(m_kActivity == null)
            return;
        XlUtil.setLanguage(m_kActivity, language);
    }

    @Override
    public void SetSubmittal(int flow)
    {
        if(m_kActivity == null)
            return;
        // m_xlAPI is assumed to exist whenever m_kActivity is set, since Inits assigns both.
        m_xlAPI.SetSubmittal(flow);
    }

    @Override
    public String getUrlScheme() {
        return XlAccountAPI.m_kURLSchemeTemp;
    }

    @Override
    public String getDeviceID() {
        return XlUtil.getDeviceID(m_kActivity);
    }

    @Override
    public String getChannel() {
        String device_channel = XlAccountAPI.GetChannel();
        return device_channel;
    }

    /**
     * The backend depends only on whether an xltrans_key string resource exists: without it
     * TranslateAPI is used, with it GoogleTranslateAPI.
     */
    @Override
    public void LanguageTranslate(String text, String params) {
        if(m_kActivity == null || m_xlAPI == null)
            return;

        Log.i(TAG, String.format("LanguageTranslate: %s lang: %s", text, params));

        int resid = XlUtil.GetResourseIdByName(m_kActivity, "string", "xltrans_key");
        if(resid == 0){
            m_xlAPI.TranslateAPI(text, params);
        }else{
            m_xlAPI.GoogleTranslateAPI(text, params);
        }
    }

    /**
     * Fans one activity result out to every component that may have started an activity:
     * XlAccountAPI once m_xlAPI exists, Facebook, Twitter only after a share created it, the
     * floating web view fragment, XSolla when initialized, and finally the KYC handler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(m_kActivity == null)
            return;

        String kIntentExtra = "null";
        // The extras are read only for the log line; a null intent or one without extras logs the
        // text null.
        if(data != null && data.getExtras() != null)
        {
            kIntentExtra = data.getExtras().toString();
        }
        Log.i(TAG, String.format("onActivityResult! requestCode: %d resultCode: %d intent: %s",
                requestCode, resultCode, kIntentExtra));

        if(m_xlAPI != null){
            XlAccountAPI.onActivityResult(requestCode, resultCode, data);
        }

        if (m_FacebookHandler != null)
            m_FacebookHandler.onActivityResult(requestCode, resultCode, data);

        if (m_Twitter != null){
            m_Twitter.onActivityResult(requestCode, resultCode, data);
        }

        if (XlFloatWebViewFragment.getInstance() != null) {
            XlFloatWebViewFragment.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        if(XSollaSDK.IsInit()){
            XSollaSDK.onActivityResult(requestCode, resultCode, data);
        }
        // KYC API callback
        KYCAppActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the result of the activity started by GetQueryData key 998, which uses the same
     * request code 11253; any other code only logs. Cancel only logs. Otherwise a null intent
     * stops; with RESULT_OK, status 1 sends the bundle's data string to the game under XLSDK_KYC
     * and any other status sends an empty string. Other result codes and a null bundle produce no
     * callback.
     */
    void KYCAppActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 11253) {

            if(resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "KYC app User cancel!");
            } else {
                if(data == null){
                    Log.i(TAG, "KYC app return intent data is null");
                    return;
                }

                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if(bundle != null){
                        Log.i(TAG, "KYC app return. data: " + data.getExtras().toString());
                        Set<String> keys = bundle.keySet();
                        for (String key : keys) {
                            Log.i(TAG, "bundle key:" + key + " value:" + bundle.getString(key));
                        }

                        // A missing status key reads as 0 and takes the failure branch.
                        int kStatus = bundle.getInt("status");
                        if (kStatus == 1) { // 驗證成功
                            Log.i(TAG, "KYC app success.");
                            JXLSDKMgr.OtherEventsCB("XLSDK_KYC", bundle.getString("data"));
                        }else{
                            Log.i(TAG, "KYC app fail.");
                            JXLSDKMgr.OtherEventsCB("XLSDK_KYC", "");
                        }
                    }
                }
            }
        } else {
            Log.i(TAG, "KYC app RequestCode error: " + requestCode);
        }
    }

    /**
     * Passes the same result to every permission consumer without filtering by request code; each
     * receiver decides whether the code is its own.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(m_kActivity == null)
            return;

        Log.i(TAG, "onRequestPermissionsResult! requestCode:" + requestCode);

        XlPermissionCheck.getInstance(m_kActivity).onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(XlFloatWebViewFragment.getInstance() != null){
            XlFloatWebViewFragment.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if(XlPhoto.getInstance(m_kActivity) != null){
            XlPhoto.getInstance(m_kActivity).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        kotlinUtil.Companion.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        if(m_kActivity == null)
            return;

        Log.i(TAG, "onStart");
    }

    @Override
    public void onStop() {
        if(m_kActivity == null)
            return;

        Log.i(TAG, "onStop");
    }

    /**
     * Pauses video and ads; unlike onResume it does not notify m_kIAPHandler or push.
     */
    @Override
    public void onPause() {
        if(m_kActivity == null)
            return;

        Log.i(TAG, "onPause");
        XlPlayVideo.getInstance().Pause();
        AdMob.onPause();
    }

    @Override
    public void onResume() {
        if(m_kActivity == null)
            return;

        Log.i(TAG, "onResume");

        // Billing resumes only when the handler was created, i.e. on devices with Play services.
        if(m_kIAPHandler != null){
            m_kIAPHandler.onResume();
        }

        XlPlayVideo.getInstance().Resume();
        AdMob.onResume();
        XlPushMgr.onResume();
    }

    /**
     * Uses the act argument instead of m_kActivity, so cleanup still runs if Inits did not. The
     * floating web view is destroyed as a fragment or an activity according to
     * XlAccountAPI.m_bIsFragment; XlHttpLog is shut down, so later event logs need a new Init.
     */
    @Override
    public void onDestroy(Activity act) {
        if(act == null)
            return;

        Log.i(TAG, "onDestroy");

        if(XlAccountAPI.m_bIsFragment){
            XlFloatWebViewFragment.onDestroy(act);
        }else{
            XlFloatWebViewActivity.onDestroy(act);
        }
        XlFirstViewAPI.onDestroy(act);
        XlHttpLog.Shutdown();

        if(m_kIAPHandler != null){
            m_kIAPHandler.onDestroy();
        }

        NetworkHandler.getInstance().onUnregisterNetworkReceiver();
        AdMob.onDestroy();
        RecaptchaMgr.getInstance(act).onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if(m_kActivity == null)
            return;

        Log.i(TAG, "onNewIntent");
        // Deep links that reach a running activity are parsed only after Inits created m_xlAPI.
        if(m_xlAPI != null){
            // false: the link reaches the running activity, not its launch (isOnCreate).
            m_xlAPI.ParsingDeepLink(intent, false);
        }
    }

    /**
     * Type 4 forwards resume to the game. Type 5 forwards pause unless a login result arrived
     * since the last pause, then clears the flag either way. E.g. login result, pause, pause: the
     * first pause is swallowed and the second forwarded. Other types are ignored.
     */
    void OnLifeCycleResult(int type){
        switch (type){
            case 4:
                JXLSDKMgr.onNotifyResume();
            break;
            case 5:
                if(!m_bLoginResult)
                    JXLSDKMgr.onNotifyPause();
                m_bLoginResult = false;
            break;
        }
    }

    //SDK API

    @Override
    public void OnLogin()
    {
        if(m_kActivity == null)
            return;

        XlAccountAPI.Login();
    }

    @Override
    public void OnAutoLogin(int type)
    {
        if(m_kActivity == null)
            return;

        m_xlAPI.AutoLogin(type);
    }

    @Override
    public void OnLogout(int type)
    {
        if(m_kActivity == null)
            return;

        XlAccountAPI.Logout(type);
    }

    @Override
    public int GetLoginStatus()
    {
        return XlAccountAPI.GetLoginStatus();
    }

    /**
     * Stores character, world and name on m_xlAPI and tags the crash reporters and AIHelp with
     * them, then runs the promotion call and retries pending store orders through IAP_OrderRetry.
     */
    @Override
    public void OnCallGameStart(String pid, String cid, String sid, String cname) {
        if(m_kActivity == null)
            return;

        m_xlAPI.SetCharid(cid);
        m_xlAPI.SetWorldid(sid);
        m_xlAPI.SetCharName(cname);
        Firebase.SetGameStartCrashLog(pid, sid, cid);
        AIHelp.updateUserInfo(pid, sid, cname);
        BuglySDK.SetGameStart(pid, sid, cid);
        m_xlAPI.PromotionAPI();
        IAP_OrderRetry();
        Log.i(TAG, "OnCallGameStart! aid:" + pid + " cid:" + cid + " sid:" + sid + " cname:" + cname);
    }

    @Override
    public void OnCallGameStart(String pid, String cid, String sid, String cname, String data) {
        if(m_kActivity == null)
            return;

        // The extra JSON is parsed before the shared four-argument path runs.
        m_xlAPI.ParsingGameStartJSON(data);
        OnCallGameStart(pid, cid, sid, cname);
    }

    /**
     * Reached through the login listener. Every code clears the logging flag and marks
     * m_bLoginResult; only 0 continues. It requests store item details, builds the login JSON
     * (account data plus fcm_token, ishidefastlogin, wemix_clientid), scans tags for offical, logs
     * the success, sets the Firebase user id and calls the game's login callback. Other codes send
     * nothing to the game.
     */
    public void OnLoginResult(int errorcode){
        XlAccountAPI.setIsLogging(false);
        m_bLoginResult = true;
        switch (errorcode){
            case 0:
                if(m_kIAPHandler != null){
                    // get items info
                    m_kIAPHandler.getIAPSkuDetailsList(XlAccountAPI.m_kIAPSkuList);
                }

                String loginData = "";
                try {
                    JSONObject loginJson = new JSONObject(XlAccountAPI.GetRetvarJSON());
                    loginJson.put("fcm_token", Firebase.getTokenFromPrefs());

                    // m_quickly 2 forces "1"; 0 falls back to the xlhide_fast_login resource,
                    // where 1 gives "1"; any other m_quickly keeps "0". A non-numeric resource
                    // throws, the catch swallows it and the game receives an empty loginData.
                    String hidefastlogin = "0";
                    if(XlAccountAPI.m_quickly == 2)
                    {
                        hidefastlogin = "1";
                    }
                    else if(XlAccountAPI.m_quickly == 0)
                    {
                        int resid = XlUtil.GetResourseIdByName(m_kActivity, "string", "xlhide_fast_login");
                        if(resid != 0)
                        {
                            hidefastlogin = Integer.parseInt(m_kActivity.getResources().getString(resid)) == 1?"1":"0";
                        }
                    }

                    loginJson.put("ishidefastlogin", hidefastlogin);

                    int wemixid = XlUtil.GetResourseIdByName(m_kActivity, "string", "wemix_clientid");
                    String kWemixid = wemixid != 0 ?m_kActivity.getResources().getString(wemixid):"";
                    loginJson.put("wemix_clientid", kWemixid);

                    // Tags are a comma list: "vip, offical" splits into two items, each trimmed,
                    // and the second sets m_bIsOffical.
                    String tags = loginJson.optString("tags", "");
                    Log.i(TAG, "tags: " + tags);
                    if(!tags.isEmpty()){
                        String[] spanTags = tags.split(",");
                        for(String tag : spanTags){
                            Log.i(TAG, "tag: " + tag.trim());
                            if(tag.trim().equals("offical")){
                                m_bIsOffical = true;
                            }
                        }
                    }

                    loginData = loginJson.toString();
                }catch (Exception e){
                    e.printStackTrace();
                }

                XlHttpLog.XlEvent_LoginSuccessToGame();
                Firebase.SetUserID(XlAccountAPI.GetUserID());
                m_xlAPI.setAIHelpConfigUpdate(true);

                JXLSDKMgr.OnLoginCB(XlAccountAPI.GetUserID(), loginData);
                break;
            default:
                break;
        }
    }

    void OnFirstRegisterResult(String uid){
        XlHttpLog.XlEvent_AccountFirstMake(uid);
    }

    @Override
    public void openStoreComment(boolean inAPP) {
        if(m_kActivity == null)
            return;

        // In-app review first asks for a ReviewInfo and only launches the flow when that request
        // succeeds; the flow's completion does not say whether a review was left, so only a log
        // follows.
        if(inAPP){
            final ReviewManager manager = ReviewManagerFactory.create(m_kActivity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        // We got the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(m_kActivity, reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                Log.i(TAG, "openStoreComment onComplete");
                            }
                        });
                    } else {
                        Log.i(TAG, "Review task error");
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.i(TAG, "Review request error: " + e.getLocalizedMessage());
                }
            });
        }else{
            // Without in-app review the store page for this app's own package opens instead.
            Log.i(TAG, "openStoreComment openGoogleStore");
            XlUtil.openGoogleStore(m_kActivity, m_kActivity.getPackageName());
        }
    }

    @Override
    public void OpenSocialApp(String type, String param) {
        if(m_kActivity == null)
            return;

        XlUtil.openSocialApp(m_kActivity, type, param);
    }

    @Override
    public void LocalPushAdd(int requestcode, String title, String message, String time, String timeunit, String uri, boolean isdaily) {
        if(m_kActivity == null)
            return;

        XlPushMgr.setPush(m_kActivity, requestcode, title, message, time, timeunit, uri, isdaily);
    }

    /**
     * timeinterval is seconds as text and is passed on in milliseconds: "60" becomes 60000. A
     * non-numeric string throws NumberFormatException to the caller, as the parse is not guarded.
     */
    @Override
    public void LocalPushAdd(int requestcode, String title, String message, String timeinterval, boolean isdaily) {
        if(m_kActivity == null)
            return;

        long interval = Long.parseLong(timeinterval);

        XlPushMgr.setPush(m_kActivity, requestcode, title, message, interval*1000 , isdaily);
    }

    @Override
    public void LocalPushClear(int requestcode) {
        if(m_kActivity == null)
            return;

        XlPushMgr.cancelPush(m_kActivity, requestcode);
    }

    @Override
    public void LocalPushClearAll() {
        if(m_kActivity == null)
            return;

        XlPushMgr.cancelAllPush(m_kActivity);
    }

    /**
     * Turns on both Firebase remote push and the local push switch; OnDisablePush turns both off,
     * and IsPushEnable reads only the local switch.
     */
    @Override
    public void OnEnablePush() {
        if(m_kActivity == null)
            return;

        //google firebase enable push
        Firebase.EnablePush();

        //local push enable push
        XlPushMgr.OnPushSwitch(m_kActivity, true);
    }

    @Override
    public void OnDisablePush() {
        if(m_kActivity == null)
            return;

        //google firebase disable push
        Firebase.DisablePush();

        //local push disable push
        XlPushMgr.OnPushSwitch(m_kActivity, false);
    }

    @Override
    public boolean IsPushEnable() {
        if(m_kActivity == null)
            return false;

        return XlPushMgr.getPushSwitch(m_kActivity);
    }

    @Override
    public void OnShowPayRuleView()
    {
        if(m_kActivity == null)
            return;

        // Opens the redirect URL for the payrule page through the account web view.
        XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl("payrule"));
    }

    @Override
    public void OpenWebView(final String link)
    {
        if(m_kActivity == null)
            return;

        XlAccountAPI.OpenWebView(link);
    }

    /**
     * The special link eucmp opens the bundled consent page in one of three ways: ui_type
     * fragment, subview, or otherwise a transparent XlWebViewActivity started for a result with
     * WEBVIEW_REQUEST_CODE. Any other link is turned into a redirect URL with ui_type.
     */
    @Override
    public void OpenWebView(String link, String ui_type)
    {
        if(m_kActivity == null)
            return;

        if(link.contentEquals("eucmp")){
            if(ui_type.contentEquals("fragment")){
                XlAccountAPI.OpenWebView("file:///android_asset/consent_dialog.html" ,XlWebViewImp.EUITYPE.EU_CONSENT_MODE, true);
            }else if(ui_type.contentEquals("subview")){
                XlWebView.getInstance().showWebView("file:///android_asset/consent_dialog.html" ,XlWebViewImp.EUITYPE.EU_CONSENT_MODE);
            }else{
                Intent intent = new Intent(m_kActivity.getApplicationContext(), XlWebViewActivity.class);
                intent.putExtra("weburl", "file:///android_asset/consent_dialog.html");
                intent.putExtra("ui_type", XlWebViewImp.EUITYPE.EU_CONSENT_MODE);
                intent.putExtra("transparent", true);
                m_kActivity.startActivityForResult(intent, RequestCodes.WEBVIEW_REQUEST_CODE);
            }
        }else{
            XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl(link, ui_type));
        }
    }

    /**
     * A link not containing http in any case is a page key, optionally "page:ui_type", resolved
     * through getMobileRedirUrl. The split limit of 2 keeps later colons inside ui_type:
     * "notice:full" gives page notice and ui_type full, "notice" keeps ui_type empty.
     */
    @Override
    public void OpenBrowserView(String link)
    {
        if(m_kActivity == null)
            return;

        if(!link.toLowerCase(Locale.ROOT).contains("http")){

            String page = link;
            String ui_type = "";

            if(link.contains(":")){
                String[] array = link.split(":", 2);
                if(array.length > 1){
                    page = array[0];
                    ui_type = array[1];
                }
            }

            link = XlAccountAPI.getMobileRedirUrl(page, ui_type);
        }

        Uri uri = Uri.parse(link);
        XlUtil.OpenBrowser(m_kActivity, uri);
    }

    @Override
    public void Recaptcha(int id){

        if(m_kActivity == null)
            return;

        RecaptchaMgr.getInstance(m_kActivity).WebviewRecaptcha(id);
    }

    @Override
    public boolean IsFloatingBallShow(){
        // Reads the floating ball state without the activity guard, so it relies on the
        // singleton's own default before Inits.
        return XlFloatingBall.getInstance().isFloatBallShow();
    }

    @Override
    public void ShowFloatingBall(int show, int mode)
    {
        if(m_kActivity == null)
            return;

        XlFloatingBall.getInstance().setFloatBallVisible(show, mode);
    }

    @Override
    public void OnShowAgreeView()
    {
        if(m_kActivity == null)
            return;

        XlAgreeView.getInstance().showAgreeView();
    }

    /**
     * The three FirstView methods differ only in the mode string passed to OpenFirstView: default,
     * patched or logined.
     */
    @Override
    public void FirstView() {
        if(m_kActivity == null)
            return;

        Log.i(TAG, "FirstView called!");
        m_xlAPI.OpenFirstView("default");
    }

    @Override
    public void FirstViewPatched() {
        if(m_kActivity == null)
            return;

        Log.i(TAG, "FirstViewPatched called!");
        m_xlAPI.OpenFirstView("patched");
    }

    @Override
    public void FirstViewLogined() {
        if(m_kActivity == null)
            return;

        Log.i(TAG, "FirstViewLogined called!");
        m_xlAPI.OpenFirstView("logined");
    }

    @Override
    public void PlayGamesLogin()
    {
        if(m_kActivity == null)
            return;

        PlayGamesServicesMgr.getInstance(m_kActivity).SignIn();
    }

    /**
     * Sign-out is not performed; the call only logs.
     */
    @Override
    public void PlayGamesLogout()
    {
        if(m_kActivity == null)
            return;

        Log.i(TAG, "PlayGames signOut is removed");
    }

    @Override
    public boolean IsPlayGamesLogined() {
        if(m_kActivity == null)
            return false;

        return PlayGamesServicesMgr.getInstance(m_kActivity).IsSignedIn();
    }

    @Override
    public void FBLogin() {
        if(m_kActivity == null)
            return;

        m_FacebookHandler.Login();
    }

    /**
     * The game is told about the logout right after LogOut returns, without waiting for any
     * completion callback.
     */
    @Override
    public void FBLogout() {
        if(m_kActivity == null)
            return;

        m_FacebookHandler.LogOut();
        JXLSDKMgr.onGetFBLogout();
    }

    @Override
    public void SendFBInvite(String title, String message) {
        if(m_kActivity == null)
            return;

        m_FacebookHandler.AppInvitesRequest(title, message);
    }

    @Override
    public boolean IsFBLogined()
    {
        if(m_kActivity == null)
            return false;

        return m_FacebookHandler.isLogin();
    }

    @Override
    public void FBShare(int type, String title, String subject, String url, String jpegfilepath) {
        if(m_kActivity == null)
            return;

        m_FacebookHandler.ShareHandle(type, title, subject, url, jpegfilepath);
    }

    @Override
    public void PlayVideo(String url, int position, boolean autoclose, String background_color, int background_Alpha) {
        if(m_kActivity == null)
            return;

        XlPlayVideo.getInstance().Play(url, position, autoclose, background_color, background_Alpha);
    }

    @Override
    public void PlayVideo(String url, int position, boolean autoclose, int x, int y, int width, int height, String background_color, int background_Alpha){
        if(m_kActivity == null)
            return;

        XlPlayVideo.getInstance().Play(url, position, autoclose, x, y, width, height, background_color, background_Alpha);
    }
    @Override
    public void StopVideo()
    {
        if(m_kActivity == null)
            return;

        XlPlayVideo.getInstance().Stop();
    }

    @Override
    public void SetPatchProgress(int value) {
        if(m_kActivity == null)
            return;

        XlPlayVideo.getInstance().SetPatchProgress(value);
    }

    /**
     * The Twitter helper is created on first use; after that onActivityResult also forwards
     * results to it.
     */
    @Override
    public void TwitterShare(int type, String message, String url, String filepath) {
        if(m_kActivity == null)
            return;

        if(m_Twitter == null){
            m_Twitter = TwitterSDK.getInstance(m_kActivity);
        }
        m_Twitter.Share(type, message, url, filepath);
    }

    @Override
    public void LineShare(int type, String filepath, String message) {
        if(m_kActivity == null)
            return;

        if(m_lineSDK == null){
            m_lineSDK = LineSDK.getInstance(m_kActivity);
        }
        m_lineSDK.Share(type, filepath, message);
    }

    /**
     * Builds an ACTION_SEND chooser. The image is attached only when the path is non-empty and the
     * FileProvider with authority <package>.xlprovider maps it; otherwise text only is shared. If
     * that provider is not declared or does not cover the path, getUriForFile throws, the catch
     * leaves imgUri null and the share falls back to text.
     */
    @Override
    public void SocialShare(String title, String subject, String jpegfilepath){
        if(m_kActivity == null){
            return;
        }
        String authorities = m_kActivity.getPackageName() + ".xlprovider";

        File imageFile = new File(jpegfilepath);
        Uri imgUri = null;
        try {
            imgUri = FileProvider.getUriForFile(m_kActivity, authorities, imageFile);
        }catch (Exception e){
            e.printStackTrace();
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + subject);
        if (!jpegfilepath.isEmpty() && imgUri != null) {
            Log.i(TAG, "SocialShare use img.");
            sendIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setType("image/*");
        }

        try{
            m_kActivity.startActivityForResult(Intent.createChooser(sendIntent, "send"), RequestCodes.SOCIALSHARE_REQUEST_CODE);
        }catch (Exception e){
            Log.i(TAG, "SocialShare failed.");
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty array before Inits; otherwise the bytes returned by DownloadFile are passed
     * through unchanged.
     */
    @Override
    public byte[] HttpsDownload(String _url) {
        if(m_kActivity == null)
            return new byte[0];

        XlHttpDownloadAsynTask _download = new XlHttpDownloadAsynTask(m_kActivity);
        return _download.DownloadFile(_url);
    }

    @Override
    public void PermissionStartup() {
        if(m_kActivity == null)
            return;

        XlPermissionCheck.getInstance(m_kActivity).StartupPermission();
    }

    @Override
    public void PermissionRequest(String permission) {
        if(m_kActivity == null)
            return;

        XlPermissionCheck.getInstance(m_kActivity).RequestPermission(permission);
    }

    /**
     * Calls m_xlAPI without a guard, so Inits has to come first.
     */
    @Override
    public void ShowAIHelp(){
        m_xlAPI.ShowAIHelp();
    }

    @Override
    public void SetNetworkCheckHostAddress(String address) {
        AIHelp.setNetworkCheckHostAddress(address);
    }

    @Override
    public String SaveLog(String basename, String content) {
        if(m_kActivity == null)
            return "";

        return kotlinUtil.Companion.saveLog(m_kActivity, basename, content);
    }

    @Override
    public void SetUploadLogPath(String path) {
        AIHelp.setUploadLogPath(path);
    }

    @Override
    public void savePictureToAlbum(byte[] data, int length){
        if(m_kActivity == null)
            return;

        // The length argument is not used; the whole array is handed to the photo helper.
        XlPhoto.getInstance(m_kActivity).SavePictureToAlbum(data);
    }

    @Override
    public void Storage_UploadData(byte[] value, int size, String file) {
        if(m_kActivity == null)
            return;

        Log.i(TAG, "Storage_UploadData :" + file + " size: " + size);
        Firebase.UploadData(value, size, file);
    }

    @Override
    public void Storage_DownloadData(String file) {
        if(m_kActivity == null)
            return;

        Log.i(TAG, "Storage_DownloadData :" + file);
        Firebase.DownloadData(file);
    }

    @Override
    public void Storage_Delete(String file) {
        if(m_kActivity == null)
            return;

        Log.i(TAG, "Storage_Delete :" + file);
        Firebase.DeleteData(file);
    }

    /**
     * Downloads asynchronously and reports the bytes to the same onStorageCloudCB used by the
     * Firebase storage listener, with storage type 0 and the caller's file id.
     */
    @Override
    public void Storage_DownloadUrl(String _kUrl, final int _nFileId) {
        if(m_kActivity == null)
            return;

        XlHttpDownloadAsynTask _download = new XlHttpDownloadAsynTask(m_kActivity);
        _download.setOnTaskListener(new XlHttpDownloadAsynTask.OnTaskListener() {
            @Override
            public void onCompleted(byte[] body) {
                JXLSDKMgr.onStorageCloudCB(0, _nFileId, body, body.length);
            }
        });
        _download.execute(_kUrl);
    }

    @Override
    public void SetCrashCustomLog(String type, String content) {
        if(m_kActivity == null)
            return;

        Log.i(TAG, "SetCrashCustomLog key: " + type + " value: " + content);
        Firebase.SetCrashLog(type, content);
        BuglySDK.SetLog(type, content);
    }

    /**
     * "1" calls Firebase.forceJavaCrash then BuglySDK with TEST_JAVA_CRASH; "2" uses
     * TEST_NATIVE_CRASH, "3" TEST_ANR_CRASH, and any other value TEST_NATIVE_CRASH. No activity
     * guard is applied.
     */
    @Override
    public void NativeCrash(String type) {
        if(type.contentEquals("1")){
            Firebase.forceJavaCrash();
            BuglySDK.TestCrash(BuglySDK.TEST_JAVA_CRASH);
        }else if(type.contentEquals("2")){
            BuglySDK.TestCrash(BuglySDK.TEST_NATIVE_CRASH);
        }else if(type.contentEquals("3")){
            BuglySDK.TestCrash(BuglySDK.TEST_ANR_CRASH);
        }else{
            BuglySDK.TestCrash(BuglySDK.TEST_NATIVE_CRASH);
        }
    }

    /**
     * Sleeps 6000 ms on the calling thread unless a file named xxx exists at that relative path;
     * GetQueryData key -1 calls it.
     */
    @Override
    public void ANR_Test() {
        try {
            Log.d(TAG, "ANR Testing...");
            File file = new File("xxx");
            if(!file.exists()) {
                Thread.sleep(6000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each top-level key of JsonData into a string map; getString coerces numbers to text,
     * so {"level":5} yields level to "5". Invalid JSON or a nested null only logs, and no trace is
     * started.
     */
    @Override
    public void Performance_TraceStart(String _nFlag, String JsonData) {
        if(m_kActivity == null)
            return;

        try{
            JSONObject data = new JSONObject(JsonData);

            HashMap<String, String> _kAttribute = new HashMap<String, String>();
            Iterator<String> iter = data.keys();
            while(iter.hasNext()){
                String key = iter.next();
                String value = data.getString(key);
                _kAttribute.put(key, value);
            }

            Firebase.performanceTraceStart(_nFlag, _kAttribute);
        }catch (Exception e){
            Log.i("XLSDK", "Performance_TraceStart JsonData not valid");
        }
    }

    @Override
    public void PerformanceTraceMetric(String _nFlag, String _kAttr, int _kValue) {
        if(m_kActivity == null)
            return;

        Firebase.performanceTraceMetric(_nFlag, _kAttr, _kValue);
    }

    @Override
    public void Performance_TraceStop(String _nFlag) {
        if(m_kActivity == null)
            return;

        Firebase.performanceTraceStop(_nFlag);
    }

    @Override
    public void Analytics_SetUserPropety(String key, String value) {
        if(m_kActivity == null)
            return;

        Firebase.SetUserProperty(key, value);
    }

    @Override
    public void WalletConnect(String nServerType, String nChainId){
        if(m_kActivity == null)
            return;

        // The wallet calls attach the current app, world and character ids read from XlAccountAPI
        // at call time.
        XlBlockChain.getInstance(m_kActivity).Info(nServerType, nChainId, XlAccountAPI.GetAppid(), XlAccountAPI.GetWorldid(), XlAccountAPI.GetCharid());
    }

    @Override
    public void WalletTransfer(String to, String value, String gasLimit, String gasPrice, String nonce, String contract, String type) {
        if(m_kActivity == null)
            return;

        XlBlockChain.getInstance(m_kActivity).Transfer(to, value, gasLimit, gasPrice, nonce, contract, type, XlAccountAPI.GetAppid(), XlAccountAPI.GetWorldid(), XlAccountAPI.GetCharid());
    }

    /**
     * Passes m_kActivity as is, so calling before Inits hands WemixSDK a null activity.
     */
    @Override
    public void Wemix_Init(String clientId){
        WemixSDK.Init(m_kActivity, clientId);
    }

    @Override
    public void Wemix_Init(String clientId, WemixSDK.IWemixSDKCallBack iWemixSDKCallBack)
    {
        WemixSDK.Init(m_kActivity, clientId, iWemixSDKCallBack);
    }

    @Override
    public void Wemix_Login() {
        WemixSDK.LoginWithUserInfo();
    }

    @Override
    public void Wemix_Balance(String account,String owner, String callback) {
        WemixSDK.GetBalance(account, owner, callback);
    }

    @Override
    public void Wemix_SignTx(String to, String from, String value, String data, String nonce, String gasLimit) {
        WemixSDK.SignTxPrepare(to, from, value, data, nonce, gasLimit);
    }

    @Override
    public void Wemix_QueryNFTs(String start, String target, String getBalance) {
        WemixSDK.queryNFTs(start, target, getBalance);
    }

    @Override
    public void XSolla_Init(int projectId, String merchantId, String apiKey) {
        XSollaSDK.Init(m_kActivity, projectId, merchantId, apiKey);
    }

    @Override
    public void XSolla_Init(int projectId, String merchantId, String apiKey, XSollaSDK.IXSollaSDKCallBack iXSollaSDKCallBack){
        XSollaSDK.Init(m_kActivity, projectId, merchantId, apiKey, iXSollaSDKCallBack);
    }

    @Override
    public void XSolla_Payment(boolean isSandbox, String token) {
        XSollaSDK.Payment(isSandbox, token);
    }

    @Override
    public void XSolla_StorePayment(boolean isSandbox, String token, String storeName) {
        // The callee takes storeName before token, the reverse of this method's parameter order.
        XSollaSDK.StorePayment(isSandbox, storeName, token);
    }

    /**
     * Multiplexes utility and debug queries by integer key; unknown keys return "". Keys 1, 3, 4,
     * 6, 7, 999, 1000 and 1199 fill the return value; the rest only trigger work and return "".
     * Keys 3 and 4 map booleans to "1" or "0".
     */
    @Override
    public String GetQueryData(int key, String value){
        String ret = "";
        Log.i(TAG, "GetQueryData: " + key);
        switch (key){
            case -1:
                ANR_Test();
            break;
            case 1:
                ret = XlAccountAPI.GetRemotoConfigData();
            break;
            case 2:{
                // The path returned by GetAlbumPicturePath is discarded, so key 2 always answers
                // "".
                XlPhoto.getInstance(m_kActivity).GetAlbumPicturePath();
            }break;
            case 3:{
                if(XlUtil.isEU()){
                    ret = "1";
                }else{
                    ret = "0";
                }
            }break;
            case 4:{
                if(XlUtil.checkExactAlarmsSetting()){
                    ret = "1";
                }else{
                    ret = "0";
                }
            }break;
            case 6:{
                ret = XlUtil.clipboard_copy(m_kActivity, "", value);
            }break;
            case 7:{
                ret = XlUtil.clipboard_paste(m_kActivity);
            }break;
            case 1000:
                ret = XlAccountAPI.GetUserID();
            break;
            // Builds aid, sid and cid JSON and opens the KYC activity with request code 11253, the
            // code KYCAppActivityResult accepts.
            case 998:{
                String result = "";
                try {
                    JSONObject data = new JSONObject();
                    data.put("aid", XlAccountAPI.GetUserID());
                    data.put("sid", XlAccountAPI.GetWorldid());
                    data.put("cid", XlAccountAPI.GetCharid());
                    result = data.toString();
                }catch (Exception e){
                    e.printStackTrace();
                }

                XlUtil.openAppActivity(m_kActivity,"com.xl.kycapp",
                        "com.xl.kycapp.KYCActivity", 11253, result);
            }break;
            case 999:{
                String str = new kotlinUtil().test(value);
                ret = str;
            }break;
            case 997:{
                // Opens the age view with fixed sample arguments.
                XlAgeView.getInstance().showAgeView("1", "google", "pid", "1", "payload");
            }break;
            case 1100:{
                Firebase.SignOut();
            }break;
            case 1101:{
                Firebase.SignInAnonymously();
            }break;
            case 1102:{
                Firebase.SigninGoogle();
            }break;
            case 1103:{
                Firebase.LinkGoogle();
            }break;
            case 1199:{
                ret = Firebase.GetLoginAccountData();
            }break;
            case 1200:{
                Firebase.getDataBaseUser();
            }break;
            case 1201:{
                Firebase.setDataBaseUser(value);
            }break;
            case 1202:{
                // value must split into exactly two parts on a colon: "name:Bob" updates name to
                // Bob, while "a:b:c" or "name" only logs an error.
                String[] retvar = value.split(":");
                if(retvar.length == 2){
                    Firebase.updateDataBaseUser(retvar[0], retvar[1]);
                }else{
                    Log.e(TAG, String.format("GetQueryData mode: %d error data: %s", key, value));
                }
            }break;
            case 1203:{
                Firebase.removeDataBaseUser(value);
            }break;
            case 1204:{
                Firebase.registerDataBaseListenerUser();
            }break;
            case 1205:{
                Firebase.unregisterDataBaseListenerUser();
            }break;
        }

        return ret;
    }

    /**
     * Null or empty data becomes {}; data that is not a JSON object is swallowed by the catch and
     * nothing is logged.
     */
    @Override
    public void printGameEventLog(int eventid, String data){
        if(m_kActivity == null)
            return;

        try {
            if(data == null || data.length() == 0){
                data = "{}";
            }

            JSONObject json = new JSONObject(data);
            XlHttpLog.OnEventLog(eventid, json);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * type is a colon list of targets: 0 XlHttpLog, 1 JFBAppEvent, 2 Firebase, 3 AppsFlyer. "0:2"
     * sends to XlHttpLog then Firebase; unknown tokens are skipped and a repeated token sends
     * again. The int id is passed to the last three as decimal text.
     */
    @Override
    public void printGameEventLog(int eventid, String data, String type){
        if(m_kActivity == null)
            return;

        try {
            if(data == null || data.length() == 0){
                data = "{}";
            }

            JSONObject json = new JSONObject(data);
            String[] typelist = type.split(":");
            for(int index = 0; index < typelist.length; index++){
                String event = typelist[index];
                int etype = -1;
                switch (event){
                    case "0":
                        etype = 0;
                    break;
                    case "1":
                        etype = 1;
                    break;
                    case "2":
                        etype = 2;
                    break;
                    case "3":
                        etype = 3;
                    break;
                }

                switch (etype){
                    case 0:
                            XlHttpLog.OnEventLog(eventid, json);
                    break;
                    case 1:
                            JFBAppEvent.FBEvent("" + eventid, json);
                    break;
                    case 2:
                            Firebase.FirebaseEvent("" + eventid, json);
                    break;
                    case 3:
                            AppsFlyer.AppsFlyerEvent("" + eventid, json);
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as the int overload but with a string event id, sent only to XlHttpLog.
     */
    @Override
    public void printGameEventLog(String eventid, String data){
        if(m_kActivity == null)
            return;

        try {
            if(data == null || data.length() == 0){
                data = "{}";
            }

            JSONObject json = new JSONObject(data);
            XlHttpLog.OnEventLog(eventid, json);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same dispatch as the int overload; the string id goes unchanged to every selected target.
     */
    @Override
    public void printGameEventLog(String eventid, String data, String type){
        if(m_kActivity == null)
            return;

        try {
            if(data == null || data.length() == 0){
                data = "{}";
            }

            JSONObject json = new JSONObject(data);
            String[] typelist = type.split(":");
            for(int index = 0; index < typelist.length; index++){

                String event = typelist[index];
                int etype = -1;
                switch (event){
                    case "0":
                        etype = 0;
                        break;
                    case "1":
                        etype = 1;
                        break;
                    case "2":
                        etype = 2;
                        break;
                    case "3":
                        etype = 3;
                        break;
                }

                switch (etype){
                    case 0:
                            XlHttpLog.OnEventLog(eventid, json);
                        break;
                    case 1:
                            JFBAppEvent.FBEvent(eventid, json);
                        break;
                    case 2:
                            Firebase.FirebaseEvent(eventid, json);
                        break;
                    case 3:
                            AppsFlyer.AppsFlyerEvent(eventid, json);
                        break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void EventLog_SetEnable(int enable){
        // No activity guard, so logging can be toggled before Inits.
        XlHttpLog.SetEnable(enable);
    }

    /**
     * Sends the tap event to three analytics paths plus event 3 with no data to the HTTP log,
     * Firebase and JFBAppEvent.
     */
    @Override
    public void EventLog_TapToStart(){
        if(m_kActivity == null)
            return;

        AppsFlyer.AppsFlyerEventTouchStart();
        JFBAppEvent.FBEventTouchStart();
        Firebase.EventTouchStart();
        XlHttpLog.OnEventLog(3, null);
        Firebase.logEvent(3, null);
        JFBAppEvent.logEvent(3, null);
    }

    @Override
    public void EventLog_ShowAnnounce(){
        if(m_kActivity == null)
            return;

        XlHttpLog.OnEventLog(15, null);
        Firebase.logEvent(15, null);
        JFBAppEvent.logEvent(15, null);
    }

    @Override
    public void EventLog_ShowServerList(){
        if(m_kActivity == null)
            return;

        XlHttpLog.OnEventLog(16, null);
        Firebase.logEvent(16, null);
        JFBAppEvent.logEvent(16, null);
    }

    @Override
    public void EventLog_SelectServer(){
        if(m_kActivity == null)
            return;

        XlHttpLog.OnEventLog(17, null);
        Firebase.logEvent(17, null);
        JFBAppEvent.logEvent(17, null);
    }

    /**
     * The server id is the only field of event 18.
     */
    @Override
    public void EventLog_ClickEnterWorld(String value){
        if(m_kActivity == null)
            return;

        Log.i(TAG, "EventLog_ClickEnterWorld: " + value);

        JSONObject data = new JSONObject();
        try {
            data.put("serverid", value);
        }catch (Exception e){
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(18, data);
        Firebase.FirebaseEvent(18, data);
        JFBAppEvent.FBEvent(18, data);
    }

    /**
     * Besides event 19, marks a character creation attempt in the three analytics wrappers.
     */
    @Override
    public void EventLog_GetCharacterList(){
        if(m_kActivity == null)
            return;

        XlHttpLog.OnEventLog(19, null);
        Firebase.logEvent(19, null);
        JFBAppEvent.logEvent(19, null);
        JFBAppEvent.FBEventCharacterMakeTry();
        AppsFlyer.AppsFlyerEventCharacterMakeTry();
        Firebase.EventCharacterMakeTry();
    }

    @Override
    public void EventLog_ClickCreateCharacter(){
        if(m_kActivity == null)
            return;

        XlHttpLog.OnEventLog(20, null);
        Firebase.logEvent(20, null);
        JFBAppEvent.logEvent(20, null);
    }

    /**
     * Event 21 carries race and portrait; the race type also feeds the character-made events of
     * each analytics wrapper.
     */
    @Override
    public void EventLog_CreateCharacterSucceed(String raceType, String headPortrait){
        if(m_kActivity == null)
            return;

        JSONObject data = new JSONObject();
        try{
            data.put("racetype", raceType);
            data.put("headPortrait", headPortrait);
        }catch (Exception e){
            e.printStackTrace();
        }

        XlHttpLog.OnEventLog(21, data);
        Firebase.FirebaseEvent(21, data);
        JFBAppEvent.FBEvent(21, data);
        JFBAppEvent.FBEventCharacterMakeOk(raceType);
        AppsFlyer.AppsFlyerEventCharacterMakeOk(raceType);
        Firebase.EventCharacterMakeOk(raceType);
    }

    @Override
    public void EventLog_EnterMainScene(){
        if(m_kActivity == null)
            return;

        XlHttpLog.OnEventLog(24, null);
        Firebase.logEvent(24, null);
        JFBAppEvent.logEvent(24, null);
    }

    @Override
    public void EventLog_xlTutorial_begin(String value){
        if(m_kActivity == null)
            return;

        AppsFlyer.xlAppsFlyerEventBeginTutorial(value);
        JFBAppEvent.FBEventBeginTutorial(value);
        Firebase.EventBeginTutorial(value);
        Log.i(TAG, "EventLog_xlTutorial_begin: "+value);
    }

    @Override
    public void EventLog_xlTutorial_complete(String value){
        if(m_kActivity == null)
            return;

        AppsFlyer.xlAppsFlyerEventCompletedTutorial(value);
        JFBAppEvent.FBEventCompletedTutorial(value);
        Firebase.EventCompletedTutorial(value);
        Log.i(TAG, "EventLog_xlTutorial_complete: "+value);
    }

    /**
     * Level is sent as text; only AppsFlyer also receives the user id.
     */
    @Override
    public void EventLog_levelup(int level){
        if(m_kActivity == null)
            return;

        AppsFlyer.AppsFlyerEventAchievedLevel(Integer.toString(level), XlAccountAPI.GetUserID());
        JFBAppEvent.FBEventAchievedLevel(Integer.toString(level));
        Firebase.EventAchievedLevel(Integer.toString(level));

        Log.i(TAG, "EventLog_levelup: "+level);
    }

    /**
     * The log line labels item as GemEventID and gem as ItemID; the wrappers receive the arguments
     * in declared order.
     */
    @Override
    public void EventLog_SpentCredits(int amount, String item, String gem)
    {
        if(m_kActivity == null)
            return;

        JFBAppEvent.FBEventSpentCredits(amount, item, gem);
        Firebase.EventSpendCredits(amount, item, gem);
        AppsFlyer.AppsFlyerEventSpentCredits(amount, item, gem);
        Log.i(TAG, String.format("EventLog_SpentCredits Gem:%d GemEventID:%s ItemID:%s ",amount, item, gem));
    }

    /**
     * Reads, increments and stores tid in xl_JXLSDKMgr_prefs; apply writes to disk asynchronously
     * but updates memory at once, so a following GetTid sees the new value. On a fresh install 0
     * becomes 1. Before Inits it returns 0 and stores nothing.
     */
    private long GetAndIncreaseTid()
    {
        if(m_kActivity == null)
            return 0;

        SharedPreferences prefs = m_kActivity.getSharedPreferences("xl_JXLSDKMgr_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        long tid = prefs.getLong("tid", 0);
        tid ++;

        editor.putLong("tid", tid);
        editor.apply();

        return tid;
    }

    /**
     * Reads the current transaction id without changing it; it stays 0 until the first order is
     * started.
     */
    private long GetTid()
    {
        if(m_kActivity == null)
            return 0;

        SharedPreferences prefs = m_kActivity.getSharedPreferences("xl_JXLSDKMgr_prefs", Context.MODE_PRIVATE);
        return prefs.getLong("tid", 0);
    }

    /**
     * Logs the store list view to three analytics wrappers and event 900 with the source passed
     * in.
     */
    @Override
    public void EventLog_purchase_showlist(String value){
        if(m_kActivity == null)
            return;

        AppsFlyer.AppsFlyerEventContentView();
        JFBAppEvent.FBEventContentView();
        Firebase.EventContentView();

        JSONObject data = new JSONObject();
        try {
            data.put("from", value);
        }catch (Exception e){
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(900, data);
        Firebase.FirebaseEvent(900, data);
        JFBAppEvent.FBEvent(900, data);
    }

    /**
     * Uses GetTid, so event 901 carries the id of the last started order; the counter only
     * advances later, in EventLog_purchase_callpayment.
     */
    @Override
    public void EventLog_purchase_checkout(float nAmount, String kPID, String kCurrency)
    {
        if(m_kActivity == null)
            return;

        AppsFlyer.AppsFlyerEventInitiatedCheckOut(nAmount, kPID, kCurrency);
        JFBAppEvent.FBEventInitiatedCheckOut(nAmount, kPID, kCurrency);
        Firebase.EventInitiatedCheckOut(nAmount, kPID, kCurrency);

        JSONObject data = new JSONObject();
        try {
            data.put("tid", GetTid());
            data.put("productid", kPID);
        }catch (Exception e){
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(901, data);
        Firebase.FirebaseEvent(901, data);
        JFBAppEvent.FBEvent(901, data);

    }

    /**
     * Called when an IAP or web order starts: advances tid and remembers the product id, so cancel
     * and success events for the same order share both. With stored tid 7 this logs 902 with tid
     * 8, and a later failure logs 903 with tid 8 too.
     */
    private void EventLog_purchase_callpayment(String kPID)
    {
        if(m_kActivity == null)
            return;

        m_kIapIdTemp = kPID;

        JSONObject data = new JSONObject();
        try {
            data.put("tid", GetAndIncreaseTid());
            data.put("productid", m_kIapIdTemp);
        }catch (Exception e){
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(902, data);
        Firebase.FirebaseEvent(902, data);
        JFBAppEvent.FBEvent(902, data);

        AppsFlyer.AppsFlyerEventPaymentInfo();
        JFBAppEvent.FBEventPaymentInfo();
        Firebase.EventPaymentInfo();
    }

    /**
     * Carries the product id and tid of the last started order plus the failure message as event
     * 903.
     */
    private void EventLog_purchase_cancelpayment(String kMsg)
    {
        if(m_kActivity == null)
            return;

        JSONObject data = new JSONObject();
        try {
            data.put("tid", GetTid());
            data.put("productid", m_kIapIdTemp);
            data.put("msg", kMsg);

        }catch (Exception e){
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(903, data);
        Firebase.FirebaseEvent(903, data);
        JFBAppEvent.FBEvent(903, data);

    }

    /**
     * Logged before the receipt is passed to the game, with the last started order's tid and
     * product id as event 904.
     */
    private void EventLog_purchase_successpayment()
    {
        if(m_kActivity == null)
            return;

        JSONObject data = new JSONObject();
        try {
            data.put("tid", GetTid());
            data.put("productid", m_kIapIdTemp);

        }catch (Exception e){
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(904, data);
        Firebase.FirebaseEvent(904, data);
        JFBAppEvent.FBEvent(904, data);
    }

    /**
     * Only logs; revenue events are sent from the iap_pay_check_result branch in Inits instead.
     */
    @Override
    public void EventLog_purchase_complete(float nAmount, String kCurrency, String kPID)
    {
        if(m_kActivity == null)
            return;

        Log.i(TAG, "EventLog_purchase_complete Call by SDK internal.");
    }

    @Override
    public void EventLog_patch_start(String flow)
    {
        if(m_kActivity == null)
            return;

        AppsFlyer.AppsFlyerEventPatchStart();
        JFBAppEvent.FBEventPatchStart();
        Firebase.EventPatchStart();

        JSONObject data = new JSONObject();
        try {
            data.put("flow", flow);
        }catch (Exception e){
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(101, data);
        Firebase.FirebaseEvent(101, data);
        JFBAppEvent.FBEvent(101, data);

        // The timestamp is taken after the start events are sent; EventLog_patch_end measures from
        // it.
        m_nPatchTimestamp = XlUtil.getTimeStampLong();
    }

    @Override
    public void EventLog_patch_error(String flow, String filename, String value)
    {
        if(m_kActivity == null)
            return;

        JSONObject data = new JSONObject();
        try {
            data.put("flow", flow);
            data.put("filename", filename);
            data.put("type", value);
        }catch (Exception e){
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(102, data);
        Firebase.FirebaseEvent(102, data);
        JFBAppEvent.FBEvent(102, data);

    }

    /**
     * Duration is now minus the start in XlUtil.getTimeStampLong units: start 1000, end 4500 gives
     * 3500, and 0 if no start was recorded. status is logged under the key count. The start is not
     * reset, so a second end without a new start measures from the old start.
     */
    @Override
    public void EventLog_patch_end(String flow, String status, String size)
    {
        if(m_kActivity == null)
            return;

        AppsFlyer.AppsFlyerEventPatchEnd();
        JFBAppEvent.FBEventPatchEnd();
        Firebase.EventPatchEnd();

        long nTimestamp = 0;
        if(m_nPatchTimestamp != 0){
            nTimestamp = XlUtil.getTimeStampLong()- m_nPatchTimestamp;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("flow", flow);
            data.put("count", status);
            data.put("size", size);
            data.put("during", nTimestamp);
        }catch (Exception e){
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(109, data);
        Firebase.FirebaseEvent(109, data);
        JFBAppEvent.FBEvent(109, data);
    }

    @Override
    public void OnShowAgeView(String quota, String quotacurrency, String pid, String payload, String cusid)
    {
        if(m_kActivity == null)
            return;

        XlAgeView.getInstance().showAgeView(quota, quotacurrency, pid, payload, cusid);
    }

    /**
     * Returns "" unless the billing handler exists and has a Google account; the list is fetched
     * with the SKU ids held by XlAccountAPI.
     */
    @Override
    public String GetIAPStoreList()
    {
        if(m_kIAPHandler != null && m_kIAPHandler.bHasGoogleAccount) {
            return m_kIAPHandler.getIAPSkuDetailsList(XlAccountAPI.m_kIAPSkuList);
        }

        return "";
    }

    /**
     * Returns false before Inits, or when there is no handler with a Google account. Otherwise
     * logs the order start (advancing tid) and starts the purchase; the outcome arrives later as
     * IAPHandler listener events 1 and 2, so true only means the request was issued.
     */
    @Override
    public boolean IAP_OrderStart(String pid, String payload, int payType)
    {
        if(m_kActivity == null)
            return false;

        if(m_kIAPHandler != null && m_kIAPHandler.bHasGoogleAccount){

            EventLog_purchase_callpayment(pid);

            Log.i(TAG, String.format("IAP_OrderStart product: %s payload: %s type: %d", pid, payload, payType));
            m_kIAPHandler.PurchaseItem(pid, payload, payType);

        }else{
            Log.e(TAG, "Please check google account is correctly.");
            return false;
        }
        return true;
    }

    /**
     * Consumes the item; the result comes back as IAPHandler events 3 or 4.
     */
    @Override
    public void IAP_OrderFinish(String pid, String payload)
    {
        if(m_kActivity == null)
            return;

        if(m_kIAPHandler != null) {
            Log.i(TAG, String.format("IAP_OrderFinish product: %s payload: %s", pid, payload));
            m_kIAPHandler.ConsumeItem(pid, payload);
        }
    }

    /**
     * Also run by OnCallGameStart; without a billing handler it does nothing.
     */
    @Override
    public void IAP_OrderRetry()
    {
        if(m_kActivity == null)
            return;

        if(m_kIAPHandler != null){
            m_kIAPHandler.RetryItem();
        }
    }

    /**
     * Both subscribe getters return "" when billing was never set up.
     */
    @Override
    public String IAP_GetSubscribe()
    {
        if(m_kIAPHandler == null)
            return "";
        return m_kIAPHandler.getSubsItems();
    }

    @Override
    public String IAP_GetSubscribeReceipt()
    {
        if(m_kIAPHandler == null)
            return "";
        return m_kIAPHandler.getSubscribeReceipt();
    }

    /**
     * Logs the order start, then builds the payment URL from the payment redirect plus order_key
     * from XlWebPayData, productid, packagename, payload and productname, and opens it through
     * OnWebPayStart. The webpay_* tags in the Inits event listener handle the web pay outcome
     * events. Always returns true after Inits.
     */
    @Override
    public boolean Web_OrderStart(String ProductName, String ProductID, String payload)
    {
        if(m_kActivity == null)
            return false;

        EventLog_purchase_callpayment(ProductID);

        Log.i(TAG, String.format("Web_OrderStart Name: %s ID: %s payload: %s", ProductName, ProductID, payload));
        String url = XlAccountAPI.getMobileRedirUrl("payment");
        url += "&order_key=" + XlWebPayData.getInst().m_xlOrderKey;
        url += "&productid=" + ProductID;
        url += "&packagename=" + m_kActivity.getPackageName();
        url += "&payload=" + payload;
        url += "&productname=" + ProductName;
        m_xlAPI.OnWebPayStart(url);

        return true;
    }

    /**
     * Makes no server call; it only tells the game the consume succeeded with the payload.
     * webpay_success calls it in pay check mode 1.
     */
    @Override
    public void Web_OrderFinish(String ProductID, String payload)
    {
        if(m_kActivity == null)
            return;

        Log.i(TAG, String.format("Web_OrderFinish productID: %s payload: %s", ProductID, payload));
        JXLSDKMgr.onIAPConsumeSuccess(payload);
    }

    @Override
    public void Web_OrderRetry()
    {
        if(m_kActivity == null)
            return;

        Log.i(TAG, "Web_OrderRetry");
        m_xlAPI.OnWebPayRetry();
    }

    @Override
    public void Web_OrderVerify()
    {
        if(m_kActivity == null)
            return;

        Log.i(TAG, "Web_OrderVerify");
        m_xlAPI.OnWebPayVerify();
    }

    @Override
    public void ShowLoadingProgress(String value)
    {
        // The loading progress methods pass m_kActivity without a guard, so before Inits they pass
        // null.
        XlUtil.ShowLoadingProgress(m_kActivity, value);
    }

    @Override
    public void HideLoadingProgress()
    {
        XlUtil.HideLoadingProgress(m_kActivity);
    }

    @Override
    public void SetLoadingProgressMsg(String value)
    {
        XlUtil.SetLoadingProgressMsg(m_kActivity, value);
    }

    @Override
    public void SetLoadingProgressMsgColor(String value)
    {
        XlUtil.SetLoadingProgressMsgColor(m_kActivity, value);
    }

    @Override
    public void SetLoadingProgressBarColor(String value)
    {
        XlUtil.SetLoadingProgressBarColor(m_kActivity, value);
    }

    /**
     * For install-time packs (flag starting with aab_installtime_assetpack, optionally followed by
     * :name) returns the extracted directory if it exists; otherwise starts a background thread to
     * prepare it and returns "" at once, so callers get "" until the directory appears. Other
     * flags are resolved as on-demand asset packs.
     */
    @Override
    public String GetAssetPackPath(String _kFlag)
    {
        if(_kFlag.startsWith("aab_installtime_assetpack"))
        {
            Log.i(TAG, "GetPath Installtime pack.");

            String kInstallTimePath = XlUtil.getInstalltimePath(m_kActivity);
            File dir = new File(kInstallTimePath);
            if(dir.exists() && dir.isDirectory()){
                Log.i(TAG, "Installtime pack path: " + kInstallTimePath);
                return kInstallTimePath;
            }else{
                Log.i(TAG, "Installtime pack not found.");

                Thread _thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // "aab_installtime_assetpack:maps" gives assetpack maps and the prefix as
                        // params[0]; with no colon assetpack stays empty.
                        String[] params = _kFlag.split(":");
                        String assetpack = "";
                        if(params.length > 1){
                            assetpack = params[1];
                        }
                        XlUtil.prepareInstalltimePack(m_kActivity, assetpack, params[0]);
                    }
                });
                _thread.start();

                return "";
            }
        }else{
            return XlUtil.GetOndemandAssetPath(m_kActivity, _kFlag);
        }
    }

    @Override
    public void RemoveAssetPack(String value)
    {
        // An install-time flag removes the whole install-time directory regardless of any pack
        // name after the prefix.
        if(value.startsWith("aab_installtime_assetpack"))
        {
            Log.i(TAG, "Remove Installtime pack.");
            XlUtil.removeDir(new File(XlUtil.getInstalltimePath(m_kActivity)));
        }else {
            XlUtil.RemoveOndemandAssetPack(m_kActivity, value);
        }
    }

    @Override
    public String GetAssetPackDownloadInfo(int type)
    {
        // The numeric value from XlUtil is returned as decimal text.
        long ret = XlUtil.GetAssetPackDownloadInfo(type);
        return String.valueOf(ret);
    }

    /**
     * Install-time packs are copied on a background thread into getInstalltimePath with the pack
     * name appended directly; other flags start an on-demand download.
     */
    @Override
    public void DownloadAssetPack(String _kFlag)
    {
        if(_kFlag.startsWith("aab_installtime_assetpack"))
        {
            Log.i(TAG, "Download Installtime pack.");

            Thread _thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String[] params = _kFlag.split(":");
                    String assetpack = "";
                    if(params.length > 1){
                        assetpack = params[1];
                    }
                    XlUtil.copyInstalltimePack(m_kActivity, assetpack, XlUtil.getInstalltimePath(m_kActivity) + assetpack, params[0]);
                }
            });
            _thread.start();
        }else{
            XlUtil.DownloadOndemandAssetPack(m_kActivity, _kFlag);
        }
    }


    /**
     * On a background thread, prepares the assetpack folder, resets XlUtil's shared progress
     * fields to status 2 with zero bytes, then calls copyAssetFolder with _kFlag. Status 4 marks
     * success and 5 any failure (missing or empty folder, failed copy, IOException). Every outcome
     * fires XLSDK_ASSETPACK_COMPLETED, with CopyInstallTime as data only on success.
     */
    @Override
    public void CopyInstallTimePackToSDCard(final String _kFlag) {
        Thread _thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String[] _kFolders = {"assetpack"};
                XlUtil.prepareInstalltimePack(m_kActivity,  _kFolders[0], "CopyInstallTime");
                XlUtil.m_nAssetPackStatus = 2;
                XlUtil.m_nBytesDownloaded = 0;
                XlUtil.m_nTransferProgressPercentage = 0;

                try {

                    String[] _kCheckInstallTime = m_kActivity.getAssets().list(_kFolders[0]);
                    // AssetManager.list returns an empty array for a missing path as well as for a
                    // file, so the length test is the branch usually taken when the folder is
                    // absent; both end in status 5.
                    if (_kCheckInstallTime == null)
                    {
                        Log.i(TAG, "assetpack not found");
                        XlUtil.m_nAssetPackStatus = 5;
                        JXLSDKMgr.OtherEventsCB("XLSDK_ASSETPACK_COMPLETED", "");
                        return;
                    }
                    else if (_kCheckInstallTime.length == 0)
                    {
                        Log.i(TAG, "assetpack is not directory");
                        XlUtil.m_nAssetPackStatus = 5;
                        JXLSDKMgr.OtherEventsCB("XLSDK_ASSETPACK_COMPLETED", "");
                        return;
                    }

                    boolean _bCopyFile = XlUtil.copyAssetFolder(m_kActivity, _kFolders[0], _kFlag);
                    if (_bCopyFile)
                    {
                        Log.i(TAG, "CopyInstallTime complete.");
                        XlUtil.m_nAssetPackStatus = 4;
                        JXLSDKMgr.OtherEventsCB("XLSDK_ASSETPACK_COMPLETED", "CopyInstallTime");
                    }
                    else
                    {
                        Log.i(TAG, "CopyInstallTime failed.");
                        XlUtil.m_nAssetPackStatus = 5;
                        JXLSDKMgr.OtherEventsCB("XLSDK_ASSETPACK_COMPLETED", "");
                    }
                }
                catch (IOException e)
                {
                    XlUtil.m_nAssetPackStatus = 5;
                    JXLSDKMgr.OtherEventsCB("XLSDK_ASSETPACK_COMPLETED", "");
                    e.printStackTrace();
                }
            }
        });
        _thread.start();
    }
}

/*
 * Wraps the Google Mobile Ads SDK in static calls for banner, interstitial, rewarded and native
 * ads, and reports results to one registered IAdMobEvent listener as a key plus string values.
 * Init must run first, because every show call returns early while the stored activity is null.
 * Rewarded and interstitial ads follow the same path: a show call either displays an ad cached for
 * the same unit id, or shows a loading indicator and loads one. The load callback then displays
 * the ad and installs full-screen callbacks that clear the cache and the flags. All state is
 * static and shared, including a lazily created session id that ties together the call and finish
 * log records of one rewarded attempt.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.ads.mediation.pangle.PangleMediationAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.xl.sdk.XlHttpLog;
import com.xl.sdk.XlNativeAdFragment;
import com.xl.sdk.XlUtil;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so one activity, one cached ad per format and one listener are shared by
 * all callers.
 */
public class AdMob {

    /**
     * Receives every notification: _EventKey is one of the ADMOB_EVENT_ constants, and _EventStr
     * carries a state such as start, close or error, or the unit id for a reward.
     */
    public interface IAdMobEvent {
        void onEvent(String _EventKey,String ... _EventStr);
    }

    /**
     * Forwards to the registered listener; with none registered the event is dropped, so events
     * raised before Init(Activity, IAdMobEvent) are lost.
     */
    public static void onNotifyEvent(String _EventKey,String ... _EventStr)
    {
        if( m_AdMobEvent != null )
            m_AdMobEvent.onEvent(_EventKey,_EventStr);
    }

    /**
     * The state keys carry start, close or error, and the reward key carries the rewarded unit id
     * once the reward is earned.
     */
    public static final String ADMOB_EVENT_INTER_STATE = "XLSDK_INTER_AD_STATE";
    public static final String ADMOB_EVENT_REWARD_STATE = "XLSDK_REWARD_AD_STATE";
    public static final String ADMOB_EVENT_REWARD_GET = "XLSDK_REWARD_AD_GET";

    ////////////////////////////////////////////////////////////////////

    private static final String TAG = "AdMob";

    /**
     * Activity used for loads, shows and banner attachment; it stays null until Init, and each
     * public entry point checks it first.
     */
    private static Activity m_AC = null;

    private static AdView m_BannerAdView = null;
    /**
     * Cached rewarded ad for m_kPreRewardADUnitID; null means the next show call must load before
     * it can display anything.
     */
    private static RewardedAd m_RewardedVideoAd = null;
    /**
     * Slot filled only by loadRewardedVideoAd2, kept apart from m_RewardedVideoAd.
     */
    private static RewardedAd m_RewardedVideoAd2 = null;
    /**
     * Cached interstitial for m_kPreInterADUnitID; it is set on load and cleared on dismissal or
     * failure, so each loaded interstitial is shown at most once.
     */
    private static InterstitialAd m_InterstitialAd = null;

    private static IAdMobEvent m_AdMobEvent = null;
    /**
     * Empty means no session; getAdSessionID fills it on demand, and clearAdSessionID resets it
     * after each rewarded attempt ends.
     */
    private static String m_AdSessionID = "";

    /**
     * Unit id of the last interstitial load; a show call with a different id drops the cached ad.
     */
    private static String m_kPreInterADUnitID = "";

    /**
     * Guards against overlapping rewarded requests. It is set when a show is requested and cleared
     * only by a reward, a dismissal or a failure, so a second call during loading or display just
     * logs and returns.
     */
    private static boolean m_bIsRewardedAdShow = false;
    private static String m_kPreRewardADUnitID = "";
    /**
     * True while a user-requested interstitial load is waiting to be displayed; the load callback
     * checks it before showing.
     */
    private static boolean m_bInterstitialShow = false;

    ////////////////////////////////////////////////////////////////////

    public static void Init(Activity _ac,IAdMobEvent _AdMobEvent)
    {
        // The listener is stored before delegating, so it is in place before any ad work starts.
        m_AdMobEvent = _AdMobEvent;
        Init(_ac);
    }
    /**
     * Stores the activity at once, so show calls pass their null check straight away. It then sets
     * partner consent and starts SDK initialization on a new thread, so show calls made before
     * initialization completes still go to the SDK.
     */
    public static void Init (final Activity _ac)
    {
        m_AC = _ac;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception from the consent calls or from initialize is caught and logged, so
                // Init never reports a failure to its caller.
                try {
                    // The adapter version strings in this log are fixed text, not values read from
                    // the adapters.
                    Log.i(TAG, String.format("Init Version:%s mediation adapter version. facebook:%s AppLovin:%s Pangle:%s InMobi:%s",
                            MobileAds.getVersion(),
                            "6.21.0.0",
                            "13.5.1.0",
                            "7.7.0.2.0",
                            "10.8.3.1"
                    ));
                    // These consent values are set unconditionally on every Init, and before
                    // MobileAds.initialize is called.
                    PangleMediationAdapter.setGDPRConsent(1);
                    PangleMediationAdapter.setPAConsent(1);
                    AppLovinPrivacySettings.setHasUserConsent(true);
                    AppLovinPrivacySettings.setDoNotSell(true);
                    JSONObject jsonObject = new JSONObject();
                    // A JSONException while building the InMobi consent object is caught here on
                    // its own, so it does not skip the initialize call that follows.
                    try {
                        jsonObject.put("gdpr_consent_available",true);
                        jsonObject.put("gdpr","1");
                        InMobiConsent.updateGDPRConsent(jsonObject);
                    }
                    catch (JSONException e){
                        Log.i(TAG,"InMobiConsent expection: " + e.getLocalizedMessage());
                    }
                    // The completion listener only logs each adapter's description and latency;
                    // nothing waits on it.
                    MobileAds.initialize(_ac, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            Log.i(TAG,"Admob init complete. " + MobileAds.getVersion());
                            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                            for (String adapterName : statusMap.keySet()) {
                                AdapterStatus status = statusMap.get(adapterName);
                                Log.i(TAG,
                                    String.format("AdapterName: %s, Description: %s, Latency: %d", adapterName, status.getDescription(), status.getLatency())
                                );
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    Log.i(TAG,String.format("Admob init Failed! error: %s",e));
                }
            }
        }).start();
    }
    /**
     * _type 0 opens the Google ad inspector and 1 the AppLovin mediation debugger; any other value
     * does nothing.
     */
    public static void openAdInspector(int _type){
        if( m_AC == null )
            return;
        switch (_type)
        {
            case 0: //admob debugger
                // Registers a fixed test device id on the global request configuration before
                // opening the inspector; that configuration also applies to ad requests made
                // afterwards.
                MobileAds.setRequestConfiguration(
                        new RequestConfiguration.Builder()
                        .setTestDeviceIds(Collections.singletonList("C20C77EE9F7001A6057ABC9978359382"))
                        .build());
                MobileAds.openAdInspector(m_AC, new OnAdInspectorClosedListener() {
                    @Override
                    public void onAdInspectorClosed(AdInspectorError _error) {
                        if( _error != null )
                            Log.i(TAG,"onAdInspectorClosed error: " + _error.getMessage());
                    }
                }); // Error will be null if ad preview closed normally.
                break;
            case 1: //applovin debugger
                AppLovinSdk.getInstance( m_AC ).showMediationDebugger();
                break;
            default:
                break;

        }
    }

    //RewardAD
    public static void showRewardedVideoAd( String _kADUnitID )
    {
        // Entry point for a rewarded ad. It either shows the ad cached for this unit or loads one
        // that is then shown on arrival.
        if( m_AC == null ) {
            Log.i(TAG,"mAC null, Init first!");
            return;
        }
        // Returns while another request is loading or showing; the flag is set before any load
        // starts, so repeated taps cannot start parallel loads.
        if ( m_bIsRewardedAdShow )
        {
            Log.i(TAG,"Rewarded Ad Showing!");
            return;
        }
        m_bIsRewardedAdShow = true;
        // A different unit id drops the cached ad. For example, with an ad cached for unit A, a
        // call with B loads B fresh, while a second call with A reuses the preloaded ad.
        if( !_kADUnitID.equals(m_kPreRewardADUnitID) ) {
            m_RewardedVideoAd = null;
        }
        m_kPreRewardADUnitID = _kADUnitID;
        // Logs the call under the current session id and creates one if none exists; the finish
        // log later reuses that id until it is cleared.
        XlHttpLog.EventLog_Ads_Call(m_kPreRewardADUnitID,getAdSessionID());

        // With no cached ad, shows the loading indicator and loads with _bShow true, so onAdLoaded
        // hides the indicator and displays the ad.
        if( m_RewardedVideoAd == null) {
            XlUtil.ShowLoadingProgress(m_AC,"loading");
            loadRewardedVideoAd(m_kPreRewardADUnitID,true);
        }
        else
        {
            showEarnedAds(m_RewardedVideoAd);
        }
    }
    /**
     * Displays a loaded rewarded ad. The reward callback is the only place that reports a
     * successful reward and logs a finish of 1.
     */
    private static void showEarnedAds(RewardedAd _rewardedAd){
        if( m_AC == null ) {
            Log.i(TAG,"showEarnedAds fail, activity = null");
            return;
        }
        if (_rewardedAd == null) {
            Log.i(TAG,"showEarnedAds fail, _rewardedAd = null");
            return;
        }
        Log.i(TAG,"showEarnedAds: " + _rewardedAd.getAdUnitId() );
        _rewardedAd.show(m_AC, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                Log.i(TAG,"onUserEarnedReward! currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount() );
                m_bIsRewardedAdShow = false;
                // Reports the unit id stored by the show request, then logs finish 1 under the
                // same session id that the call log used, before clearing it.
                onNotifyEvent(ADMOB_EVENT_REWARD_GET, m_kPreRewardADUnitID );
                XlHttpLog.EventLog_Ads_Finish(m_kPreRewardADUnitID,getAdSessionID(),"1");
                clearAdSessionID();
            }
        });
    }
    /**
     * Loads a rewarded ad into m_RewardedVideoAd. _bShow true marks a user-started load that
     * displays the ad on arrival and reports failure; false marks a silent background preload.
     */
    private static void loadRewardedVideoAd(String _kADUnitID, boolean _bShow)
    {
        if( m_AC == null ) {
            Log.i(TAG,"RewardedAd loadRewardedVideoAd fail, activity = null");
            return;
        }
        Log.i(TAG,"loadRewardedVideoAd: " + _kADUnitID );
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(m_AC, _kADUnitID,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        Log.i(TAG,"RewardedAd onAdLoaded AdapterName: " + (rewardedAd.getResponseInfo().getMediationAdapterClassName() != null ?
                                rewardedAd.getResponseInfo().getMediationAdapterClassName() : "null" ));
                        // Callbacks are attached to each new ad before any show, since the
                        // full-screen events drive the guard flag, the session and the next
                        // preload.
                        m_RewardedVideoAd = rewardedAd;
                        m_RewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.i(TAG,"RewardedAd Ad Showing");
                                onNotifyEvent(ADMOB_EVENT_REWARD_STATE,"start");
                                // Once a rewarded ad is on screen, a background load of the same
                                // unit starts with _bShow false, so the next show call finds
                                // m_RewardedVideoAd already filled. When it finishes it replaces
                                // m_RewardedVideoAd. If it fails, it only clears
                                // m_RewardedVideoAd.
                                loadRewardedVideoAd(m_kPreRewardADUnitID,false);
                            }
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                Log.i(TAG,"RewardedAd onAdDismissed");
                                // Clearing the guard here covers ads that close without a reward,
                                // where the reward callback never ran.
                                m_bIsRewardedAdShow = false;
                                // An ad closed before its reward ends its session here.
                                clearAdSessionID();
                                onNotifyEvent(ADMOB_EVENT_REWARD_STATE,"close");
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.i(TAG,"RewardedAd onAdFailedToShow");
                                // The ad that failed is dropped, so the next request loads a new
                                // one instead of retrying it.
                                m_RewardedVideoAd = null;
                                m_bIsRewardedAdShow = false;
                                // Show failure logs finish -1 under the current session before the
                                // session is cleared.
                                XlHttpLog.EventLog_Ads_Finish(m_kPreRewardADUnitID,getAdSessionID(),"-1");
                                clearAdSessionID();
                                onNotifyEvent(ADMOB_EVENT_REWARD_STATE,"error");
                            }
                        });

                        // Only a user-started load displays the ad; a preload leaves it cached for
                        // the next showRewardedVideoAd.
                        if( _bShow ) {
                            XlUtil.HideLoadingProgress(m_AC);
                            showEarnedAds(m_RewardedVideoAd);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        ResponseInfo responseInfo = adError.getResponseInfo();
                        if( responseInfo != null )
                            Log.i(TAG,"RewardedAd onAdFailedToLoad responseInfo: " + responseInfo.toString());
                        Log.i(TAG,"RewardedAd onAdFailedToLoad: " + adError.getMessage());
                        // Only the user-started load reports the error and the "-1" finish log. A
                        // failed preload only clears the cache.
                        if( _bShow ){
                            onNotifyEvent(ADMOB_EVENT_REWARD_STATE,"error");
                            XlHttpLog.EventLog_Ads_Finish(m_kPreRewardADUnitID,getAdSessionID(),"-1");
                            m_bIsRewardedAdShow = false;
                            clearAdSessionID();
                        }
                        // Both kinds of failure leave the cache empty, so the next show call loads
                        // again; the indicator is hidden in either case.
                        m_RewardedVideoAd = null;
                        XlUtil.HideLoadingProgress(m_AC);
                    }
                });
    }

    /**
     * Loads into its own slot and never displays on arrival. Once shown, its full-screen callback
     * reloads the same unit, and a load failure clears the guard flag as well as the slot.
     */
    private static void loadRewardedVideoAd2(String _kADUnitID)
    {
        if( m_AC == null ) {
            Log.i(TAG,"loadRewardedVideoAd2 fail, activity = null");
            return;
        }
        Log.i(TAG,"loadRewardedVideoAd2: " + _kADUnitID );
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(m_AC, _kADUnitID,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        Log.i(TAG,"loadRewardedVideoAd2 onAdLoaded AdapterName: " + (rewardedAd.getResponseInfo().getMediationAdapterClassName() != null ?
                                rewardedAd.getResponseInfo().getMediationAdapterClassName() : "null" ));
                        m_RewardedVideoAd2 = rewardedAd;
                        m_RewardedVideoAd2.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.i(TAG,"loadRewardedVideoAd2 onAdShowed");
                                onNotifyEvent(ADMOB_EVENT_REWARD_STATE,"start");
                                // The reload uses the captured _kADUnitID rather than
                                // m_kPreRewardADUnitID.
                                loadRewardedVideoAd2(_kADUnitID);
                            }
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                Log.i(TAG,"loadRewardedVideoAd2 onAdDismissed");
                                m_bIsRewardedAdShow = false;
                                clearAdSessionID();
                                onNotifyEvent(ADMOB_EVENT_REWARD_STATE,"close");
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.i(TAG,"loadRewardedVideoAd2 onAdFailedToShow");
                                m_RewardedVideoAd2 = null;
                                m_bIsRewardedAdShow = false;
                                // Failure is logged under m_kPreRewardADUnitID and the current
                                // session, as on the primary rewarded path.
                                XlHttpLog.EventLog_Ads_Finish(m_kPreRewardADUnitID,getAdSessionID(),"-1");
                                clearAdSessionID();
                                onNotifyEvent(ADMOB_EVENT_REWARD_STATE,"error");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        ResponseInfo responseInfo = adError.getResponseInfo();
                        if( responseInfo != null )
                            Log.i(TAG,"loadRewardedVideoAd2 onAdFailedToLoad responseInfo: " + responseInfo.toString());
                        Log.i(TAG,"loadRewardedVideoAd2 onAdFailedToLoad: " + adError.getMessage());
                        m_RewardedVideoAd2 = null;
                        // Unlike the primary load, every failure here clears the guard flag.
                        m_bIsRewardedAdShow = false;
                    }
                });
    }

    //BannerAD
    public static void showBannerAd( String _kADUnitID )
    {
        // Creates at most one banner view and attaches it once it loads; an empty unit id tears
        // the banner down.
        if( m_AC == null ) {
            Log.i(TAG,"mAC null, Init first!");
            return;
        }
        // For example, a first call with unit A builds and loads A. A later call with B finds the
        // view present and does nothing, and a call with an empty string removes and destroys the
        // banner.
        if ( m_BannerAdView == null && !_kADUnitID.isEmpty() ) {
            m_BannerAdView = new AdView(m_AC);
            m_BannerAdView.setAdSize(AdSize.BANNER);
            m_BannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i(TAG,"Banner: onAdLoaded");
                    // Runs on every successful load, including refreshes, so attachBannerView has
                    // to handle a view that is already attached.
                    attachBannerView(true);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    ResponseInfo responseInfo = adError.getResponseInfo();
                    if( responseInfo != null )
                        Log.i(TAG,"Banner responseInfo: " + responseInfo.toString());
                    Log.i(TAG,"Banner: onAdFailedToLoad: " + adError.getMessage());
                }

                @Override
                public void onAdOpened() {
                    Log.i(TAG,"Banner: onAdOpened");
                }

                @Override
                public void onAdClicked() {
                    Log.i(TAG,"Banner: onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    Log.i(TAG,"Banner: onAdClosed");
                }

            });
            // The unit id is set before loadAd, which the SDK requires.
            m_BannerAdView.setAdUnitId(_kADUnitID);
            AdRequest adRequest = new AdRequest.Builder().build();
            m_BannerAdView.loadAd(adRequest);
        }
        else
        {
            // An empty unit id removes the existing banner
            if( _kADUnitID.isEmpty() )
                attachBannerView(false);
        }
    }
    /**
     * column true moves the banner to the bottom centre of the activity content. false detaches,
     * destroys and forgets it, so a later showBannerAd builds a new one.
     */
    private static void attachBannerView(boolean column)
    {
        if( m_AC == null ) {
            Log.i(TAG,"mAC null, Init first!");
            return;
        }
        if ( column ) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER;

            // Removes the view from any current parent first, because Android refuses to add a
            // view that already has one; repeated onAdLoaded calls therefore re-attach it instead
            // of throwing.
            ViewGroup parent = (ViewGroup) m_BannerAdView.getParent();
            if( parent != null )
                parent.removeView( m_BannerAdView );

            m_AC.addContentView(m_BannerAdView, params);
        }
        else
        {
            // The null check lets an empty-id call with no banner do nothing.
            if (m_BannerAdView != null) {

                ViewGroup parent = (ViewGroup) m_BannerAdView.getParent();
                if( parent != null )
                    parent.removeView( m_BannerAdView );

                m_BannerAdView.destroy();
                m_BannerAdView = null;
            }
        }
    }

    //InterstitialAD
    public static void showInterstitialAd( String _kADUnitID )
    {
        // Shows a cached interstitial for the same unit at once. Otherwise it marks a display as
        // pending, shows the loading indicator and loads, and the load callback finishes the show.
        if( m_AC == null ) {
            Log.i(TAG,"mAC null, Init first!");
            return;
        }
        // A different unit id discards the cached ad; the new id is recorded only when
        // loadInterstitialAd runs.
        if( !_kADUnitID.equals(m_kPreInterADUnitID) ) {
            m_InterstitialAd = null;
        }
        if( m_InterstitialAd != null) {
            // This direct path leaves m_bInterstitialShow unchanged; the full-screen callbacks
            // still clear the cache on dismissal or failure.
            m_InterstitialAd.show(m_AC);
            return;
        }
        m_bInterstitialShow = true;
        XlUtil.ShowLoadingProgress(m_AC,"loading");
        loadInterstitialAd(_kADUnitID);
    }
    /**
     * Records the unit id, then loads. On success it installs full-screen callbacks and, if a
     * display is pending, calls showInterstitialAd again, which now finds the ad cached under the
     * same id and shows it.
     */
    private static void loadInterstitialAd(String _kADUnitID) {
        if( m_AC == null ) {
            Log.i(TAG,"mAC null, Init first!");
            return;
        }
        // Recorded before the load, so the call from onAdLoaded compares equal and does not drop
        // the fresh ad.
        m_kPreInterADUnitID = _kADUnitID;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(m_AC,
                _kADUnitID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        Log.i(TAG,"InterstitialAd onAdLoaded");
                        m_InterstitialAd = interstitialAd;
                        m_InterstitialAd.setFullScreenContentCallback( new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.i(TAG,"InterstitialAd onAdShowed");
                                onNotifyEvent(ADMOB_EVENT_INTER_STATE,"start");
                            }
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                Log.i(TAG,"InterstitialAd onAdDismissed");
                                // Each interstitial is dropped after it closes, so the next show
                                // call loads a new one.
                                m_InterstitialAd = null;
                                m_bInterstitialShow = false;
                                onNotifyEvent(ADMOB_EVENT_INTER_STATE,"close");
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.i(TAG,"InterstitialAd onAdFailedToShow");
                                m_InterstitialAd = null;
                                m_bInterstitialShow = false;
                                onNotifyEvent(ADMOB_EVENT_INTER_STATE,"error");
                            }
                        });
                        // Checked after the callbacks are attached, so the ad shown through this
                        // call already reports start, close and error.
                        if( m_bInterstitialShow ) {
                            XlUtil.HideLoadingProgress(m_AC);
                            showInterstitialAd( m_kPreInterADUnitID );
                        }
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Handle the error
                        ResponseInfo responseInfo = adError.getResponseInfo();
                        if( responseInfo != null )
                            Log.i(TAG,"InterstitialAd responseInfo: " + responseInfo.toString());
                        Log.i(TAG,"InterstitialAd Error: " + adError.getMessage());
                        // A failed load resets the pending flag and reports error, so the next
                        // request starts over.
                        m_InterstitialAd = null;
                        m_bInterstitialShow = false;
                        XlUtil.HideLoadingProgress(m_AC);
                        onNotifyEvent(ADMOB_EVENT_INTER_STATE,"error");
                    }
                });
    }

    //NativeAD
    public static void showNativeAd( String _kADUnitID )
    {
        // Builds a new loader on every call, with no caching, and hands a loaded ad to
        // XlNativeAdFragment.instanceView along with the unit id. The loading indicator stays up
        // until an impression or a failure.
        if( m_AC == null ) {
            Log.i(TAG,"mAC null, Init first!");
            return;
        }
        Log.i(TAG,"showNativeAd: " + _kADUnitID );
        XlUtil.ShowLoadingProgress(m_AC,"loading");
        AdLoader.Builder builder = new AdLoader.Builder(m_AC, _kADUnitID);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        Log.i(TAG,"onNativeAdLoaded AdapterName: " + (nativeAd.getResponseInfo() != null && nativeAd.getResponseInfo().getMediationAdapterClassName() != null ?
                                nativeAd.getResponseInfo().getMediationAdapterClassName() : "null" ));
                        XlNativeAdFragment.instanceView(m_AC,nativeAd,_kADUnitID);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        Log.i(TAG,"NativeAd onAdClosed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        ResponseInfo responseInfo = adError.getResponseInfo();
                        if( responseInfo != null )
                            Log.i(TAG,"NativeAd onAdFailedToLoad responseInfo: " + responseInfo.toString());
                        Log.i(TAG,"NativeAd onAdFailedToLoad: " + adError.getMessage());
                        XlUtil.HideLoadingProgress(m_AC);
                        // Native progress is reported under the reward state key: error here, and
                        // start at impression.
                        onNotifyEvent(ADMOB_EVENT_REWARD_STATE,"error");
                    }

                    @Override
                    public void onAdOpened() {
                        Log.i(TAG,"NativeAd onAdOpened");
                    }

                    @Override
                    public void onAdLoaded() {
                        Log.i(TAG,"NativeAd onAdLoaded");
                    }

                    @Override
                    public void onAdClicked() {
                        Log.i(TAG,"NativeAd onAdClicked");
                    }

                    @Override
                    public void onAdImpression() {
                        Log.i(TAG,"NativeAd onAdImpression");
                        // The indicator is hidden at impression rather than at load, so it stays
                        // up until the ad is actually shown.
                        XlUtil.HideLoadingProgress(m_AC);
                        onNotifyEvent(ADMOB_EVENT_REWARD_STATE,"start");
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .setVideoOptions(new VideoOptions.Builder()
                                        .setStartMuted(false)
                                        .setCustomControlsRequested(true)
                                        .build())
                        .build())
                .build().loadAd(new AdRequest.Builder().build());
    }

    ////////////////////////////////////////////////////////////////////

    public static void onResume() {
        // Each lifecycle hook returns early before Init and otherwise affects only the banner
        // view.
        if( m_AC == null )
            return;
        if( m_BannerAdView != null )
            m_BannerAdView.resume();
    }
    public static void onPause() {
        if( m_AC == null )
            return;
        if( m_BannerAdView != null )
            m_BannerAdView.pause();
    }
    public static void onDestroy() {
        if( m_AC == null )
            return;
        Log.i(TAG,"onDestroy");
        // Nulling the field after destroy lets a later showBannerAd create a fresh view instead of
        // reusing a destroyed one.
        if( m_BannerAdView != null ) {
            m_BannerAdView.destroy();
            m_BannerAdView = null;
        }
    }

    /**
     * Creates a 10-character id lazily through XlUtil.GetRandomString. For example, the call log
     * in showRewardedVideoAd and the finish log after the reward both get the same id until
     * clearAdSessionID empties it.
     */
    public static String getAdSessionID(){
        if( m_AdSessionID.isEmpty() )
            m_AdSessionID = XlUtil.GetRandomString(10);
        return m_AdSessionID;
    }
    public static void clearAdSessionID(){
        // Empty marks no session, and the next getAdSessionID call starts a new one. Clearing
        // twice, as a reward followed by a dismissal does, has no further effect.
        m_AdSessionID = "";
    }
}

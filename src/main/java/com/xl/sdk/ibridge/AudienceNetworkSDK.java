/*
 * Wraps the Audience Network ads library behind static methods, so the rest of the program can
 * show interstitial, rewarded video, banner and native ads on one Activity. Init must run first.
 * It stores the Activity that every later ad object, loading dialog and view attach uses, and it
 * starts the library only when it is not yet initialized. Interstitial and rewarded ads follow one
 * pattern: one cached ad per unit ID, a pending-show flag set when a show request finds no ready
 * ad, and listeners that show the ad on load, reload it on close and forward state changes to the
 * registered event receiver. Banner and native ads are added straight into the Activity's content
 * view.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.ads.internal.api.BuildConfigApi;
import com.xl.sdk.XlUtil;

import java.util.ArrayList;
import java.util.List;

public class AudienceNetworkSDK {
    private static final String TAG = "FBAudienceNetwork";
    /**
     * Activity given to Init. It is null until Init runs, and every show method passes it to ad
     * constructors, the loading dialog and view calls.
     */
    private static Activity m_MainAC;

    private static InterstitialAd m_InterstitialAd;
    private static RewardedVideoAd m_RewardedAd;
    private static AdView m_BannerAd;
    private static NativeAd m_NativeAd;

    private static NativeAdLayout m_nativeAdLayout;
    private static ViewGroup m_RootView;
    private static ImageButton m_closebtn;

    /**
     * Optional receiver for the XLSDK_* events; while it is null, events are dropped.
     */
    private static IAudienceNetworkEvent m_AudienceNetworkEvent = null;

    /**
     * Set when a show request arrives before the ad is ready, so that onAdLoaded shows it. It is
     * cleared again when the ad is closed.
     */
    private static boolean m_bInterstitialShow = false;
    private static boolean m_bRewardedAdShow = false;
    /**
     * Unit IDs the cached interstitial and rewarded ads were built for. Passing a different ID to
     * a show method discards the cached ad and builds a new one.
     */
    private static String m_kPreInterADUnitID = "";
    private static String m_kPreRewardADUnitID = "";

    /**
     * Receives ad state changes. The name is one of the FBAD_EVENT_* strings, and args carry
     * "start", "close" or "error", or the unit ID for a reward.
     */
    public interface IAudienceNetworkEvent {
        void onEvent(String name, String... args);
    }

    static final String FBAD_EVENT_INTER_STATE = "XLSDK_INTER_AD_STATE";
    static final String FBAD_EVENT_REWARD_GET = "XLSDK_REWARD_AD_GET";
    static final String FBAD_EVENT_REWARD_STATE = "XLSDK_REWARD_AD_STATE";

    private static void onNotifyEvent(String name, String... args)
    {
        if (m_AudienceNetworkEvent != null )
        {
            m_AudienceNetworkEvent.onEvent(name, args);
        }
    }

    /**
     * Registers the event receiver before initializing, so callbacks from ads created afterwards
     * reach it.
     */
    public static void Init(Activity instance, IAudienceNetworkEvent _AudienceNetworkEvent)
    {
        m_AudienceNetworkEvent = _AudienceNetworkEvent;
        Init(instance);
    }

    public static void Init(Activity instance) {
        Log.i(TAG, "com.facebook.ads AudienceNetworkAds Init");

        m_MainAC = instance;
        // Skips library startup when it is already running, so calling Init again only replaces
        // the stored Activity.
        if( !AudienceNetworkAds.isInitialized(m_MainAC) )
        {
            AudienceNetworkAds
                    .buildInitSettings(m_MainAC)
                    .withInitListener(new AudienceNetworkAds.InitListener() {
                        @Override
                        public void onInitialized(final AudienceNetworkAds.InitResult result) {

                            // The init result message and the library version are logged from a
                            // separate new thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(TAG, String.format("%s Version: %s", result.getMessage(), BuildConfigApi.getVersionName(m_MainAC)));
                                }
                            }).start();
                        }
                    })
                    .initialize();
        }
    }

    /**
     * Shows an interstitial for the unit ID, creating and loading it first when needed. Trace: the
     * first call with ID A builds the ad and starts a load. The ad is not loaded yet, so the else
     * branch sets the pending flag and shows the loading dialog; onAdLoaded later hides the dialog
     * and shows the ad. A second call with A after dismissal finds the reloaded ad ready and shows
     * it at once.
     */
    public static void showInterstitialAd(final String kADUnitID) {
        // kADUnitID must not be null, since equals is called on it.
        if( kADUnitID.equals(m_kPreInterADUnitID) == false )
        {
            m_InterstitialAd = null;
        }

        if (m_InterstitialAd == null )
        {
            final InterstitialAdListener listener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                    Log.d(TAG, "Interstitial ad onInterstitialDisplayed");
                    // Maps the display callback to the "start" state for the event receiver.
                    onNotifyEvent(FBAD_EVENT_INTER_STATE,"start");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Log.d(TAG, "Interstitial ad onInterstitialDismissed");

                    // Clears the pending flag before reloading, so the preloaded ad stays cached
                    // for the next call instead of showing on its own.
                    m_bInterstitialShow = false;
                    m_InterstitialAd.loadAd();
                    onNotifyEvent(FBAD_EVENT_INTER_STATE,"close");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                    // Hides the loading dialog a pending show request may have opened, because a
                    // failed load will never reach the show path.
                    XlUtil.HideLoadingProgress(m_MainAC);

                    onNotifyEvent(FBAD_EVENT_INTER_STATE,"error");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed!
                    Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                    // Show the ad
                    if( m_bInterstitialShow ) {
                        // Only a pending show request displays the ad here. The reload after
                        // dismissal arrives with the flag false and just keeps the ad cached.
                        XlUtil.HideLoadingProgress(m_MainAC);
                        m_InterstitialAd.show();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d(TAG, "Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d(TAG, "Interstitial ad impression logged!");
                }
            };
            // Create the interstitial unit with a placement ID.
            m_InterstitialAd = new InterstitialAd(m_MainAC, kADUnitID);
            // Recorded so that the next call with the same ID reuses this ad and its listener.
            m_kPreInterADUnitID = kADUnitID;

            // Create the AdRequestConfigBuilder instance
            final InterstitialAd.InterstitialAdLoadConfigBuilder builder = m_InterstitialAd.buildLoadAdConfig().withAdListener(listener);

            m_InterstitialAd.loadAd(builder.build());
        }

        // A loaded ad can still be invalidated by the library, so both checks must pass before the
        // cached one is shown.
        if( m_InterstitialAd != null && m_InterstitialAd.isAdLoaded() && m_InterstitialAd.isAdInvalidated() == false )
        {
            m_InterstitialAd.show();
        }
        else
        {
            // Not ready yet: show loading and display the ad once it is loaded
            m_bInterstitialShow = true;
            // The dialog stays up until onAdLoaded or onError hides it.
            XlUtil.ShowLoadingProgress(m_MainAC,"loading");
            m_InterstitialAd.loadAd();
        }
    }

    /**
     * Follows the same flow as showInterstitialAd, with its own cached ad, unit ID and pending
     * flag. A completed video also reports the reward with the unit ID.
     */
    public static void showRewardedAd(final String kADUnitID) {
        if( kADUnitID.equals(m_kPreRewardADUnitID) == false )
        {
            m_RewardedAd = null;
        }
        if (m_RewardedAd == null) {
            final RewardedVideoAdListener listener = new RewardedVideoAdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    // Rewarded video ad failed to load
                    Log.e(TAG, "Rewarded video ad failed to load: " + error.getErrorMessage());
                    XlUtil.HideLoadingProgress(m_MainAC);

                    onNotifyEvent(FBAD_EVENT_REWARD_STATE,"error");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Rewarded video ad is loaded and ready to be displayed
                    Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");


                    if( m_bRewardedAdShow ) {
                        XlUtil.HideLoadingProgress(m_MainAC);
                        m_RewardedAd.show();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Rewarded video ad clicked
                    Log.d(TAG, "Rewarded video ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Rewarded Video ad impression - the event will fire when the
                    // video starts playing
                    Log.d(TAG, "Rewarded video ad impression logged!");
                    // Unlike the interstitial, the "start" state is tied to the impression
                    // callback here.
                    onNotifyEvent(FBAD_EVENT_REWARD_STATE,"start");
                }

                @Override
                public void onRewardedVideoCompleted() {
                    // Rewarded Video View Complete - the video has been played to the end.
                    Log.d(TAG, "Rewarded video completed!");

                    // Sends the unit ID of the current rewarded ad, so the receiver can tell which
                    // placement granted the reward.
                    onNotifyEvent(FBAD_EVENT_REWARD_GET,m_kPreRewardADUnitID);
                }

                @Override
                public void onRewardedVideoClosed() {
                    // The Rewarded Video ad was closed
                    Log.d(TAG, "Rewarded video ad closed!");

                    // As with interstitials, the flag is cleared before the reload, so the next ad
                    // waits for the next show call.
                    m_bRewardedAdShow = false;
                    m_RewardedAd.loadAd();
                    onNotifyEvent(FBAD_EVENT_REWARD_STATE,"close");
                }
            };

            // Create the rewarded video unit with a placement ID.
            m_RewardedAd = new RewardedVideoAd(m_MainAC, kADUnitID);
            // A later call with this same ID skips building and goes straight to the ready check
            // below.
            m_kPreRewardADUnitID = kADUnitID;

            // Create the rewarded video load config using the config builder
            final RewardedVideoAd.RewardedVideoAdLoadConfigBuilder builder = m_RewardedAd.buildLoadAdConfig().withAdListener(listener);

            m_RewardedAd.loadAd(builder.build());
        }

        // Shows the cached ad only if it is loaded and not invalidated; otherwise it falls back to
        // the pending-show path.
        if( m_RewardedAd != null && m_RewardedAd.isAdLoaded() && m_RewardedAd.isAdInvalidated() == false )
        {
            m_RewardedAd.show();
        }
        else
        {
            // Not ready yet: show loading and display the ad once it is loaded
            m_bRewardedAdShow = true;
            // The dialog is closed by onAdLoaded or onError in the listener above.
            XlUtil.ShowLoadingProgress(m_MainAC,"loading");
            m_RewardedAd.loadAd();
        }
    }

    /**
     * Creates, loads and attaches a 50-high banner once. While a banner exists, later calls with a
     * non-empty ID do nothing, even if the ID differs. An empty ID removes and destroys the banner
     * and clears the field, so a following call builds a new one.
     */
    public static void showBannerAd(final String kADUnitID) {
        if (m_BannerAd == null) {
            final NativeAdListener listener = new NativeAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // banner Ad is loaded and ready to be displayed!
                    Log.d(TAG, "BannerAd onAdLoaded!");
                    // The banner is attached only after a successful load, so a failed load leaves
                    // nothing on screen.
                    attachBannerAd(true);
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Media download callback
                    Log.d(TAG, "BannerAd onMediaDownloaded!");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d(TAG, "BannerAd onAdClicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d(TAG, "BannerAd onLoggingImpression!");
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    // Ad error callback
                    Log.d(TAG, "BannerAd onError: " + error.getErrorMessage());
                }
            };

            m_BannerAd = new AdView(m_MainAC, kADUnitID, AdSize.BANNER_HEIGHT_50);

            // Create the banner load config using the config builder
            final AdView.AdViewLoadConfigBuilder builder = m_BannerAd.buildLoadAdConfig().withAdListener(listener);

            // Load the banner from the server
            m_BannerAd.loadAd(builder.build());
        }

        if( kADUnitID.isEmpty() )
        {
            // 销毁
            attachBannerAd(false);
        }
    }

    /**
     * With bind true, moves the banner to the bottom centre of the Activity content. With false,
     * detaches and destroys it and clears the field.
     */
    private static void attachBannerAd(boolean bind)
    {
        if( bind ) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

            // Detaching from any previous parent first avoids the IllegalStateException Android
            // throws when a view that already has a parent is added again.
            ViewGroup rootView = (ViewGroup) m_BannerAd.getParent();
            if (rootView != null) {
                rootView.removeView(m_BannerAd);
            }

            m_MainAC.addContentView(m_BannerAd, layoutParams);
        }
        else
        {
            // The null check makes the destroy path do nothing when no banner exists.
            if( m_BannerAd != null ) {
                ViewGroup rootView = (ViewGroup) m_BannerAd.getParent();
                if (rootView != null) {
                    rootView.removeView(m_BannerAd);
                }

                m_BannerAd.destroy();
                m_BannerAd = null;
            }
        }
    }

    /**
     * Each call throws away the previous native ad and starts loading a new one. The overlay
     * itself is built only later, in onAdLoaded.
     */
    public static void showNativeAd(String kNativeAdID)
    {
        // Use Facebook SDK to integrate the Native Ad
        if (m_NativeAd != null) {
            // Unregistering before destroy releases the views bound by registerViewForInteraction.
            m_NativeAd.unregisterView();
            m_NativeAd.destroy();
        }
        m_NativeAd = new NativeAd(m_MainAC, kNativeAdID);

        final NativeAdListener listener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.i(TAG, "FAN NativeAd onMediaDownloaded");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "FAN NativeAd onError: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Load callbacks from ads replaced by a later showNativeAd call are dropped, as
                // are ads the library has invalidated, so only the newest valid ad is inflated.
                Log.i(TAG, "FAN NativeAd onAdLoaded");

                // Only inflate the current ad
                if (m_NativeAd == null || m_NativeAd != ad) {
                    return;
                }
                // 跳过已失效的广告
                if (m_NativeAd.isAdInvalidated()) {
                    return;
                }

                inflateAd(m_NativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.i(TAG, "FAN NativeAd onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.i(TAG, "FAN NativeAd onLoggingImpression");
            }
        };

        // These are static library settings, applied before the load request is made.
        AdSettings.setVideoAutoplay(true);
        AdSettings.setVideoAutoplayOnMobile(true);

        // 拉取并缓存广告数据
        m_NativeAd.loadAd(
                m_NativeAd.buildLoadAdConfig()
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                        .withAdListener(listener)
                        .build());
    }

    /**
     * Builds the native ad overlay from the x_fannativead layout, fills it with the ad's text,
     * places it over the Activity content and binds the ad to it. The layout and every named id
     * are looked up by name at runtime, so they must exist in the app's resources.
     */
    private static void inflateAd(NativeAd nativeAd) {

        nativeAd.unregisterView();
        // A new layout is made on each inflate. The close button listener captures this exact
        // instance, so it still removes its own overlay after a newer ad replaces the field.
        m_nativeAdLayout = new NativeAdLayout(m_MainAC);
        LayoutInflater inflater = LayoutInflater.from(m_MainAC);
        // Inflated with attachToRoot false and then added explicitly, so adView is the
        // LinearLayout itself and not its parent.
        LinearLayout adView = (LinearLayout) inflater.inflate(XlUtil.GetResourseIdByName(m_MainAC,"layout", "x_fannativead"), m_nativeAdLayout, false);
        m_nativeAdLayout.addView(adView);

        // 在 adView 中添加一个 AdOptionsView。

        LinearLayout adChoicesContainer = adView.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id","ad_choices_container"));
        AdOptionsView adOptionsView = new AdOptionsView(m_MainAC, nativeAd, m_nativeAdLayout);
        // Clears any earlier options view from the container before adding the new one at index 0.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // 获取 NativeAd 的视图。
        MediaView nativeAdIcon = adView.findViewById(XlUtil.GetResourseIdByName(m_MainAC,"id", "native_ad_icon"));
        TextView nativeAdTitle = adView.findViewById(XlUtil.GetResourseIdByName(m_MainAC,"id", "native_ad_title"));
        MediaView nativeAdMedia = adView.findViewById(XlUtil.GetResourseIdByName(m_MainAC,"id", "native_ad_media"));
        TextView nativeAdSocialContext = adView.findViewById(XlUtil.GetResourseIdByName(m_MainAC,"id", "native_ad_social_context"));
        TextView nativeAdBody = adView.findViewById(XlUtil.GetResourseIdByName(m_MainAC,"id", "native_ad_body"));
        TextView sponsoredLabel = adView.findViewById(XlUtil.GetResourseIdByName(m_MainAC,"id", "native_ad_sponsored_label"));
        Button nativeAdCallToAction = adView.findViewById(XlUtil.GetResourseIdByName(m_MainAC,"id", "native_ad_call_to_action"));


        // 将数据添加到文本视图对象。

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // 标题和行动按钮可点击。
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button start clicks. The media and icon views are
        // passed separately to registerViewForInteraction.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // 广告已加载完毕且准备就绪。

        m_RootView = (ViewGroup)m_MainAC.findViewById(android.R.id.content);
        // Added to android.R.id.content, so the overlay is drawn above the app's existing content.
        m_RootView.addView(m_nativeAdLayout);

        // 带响应的按钮关闭广告

        m_closebtn = adView.findViewById(XlUtil.GetResourseIdByName(m_MainAC,"id", "ad_close"));
        XlUtil.setBtnTouchEffect(m_closebtn);

        final NativeAdLayout adLayout = m_nativeAdLayout;
        final ViewGroup adRootView = m_RootView;
        m_closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "NativeAd onClick closebtn");

                // 剥离节点
                adLayout.removeAllViews();
                // This only removes the overlay from the screen. The NativeAd object stays alive
                // until the next showNativeAd destroys it.
                adRootView.removeView(adLayout);
            }
        });

        // 在 native ad layout 中注册 Native Ad 的视图。
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);


    }

}

/*
 * Calls each ad entry of JXLSDKMgr, for AdMob (rewarded, interstitial, banner, native) and
 * Audience Network (rewarded, interstitial, banner). It then plays the person closing the shown ad
 * and compares, in order, the XLSDK_ events the game receives. Each test launches the app itself,
 * and the unqualified helpers come from the static import of Social. Rewarded kinds must post
 * start, then the reward with the unit id, then close. Load failures post error instead.
 */
package com.xl.social;

import android.app.Fragment;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.xl.TestApp;
import com.xl.sdk.R;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.xl.social.Social.*;
import static org.junit.Assert.*;

/** AdMob and Audience Network: the game's ad calls, the ad shown, a person closing it, the events. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void rewardedAdRewardsThePlayerWhenClosed() throws Exception {
        TestApp.launch();
        // Waiting for start means the ad is on screen, and by then the spinner must be gone.
        JXLSDKMgr.ShowRewardAd("ca-app-pub-1111/2001");
        TestApp.waitForEvent("XLSDK_REWARD_AD_STATE:start");
        assertFalse(spinnerShowing());
        // one rewarded ad at a time: a call while it shows is ignored
        JXLSDKMgr.ShowRewardAd("ca-app-pub-1111/2009");
        assertFalse(spinnerShowing());
        tapTagged("standin_ad_close");
        // The reward event sits between start and close and names only the first unit, so the
        // ignored second call added nothing.
        assertEquals("[XLSDK_REWARD_AD_STATE:start, XLSDK_REWARD_AD_GET:ca-app-pub-1111/2001, XLSDK_REWARD_AD_STATE:close]",
                events("XLSDK_"));
        // the ad call and the watched ad are logged under one ad session
        JSONObject call = waitLogged(110, "unitid", "ca-app-pub-1111/2001");
        // Both records are matched by unit id; status "1" marks the ad as watched, and equal uid
        // fields tie the 110 and 111 records together.
        JSONObject finish = waitLogged(111, "unitid", "ca-app-pub-1111/2001");
        assertEquals("1", finish.getString("status"));
        assertEquals(call.getString("uid"), finish.getString("uid"));

        // another unit: its own ad, not the one cached for the last unit
        TestApp.events.list.clear();
        JXLSDKMgr.ShowRewardAd("ca-app-pub-1111/2003");
        TestApp.waitForEvent("XLSDK_REWARD_AD_STATE:start");
        // The ad dialog must show the new unit's id, which an ad reused from unit 2001 would not.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ca-app-pub-1111/2003"));
        tapTagged("standin_ad_close");
        assertEquals("[XLSDK_REWARD_AD_STATE:start, XLSDK_REWARD_AD_GET:ca-app-pub-1111/2003, XLSDK_REWARD_AD_STATE:close]",
                events("XLSDK_"));
    }

    @Test
    public void interstitialAdReportsStartAndClose() throws Exception {
        TestApp.launch();
        JXLSDKMgr.ShowInterstitialAd("ca-app-pub-1111/3001");
        TestApp.waitForEvent("XLSDK_INTER_AD_STATE:start");
        tapTagged("standin_ad_close");
        assertEquals("[XLSDK_INTER_AD_STATE:start, XLSDK_INTER_AD_STATE:close]", events("XLSDK_"));
    }

    @Test
    public void bannerAdShowsAndAnEmptyIdRemovesIt() throws Exception {
        TestApp.launch();
        View window = TestApp.activity.getWindow().getDecorView();
        // An empty id before any banner must simply return; the later empty id removes the shown
        // banner.
        JXLSDKMgr.ShowBannerAd("");  // no banner yet: nothing to remove
        TestApp.idle();
        JXLSDKMgr.ShowBannerAd("ca-app-pub-1111/4001");
        TestApp.idle();
        assertNotNull(findText(window, "ca-app-pub-1111/4001"));
        JXLSDKMgr.ShowBannerAd("");
        TestApp.idle();
        assertNull(findText(window, "ca-app-pub-1111/4001"));
    }

    @Test
    public void nativeAdShowsItsPageAndRewardsWhenClosed() throws Exception {
        TestApp.launch();
        JXLSDKMgr.ShowNativeAd("ca-app-pub-1111/5001");
        TestApp.waitForEvent("XLSDK_REWARD_AD_STATE:start");
        assertNotNull(nativeAdPage());
        // The native page's headline and unit views are filled from the loaded ad.
        assertEquals("Ad 5001", ((TextView) TestApp.view(R.id.ad_headline)).getText().toString());
        assertEquals("ca-app-pub-1111/5001", ((TextView) TestApp.view(R.id.ad_unit)).getText().toString());
        assertFalse(spinnerShowing());
        // Closing with the page's own button removes the fragment and still posts the reward
        // before close.
        TestApp.click(R.id.ad_close);
        assertNull(nativeAdPage());
        assertEquals("[XLSDK_REWARD_AD_STATE:start, XLSDK_REWARD_AD_GET:ca-app-pub-1111/5001, XLSDK_REWARD_AD_STATE:close]",
                events("XLSDK_"));
    }

    /**
     * google_ads_native = "1", as a game's resources would set it (given here by the activity's
     * resources answering "1" for it): ShowRewardAd shows a native ad, and closing it still rewards.
     */
    @Test
    public void rewardedAdIsNativeWhenGoogleAdsNativeIsOne() throws Exception {
        TestApp.launch();
        final Resources res = TestApp.activity.getResources();
        // The string is looked up by name. It is "0" by default, so ShowRewardAd normally takes
        // the AdMob rewarded path.
        final int id = res.getIdentifier("google_ads_native", "string", TestApp.activity.getPackageName());
        assertEquals("0", res.getString(id));
        // These Resources answer "1" only for that id and pass every other id to the real
        // resources.
        Resources nativeOn = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public String getString(int resId) {
                return resId == id ? "1" : super.getString(resId);
            }
        };
        // The override goes into ContextThemeWrapper's mResources field, so the activity's
        // getResources returns it. The finally block puts the original back.
        ReflectionHelpers.setField(ContextThemeWrapper.class, TestApp.activity, "mResources", nativeOn);
        try {
            JXLSDKMgr.ShowRewardAd("ca-app-pub-1111/2002");
            TestApp.waitForEvent("XLSDK_REWARD_AD_STATE:start");
            // The native page showing the rewarded unit id shows that the native path was taken.
            assertEquals("ca-app-pub-1111/2002", ((TextView) TestApp.view(R.id.ad_unit)).getText().toString());
            TestApp.click(R.id.ad_close);
            assertEquals("[XLSDK_REWARD_AD_STATE:start, XLSDK_REWARD_AD_GET:ca-app-pub-1111/2002, XLSDK_REWARD_AD_STATE:close]",
                    events("XLSDK_"));
        } finally {
            ReflectionHelpers.setField(ContextThemeWrapper.class, TestApp.activity, "mResources", res);
        }
    }

    /** An ad that cannot load (no unit id) reports "error" and takes the spinner down, for each AdMob kind. */
    @Test
    public void adMobLoadFailuresReportErrors() throws Exception {
        TestApp.launch();
        // An empty unit id cannot load, so error comes without start.
        JXLSDKMgr.ShowRewardAd("");
        TestApp.waitForEvent("XLSDK_REWARD_AD_STATE:error");
        assertFalse(spinnerShowing());
        JXLSDKMgr.ShowInterstitialAd("");
        TestApp.waitForEvent("XLSDK_INTER_AD_STATE:error");
        assertFalse(spinnerShowing());
        // A failed native load posts the same XLSDK_REWARD_AD_STATE:error as rewarded and shows no
        // page, as the third expected event confirms.
        JXLSDKMgr.ShowNativeAd("");
        TestApp.idle();
        assertFalse(spinnerShowing());
        assertNull(nativeAdPage());
        assertEquals("[XLSDK_REWARD_AD_STATE:error, XLSDK_INTER_AD_STATE:error, XLSDK_REWARD_AD_STATE:error]", events("XLSDK_"));
    }

    @Test
    public void audienceNetworkRewardedAdRewardsThePlayer() throws Exception {
        TestApp.launch();
        JXLSDKMgr.ShowFBRewardAd("fb_placement_reward");
        // The wait is for the reward event, which comes after start; the expected list below still
        // puts start first.
        TestApp.waitForEvent("XLSDK_REWARD_AD_GET");
        assertFalse(spinnerShowing());
        // Audience Network ads are closed through the fb_ad_close tag, not the AdMob one.
        tapTagged("fb_ad_close");
        assertEquals("[XLSDK_REWARD_AD_STATE:start, XLSDK_REWARD_AD_GET:fb_placement_reward, XLSDK_REWARD_AD_STATE:close]",
                events("XLSDK_"));
    }

    @Test
    public void audienceNetworkInterstitialAndBanner() throws Exception {
        TestApp.launch();
        JXLSDKMgr.ShowFBInterstitialAd("fb_placement_inter");
        TestApp.waitForEvent("XLSDK_INTER_AD_STATE:start");
        assertFalse(spinnerShowing());
        tapTagged("fb_ad_close");
        assertEquals("[XLSDK_INTER_AD_STATE:start, XLSDK_INTER_AD_STATE:close]", events("XLSDK_"));

        View window = TestApp.activity.getWindow().getDecorView();
        JXLSDKMgr.ShowFBBannerAd("fb_placement_banner");
        TestApp.idle();
        // The Audience Network banner shows "Ad " followed by the placement id.
        assertNotNull(findText(window, "Ad fb_placement_banner"));
        // An empty placement removes the banner, as with AdMob.
        JXLSDKMgr.ShowFBBannerAd("");
        TestApp.idle();
        assertNull(findText(window, "Ad fb_placement_banner"));
    }

    @Test
    public void audienceNetworkLoadFailuresReportErrors() throws Exception {
        TestApp.launch();
        // Empty placement ids must report error and leave no spinner, for both Audience Network
        // kinds.
        JXLSDKMgr.ShowFBRewardAd("");
        TestApp.waitForEvent("XLSDK_REWARD_AD_STATE:error");
        assertFalse(spinnerShowing());
        JXLSDKMgr.ShowFBInterstitialAd("");
        TestApp.waitForEvent("XLSDK_INTER_AD_STATE:error");
        assertFalse(spinnerShowing());
    }

    private static Fragment nativeAdPage() {
        // The native page is a fragment under tag XlNativeAdFragment; null means it is not
        // showing.
        return TestApp.activity.getFragmentManager().findFragmentByTag("XlNativeAdFragment");
    }
}

package com.xl.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.xl.sdk.ibridge.AdMob;
import com.xl.sdk.ibridge.JXLSDKMgr;

/**
 * Full-screen native ad (layout x_nativead) placed in android.R.id.content over the game. Only one
 * ad is shown at a time, tracked in m_XlNativeAdFragment. ShowRewardAd shows a native ad instead of
 * a rewarded one when google_ads_native is 1, so closing the ad counts as a watched ad: AdMob reports
 * the reward, then the close, as for a rewarded ad.
 */
public class XlNativeAdFragment extends Fragment {

    static final String TAG = "XlNativeAdFragment";
    Activity            m_MainAC;
    NativeAdView        m_AdView;
    static NativeAd     m_NativeAd = null;
    static String       m_kAdUnitID = "";
    static XlNativeAdFragment m_XlNativeAdFragment = null;

    public static void instanceView(Activity activity, NativeAd nativeAd, String adUnitID)
    {
        Log.i(TAG, "instanceView " + adUnitID);
        if(m_XlNativeAdFragment == null)
        {
            m_NativeAd = nativeAd;
            m_kAdUnitID = adUnitID;

            FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
            m_XlNativeAdFragment = new XlNativeAdFragment();
            fragmentTransaction.replace(android.R.id.content, m_XlNativeAdFragment, TAG);
            // finish pops this entry, which brings back the fragment the ad replaced.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();

            JXLSDKMgr.setNowFragmentTAG(TAG);
        }
        else
        {
            // An ad is already on screen: the new one is dropped, and the spinner AdMob put up for
            // it is taken down since no impression will come for it.
            Log.i(TAG, "m_XlNativeAdFragment != null");
            nativeAd.destroy();
            XlUtil.HideLoadingProgress(activity);
        }
    }

    public void finish() {

        Log.i(TAG, "finish");

        if(m_MainAC == null || m_XlNativeAdFragment == null)
            return;

        if(m_AdView != null)
            m_AdView.destroy();

        // Only a shown ad is reported: reward first, then close, in the order a rewarded ad
        // reports them.
        if(m_NativeAd != null) {
            m_NativeAd.destroy();
            m_NativeAd = null;

            AdMob.onNotifyEvent(AdMob.ADMOB_EVENT_REWARD_GET, m_kAdUnitID);
            XlHttpLog.EventLog_Ads_Finish(m_kAdUnitID, AdMob.getAdSessionID(), "1");
            AdMob.clearAdSessionID();
            AdMob.onNotifyEvent(AdMob.ADMOB_EVENT_REWARD_STATE, "close");
        }

        FragmentManager manager = m_MainAC.getFragmentManager();
        if(manager.findFragmentByTag(TAG) != null)
            manager.popBackStack();

        m_XlNativeAdFragment = null;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(XlUtil.setLanguage(context,XlUtil.loadLanguage(context)));
        m_MainAC = (Activity)context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(m_XlNativeAdFragment == this)
            m_XlNativeAdFragment = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.i(TAG, "onCreateView");

        m_XlNativeAdFragment = this;

        int iLayoutID = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_nativead");
        View view = inflater.inflate(iLayoutID, container, false);

        // The ad's views must sit in a NativeAdView; a layout with another root is wrapped in one.
        if(view instanceof NativeAdView) {
            m_AdView = (NativeAdView)view;
        } else {
            m_AdView = new NativeAdView(m_MainAC);
            m_AdView.addView(view);
        }
        m_AdView.setClickable(true);
        return m_AdView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without an ad (the fragment recreated by the system) there is nothing to show, and
        // finish reports nothing.
        if(m_NativeAd == null) {
            finish();
            return;
        }
        bindAd(m_NativeAd);

        View btn_close = findView("ad_close");
        if(btn_close != null) {
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // ad_info shows or hides the panel ad_show_info, which names the ad unit (ad_unit).
        final View infoPanel = findView("ad_show_info");
        View btn_info = findView("ad_info");
        if(btn_info != null && infoPanel != null) {
            infoPanel.setVisibility(View.GONE);
            btn_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoPanel.setVisibility(infoPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
        }
        View unit = findView("ad_unit");
        if(unit instanceof TextView)
            ((TextView)unit).setText(m_kAdUnitID);

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // BACK closes the ad like its close button, once per press (on ACTION_UP).
                if( keyCode == KeyEvent.KEYCODE_BACK ) {

                    if(event.getAction() == android.view.KeyEvent.ACTION_UP) {

                        finish();

                    }

                    return true;
                }

                return false;
            }
        });

        Log.i(TAG, "onViewCreated");
    }

    /**
     * Puts the ad's assets in their views and hands the ad to the NativeAdView, which then reports
     * the impression to AdMob. A view whose asset is missing is hidden.
     */
    void bindAd(NativeAd ad)
    {
        View headline = findView("ad_headline");
        if(headline instanceof TextView) {
            setText((TextView)headline, ad.getHeadline());
            m_AdView.setHeadlineView(headline);
        }

        View body = findView("ad_body");
        if(body instanceof TextView) {
            setText((TextView)body, ad.getBody());
            m_AdView.setBodyView(body);
        }

        View callToAction = findView("ad_call_to_action");
        if(callToAction instanceof TextView) {
            setText((TextView)callToAction, ad.getCallToAction());
            m_AdView.setCallToActionView(callToAction);
        }

        View advertiser = findView("ad_advertiser");
        if(advertiser instanceof TextView) {
            setText((TextView)advertiser, ad.getAdvertiser());
            m_AdView.setAdvertiserView(advertiser);
        }

        View icon = findView("ad_app_icon");
        if(icon instanceof ImageView) {
            if(ad.getIcon() != null) {
                ((ImageView)icon).setImageDrawable(ad.getIcon().getDrawable());
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
            m_AdView.setIconView(icon);
        }

        View stars = findView("ad_stars");
        if(stars instanceof RatingBar) {
            if(ad.getStarRating() != null) {
                ((RatingBar)stars).setRating(ad.getStarRating().floatValue());
                stars.setVisibility(View.VISIBLE);
            } else {
                stars.setVisibility(View.GONE);
            }
            m_AdView.setStarRatingView(stars);
        }

        View media = findView("ad_media");
        if(media instanceof MediaView)
            m_AdView.setMediaView((MediaView)media);

        m_AdView.setNativeAd(ad);
    }

    void setText(TextView view, String text)
    {
        if(text == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    View findView(String name)
    {
        int id = XlUtil.GetResourseIdByName(m_MainAC, "id", name);
        if(id == 0)
            return null;
        return m_AdView.findViewById(id);
    }
}

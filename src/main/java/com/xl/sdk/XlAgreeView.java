/*
 * Shows a consent overlay with two agreement checkboxes, a select-all checkbox and an OK button,
 * and reports acceptance to a listener. Init must run first to supply the activity, the container
 * and the listener. showAgreeView applies the saved language, then inflates and wires the view on
 * the UI thread. The select-all box sets both agreement boxes. Clearing either agreement box
 * clears select-all, and OK is enabled at full opacity only while both are checked. OK turns push
 * notifications on or off from the term box, removes the overlay and sends
 * AGREEVIEW_EVENT_CLICK_OK. Two link buttons open pages through JXLSDKMgr.
 */
package com.xl.sdk;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.xl.sdk.ibridge.Firebase;
import com.xl.sdk.ibridge.JXLSDKMgr;

public class XlAgreeView {
    final String TAG = "XlAgreeView";
    Activity m_MainAC = null;
    ViewGroup m_RootView = null;
    /**
     * Non-null while the overlay is attached, and it stops showAgreeView from building a second
     * one.
     */
    View m_AgreeView = null;
    LinearLayout m_FlaotBallLinearLayout = null;
    ImageButton m_FloatBtn = null;
    /**
     * These are kept as fields because each checkbox listener reads and changes the others and the
     * OK button.
     */
    CheckBox m_kAllCheckBox = null;
    CheckBox m_kTermCheckBox = null;
    CheckBox m_kRegulaCheckBox = null;
    Button m_kOKBtn = null;
    /**
     * This opacity marks the OK button as disabled, and it goes back to 1 when enabled.
     */
    float OKBTN_ALPHA = 0.5f;

    /**
     * Sent with no params.
     */
    public static final int AGREEVIEW_EVENT_CLICK_OK = 1;

    public interface OnEventListener {
        void onEventCall(int eventId, String... params);
    }
    OnEventListener m_OnEventListener = null;

    /**
     * Does nothing when Init was given a null listener.
     */
    void notifyOnEventListener(int eventId, String... params) {
        if(m_OnEventListener != null) {
            m_OnEventListener.onEventCall(eventId, params);
        }
    }

    /**
     * 单例模式，在内部类初始化单例，确保线程安全
     */
    private XlAgreeView() {
    }
    private static class Holder {
        static final XlAgreeView INSTANCE = new XlAgreeView();
    }
    /**
     * @function 获取单例
     */
    public static XlAgreeView getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * When rootView is null the activity's content frame is used, so ac must be non-null in that
     * case.
     */
    public void Init(Activity ac, ViewGroup rootView, OnEventListener listener) {
        m_MainAC = ac;
        m_RootView = rootView;
        if(m_RootView == null) {
            m_RootView = m_MainAC.findViewById(android.R.id.content);
        }
        m_OnEventListener = listener;
    }


    /**
     * It is a no-op before Init or while the overlay is already shown.
     */
    public  void showAgreeView() {
        if(m_MainAC == null) {
            return;
        }

        if(m_AgreeView != null) {
            return;
        }

        Log.d(TAG, "initAgreeView");

        Activity activity = m_MainAC;
        // The stored language is loaded and applied on the caller's thread before the inflation
        // and string lookups are posted.
        String language = XlUtil.loadLanguage(activity);
        XlUtil.setLanguage(activity, language);

        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This repeats the check on the UI thread, because two calls may both pass the
                // first one before either runnable runs.
                if(m_AgreeView != null) {
                    return;
                }

                XlUtil.DisableFontScale(m_MainAC);

                // This overload takes the package name explicitly, unlike the three-argument form
                // used in XlAgeView.
                int nLayoutId = XlUtil.GetResourseIdByName(m_MainAC,
                        m_MainAC.getPackageName(), "layout", "x_agreeview");
                LayoutInflater layoutInflater = m_MainAC.getLayoutInflater();
                m_AgreeView = layoutInflater.inflate(nLayoutId, null);

                m_RootView.addView(m_AgreeView);
                m_AgreeView.setVisibility(View.VISIBLE);

                // Its listener refers to the term box, the regulation box and OK, which are
                // assigned later in this same runnable. That works only because no click can be
                // handled until the runnable finishes.
                m_kAllCheckBox = (CheckBox)m_MainAC.findViewById(m_MainAC.getResources().getIdentifier("xl_av_allcheck", "id", m_MainAC.getPackageName()));
                m_kAllCheckBox.setText(XlUtil.GetResourseIdByName(m_MainAC,
                        m_MainAC.getPackageName(), "string", "x_agreeview_all_tip"));
                // An empty value keeps the layout's colours. If parseColor throws, the first call
                // fails before anything is set, so neither the text colour nor the tint changes.
                // For example, "#3366FF" would set both.
                String sCustomColorText = XlUtil.GetStringResourceByName(m_MainAC,
                        "xl_av_allcheck_color");
                if(!sCustomColorText.isEmpty()) {
                    try {
                        m_kAllCheckBox.setTextColor(Color.parseColor(sCustomColorText));
                        m_kAllCheckBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor(sCustomColorText)));
                    } catch (Exception e) {

                    }

                }
                // Calling setChecked in code does not fire OnClickListener, so these updates do
                // not trigger the other boxes' click handlers.
                m_kAllCheckBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final boolean checked = m_kAllCheckBox.isChecked();
                        if(checked){
                            m_kTermCheckBox.setChecked(true);
                            m_kRegulaCheckBox.setChecked(true);
                            m_kOKBtn.setEnabled(true);
                            m_kOKBtn.setAlpha(1);
                        }else {
                            m_kTermCheckBox.setChecked(false);
                            m_kRegulaCheckBox.setChecked(false);
                            m_kOKBtn.setEnabled(false);
                            m_kOKBtn.setAlpha(OKBTN_ALPHA);
                        }
                    }
                });
                XlUtil.setBtnTouchEffect(m_kAllCheckBox);

                m_kTermCheckBox = (CheckBox)m_MainAC.findViewById(m_MainAC.getResources().getIdentifier("xl_av_term", "id", m_MainAC.getPackageName()));
                m_kTermCheckBox.setText(XlUtil.GetResourseIdByName(m_MainAC,
                        m_MainAC.getPackageName(), "string", "x_agreeview_term_tip"));
                // The term and regulation boxes share one colour key, separate from the select-all
                // colour.
                sCustomColorText = XlUtil.GetStringResourceByName(m_MainAC,
                        "xl_av_check_color");
                if(!sCustomColorText.isEmpty()) {
                    try {
                        m_kTermCheckBox.setTextColor(Color.parseColor(sCustomColorText));
                        m_kTermCheckBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor(sCustomColorText)));
                    } catch (Exception e) {

                    }
                }
                // Checking both boxes one by one enables OK but leaves select-all unchecked. For
                // example, term on and regulation off disables OK and clears select-all. Then
                // checking regulation enables OK while select-all stays off.
                m_kTermCheckBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final boolean checked = m_kTermCheckBox.isChecked();
                        if(checked && m_kRegulaCheckBox.isChecked()) {
                            m_kOKBtn.setEnabled(true);
                            m_kOKBtn.setAlpha(1);
                        }else {
                            m_kOKBtn.setEnabled(false);
                            m_kOKBtn.setAlpha(OKBTN_ALPHA);
                            m_kAllCheckBox.setChecked(false);
                        }
                    }
                });
                XlUtil.setBtnTouchEffect(m_kTermCheckBox);;

                m_kRegulaCheckBox = (CheckBox)m_MainAC.findViewById(m_MainAC.getResources().getIdentifier("xl_av_regulation", "id", m_MainAC.getPackageName()));
                m_kRegulaCheckBox.setText(XlUtil.GetResourseIdByName(m_MainAC,
                        m_MainAC.getPackageName(), "string", "x_agreeview_regula_tip"));
                sCustomColorText = XlUtil.GetStringResourceByName(m_MainAC,
                        "xl_av_check_color");
                if(!sCustomColorText.isEmpty()) {
                    try {
                        m_kRegulaCheckBox.setTextColor(Color.parseColor(sCustomColorText));
                        m_kRegulaCheckBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor(sCustomColorText)));
                    } catch (Exception e) {

                    }
                }
                // This mirrors the term listener with the roles swapped, so the enable rule is
                // always "both checked".
                m_kRegulaCheckBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final boolean checked = m_kRegulaCheckBox.isChecked();
                        if(m_kTermCheckBox.isChecked() && checked) {
                            m_kOKBtn.setEnabled(true);
                            m_kOKBtn.setAlpha(1);
                        }else {
                            m_kOKBtn.setEnabled(false);
                            m_kOKBtn.setAlpha(OKBTN_ALPHA);
                            m_kAllCheckBox.setChecked(false);
                        }
                    }
                });
                XlUtil.setBtnTouchEffect(m_kRegulaCheckBox);

                Button btn = null;
                int nId = 0;

                // The term link opens the "license" page and the regulation link opens the
                // "agreement" page.
                nId = m_MainAC.getResources().getIdentifier("xl_av_term_show", "id", m_MainAC.getPackageName());
                btn = (Button)m_MainAC.findViewById(nId);
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        JXLSDKMgr.OpenWebView(JXLSDKMgr.getMobileRedirUrl("license"));
                    }
                });
                XlUtil.setBtnTouchEffect(btn);

                nId = m_MainAC.getResources().getIdentifier("xl_av_regula_show", "id", m_MainAC.getPackageName());
                btn = (Button)m_MainAC.findViewById(nId);
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        JXLSDKMgr.OpenWebView(JXLSDKMgr.getMobileRedirUrl("agreement"));
                    }
                });
                XlUtil.setBtnTouchEffect(btn);

                nId = m_MainAC.getResources().getIdentifier("xl_av_ok", "id", m_MainAC.getPackageName());
                m_kOKBtn = (Button)m_MainAC.findViewById(nId);
                m_kOKBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Push notifications follow the terms checkbox
                        if(m_kTermCheckBox.isChecked()){
                            Firebase.EnablePush();
                        }else{
                            Firebase.DisablePush();
                        }
                        // Clicks run on the UI thread, so hideAgreeView removes the overlay
                        // immediately, before the listener is notified.
                        hideAgreeView();
                        notifyOnEventListener(AGREEVIEW_EVENT_CLICK_OK);
                    }
                });
                XlUtil.setBtnTouchEffect(m_kOKBtn);

                // This syncs the start state with the select-all box as the layout inflates it. If
                // it starts checked, both boxes are checked and OK is enabled. Otherwise both are
                // cleared and OK is dimmed to OKBTN_ALPHA.
                if(m_kAllCheckBox.isChecked()){
                    m_kTermCheckBox.setChecked(true);
                    m_kRegulaCheckBox.setChecked(true);
                    m_kOKBtn.setEnabled(true);
                    m_kOKBtn.setAlpha(1);
                }else {
                    m_kTermCheckBox.setChecked(false);
                    m_kRegulaCheckBox.setChecked(false);
                    m_kOKBtn.setEnabled(false);
                    m_kOKBtn.setAlpha(OKBTN_ALPHA);
                }
            }
        });
    }

    /**
     * Only the activity is checked here, and the removal is posted to the UI thread. Setting
     * m_AgreeView to null lets a later showAgreeView rebuild the overlay.
     */
    public void hideAgreeView () {
        if(m_MainAC == null) {
            return;
        }

        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_RootView.removeView(m_AgreeView);
                m_AgreeView = null;
            }
        });
    }
}

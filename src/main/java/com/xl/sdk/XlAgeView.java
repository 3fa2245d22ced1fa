/*
 * Shows an age-tier selection overlay before a payment and reports the chosen tier to a listener,
 * through one lazily created shared instance. Init must run first: it stores the activity, the
 * container to draw into and the listener. When showAgeView gets ageCheck "1", it inflates the
 * overlay on the UI thread, and each of the three tier buttons sends AGEVIEW_EVENT_PAY_PREPARE
 * with tier "1", "2" or "3" between the product id and the level. Any other ageCheck skips the
 * overlay and sends the same event at once with an empty tier. m_AgeView is non-null only while
 * the overlay is attached, and hideAgeView clears it so the overlay can be shown again.
 */
package com.xl.sdk;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class XlAgeView {
    final String TAG = "XlAgeView";
    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that reads a
     * non-null value sees a fully constructed object.
     */
    private static volatile XlAgeView m_Inst = null;
    Activity m_MainAC = null;
    ViewGroup m_RootView = null;
    /**
     * Non-null from inflation until hideAgeView's runnable removes it, and it serves as the
     * "already showing" guard.
     */
    View m_AgeView = null;

    /**
     * Params always arrive in the order payChannel, productId, tier, Level, Payload.
     */
    public static final int AGEVIEW_EVENT_PAY_PREPARE = 1;

    public interface OnEventListener {
        void onEventCall(int eventId, String... params);
    }
    OnEventListener m_OnEventListener = null;

    /**
     * Does nothing when Init was given a null listener. Button clicks deliver it on the UI thread,
     * and the skip-overlay path delivers it on the caller's thread.
     */
    void notifyOnEventListener(int eventId, String... params) {
        if(m_OnEventListener != null) {
            m_OnEventListener.onEventCall(eventId, params);
        }
    }

    /**
     * The outer check avoids locking once the instance exists, and the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static XlAgeView getInstance() {
        if(m_Inst == null) {
            synchronized (XlAgeView.class) {
                if(m_Inst == null) {
                    m_Inst = new XlAgeView();
                }
            }
        }
        return m_Inst;
    }

    /**
     * When rootView is null the activity's content frame is used, so ac must be non-null in that
     * case. Calling it again replaces all three references.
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
     * ageCheck must be non-null because contentEquals is called on it. For example, ageCheck "0"
     * shows nothing and notifies with tier "".
     */
    public void showAgeView(String ageCheck, String _payChannel, String _productId, String _Level, String _Payload) {
        if(m_MainAC == null) {
            return;
        }

        // These final copies are what the click listeners below capture, so each click reports the
        // values from this call.
        final String payChannel = _payChannel;
        final String productId = _productId;
        final String Level = _Level;
        final String Payload = _Payload;

        // A quick check on the caller's thread, which is repeated inside the runnable.
        if(m_AgeView != null) {
            return;
        }

        Log.d(TAG, "initAgeView");

        if(ageCheck.contentEquals("1")) {
            m_MainAC.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Two calls can both pass the earlier check before either runnable runs, so
                    // this second check on the UI thread is what prevents a duplicate overlay.
                    if(m_AgeView != null) {
                        return;
                    }

                    XlUtil.DisableFontScale(m_MainAC);

                    int nLayoutId = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_ageview");
                    LayoutInflater layoutInflater = m_MainAC.getLayoutInflater();
                    // It is inflated without a parent and then appended to the root, so it is
                    // drawn above the root's existing children.
                    m_AgeView = layoutInflater.inflate(nLayoutId, null);
                    m_RootView.addView(m_AgeView);
                    m_AgeView.setVisibility(View.VISIBLE);

                    TextView tx = null;
                    // IDs are resolved by name at run time and searched in the whole activity
                    // after the view is attached, so the layout must define each of these names.
                    tx = (TextView)m_MainAC.findViewById(m_MainAC.getResources().getIdentifier("xl_ac_agecheck", "id", m_MainAC.getPackageName()));
                    // setText(int) treats the value as a string resource id.
                    tx.setText(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ageview_agecheck"));

                    tx = (TextView)m_MainAC.findViewById(m_MainAC.getResources().getIdentifier("xl_ac_agecheck_msg", "id", m_MainAC.getPackageName()));
                    tx.setText(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ageview_agecheck_msg"));

                    tx = (TextView)m_MainAC.findViewById(m_MainAC.getResources().getIdentifier("xl_ac_agelv1_msg", "id", m_MainAC.getPackageName()));
                    tx.setText(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ageview_agelv1_msg"));

                    tx = (TextView)m_MainAC.findViewById(m_MainAC.getResources().getIdentifier("xl_ac_agelv2_msg", "id", m_MainAC.getPackageName()));
                    tx.setText(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ageview_agelv2_msg"));

                    tx = (TextView)m_MainAC.findViewById(m_MainAC.getResources().getIdentifier("xl_ac_agelv3_msg", "id", m_MainAC.getPackageName()));
                    tx.setText(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ageview_agelv3_msg"));

                    Button btn = null;
                    int nId = 0;

                    // The three tier buttons are wired alike, and only the tier string each passes
                    // differs.
                    nId = m_MainAC.getResources().getIdentifier("xl_ac_agelv1_btn", "id", m_MainAC.getPackageName());
                    btn = (Button)m_MainAC.findViewById(nId);
                    btn.setText(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ageview_agelv1_btn_tip"));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notifyOnEventListener(AGEVIEW_EVENT_PAY_PREPARE,
                                    payChannel,
                                    productId,
                                    "1",
                                    Level,
                                    Payload);
                        }
                    });
                    XlUtil.setBtnTouchEffect(btn);
                    // The reference is kept because btn is reassigned for the next tier.
                    Button btnLv1 = btn;

                    nId = m_MainAC.getResources().getIdentifier("xl_ac_agelv2_btn", "id", m_MainAC.getPackageName());
                    btn = (Button)m_MainAC.findViewById(nId);
                    btn.setText(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ageview_agelv2_btn_tip"));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notifyOnEventListener(AGEVIEW_EVENT_PAY_PREPARE,
                                    payChannel,
                                    productId,
                                    "2",
                                    Level,
                                    Payload);
                        }
                    });
                    XlUtil.setBtnTouchEffect(btn);
                    Button btnLv2 = btn;

                    nId = m_MainAC.getResources().getIdentifier("xl_ac_agelv3_btn", "id", m_MainAC.getPackageName());
                    btn = (Button)m_MainAC.findViewById(nId);
                    btn.setText(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ageview_agelv3_btn_tip"));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notifyOnEventListener(AGEVIEW_EVENT_PAY_PREPARE,
                                    payChannel,
                                    productId,
                                    "3",
                                    Level,
                                    Payload);
                        }
                    });
                    XlUtil.setBtnTouchEffect(btn);

                    // Optional image backgrounds replace the button text
                    int _id = 0;
                    // A zero id is treated as no such drawable, so the button keeps its text
                    // label.
                    _id = XlUtil.GetResourseIdByName(m_MainAC,"drawable", "agelv1btn");
                    if(_id != 0) {
                        btnLv1.setBackgroundResource(_id);
                        btnLv1.setText("");
                    }
                    _id = XlUtil.GetResourseIdByName(m_MainAC,"drawable", "agelv2btn");
                    if(_id != 0) {
                        btnLv2.setBackgroundResource(_id);
                        btnLv2.setText("");
                    }
                    // btn still refers to the third tier button here, since it is only reassigned
                    // for the close button below.
                    _id = XlUtil.GetResourseIdByName(m_MainAC,"drawable", "agelv3btn");
                    if(_id != 0) {
                        btn.setBackgroundResource(_id);
                        btn.setText("");
                    }

                    // Closing sends no event, so the listener is never told that no tier was
                    // chosen.
                    nId = m_MainAC.getResources().getIdentifier("xl_ac_close", "id", m_MainAC.getPackageName());
                    btn = (Button)m_MainAC.findViewById(nId);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideAgeView();
                        }
                    });
                    XlUtil.setBtnTouchEffect(btn);
                }
            });
        } else {
            // No view or UI thread is involved on this path.
            notifyOnEventListener(AGEVIEW_EVENT_PAY_PREPARE,
                    payChannel,
                    productId,
                    "",
                    Level,
                    Payload);
        }
    }

    /**
     * It is a no-op before Init or when nothing is shown. Called from the close button it is
     * already on the UI thread, so runOnUiThread runs the removal immediately.
     */
    public void hideAgeView() {
        if(m_MainAC == null || m_AgeView == null) {
            return;
        }

        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_RootView.removeView(m_AgeView);
                // Clearing this lets a later showAgeView build a fresh overlay.
                m_AgeView = null;
            }
        });
    }
}

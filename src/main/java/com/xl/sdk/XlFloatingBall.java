/*
 * Puts a draggable floating ball on top of a host activity's view tree and manages the menu panel
 * that the ball opens. Init reads optional integer and string resources into flags.
 * createAndShowFloatBall, called directly or through setFloatBallVisible, builds the ball. A tap
 * on the ball hides it and inflates either a circular or a rectangular panel. The panel's buttons
 * open web pages through startFloatWebView, open a close-confirmation dialog, or bring the ball
 * back. All view work is posted to the activity's UI thread. The shared fields m_FloatBtn and
 * m_FloatballView record what is currently attached, and the remove methods null them so the views
 * can be built again. A main-looper Handler runs a delayed snap-to-edge move after the ball is
 * shown or dragged, and a touch-down cancels it; Init must run first, since most entry points
 * return early while the activity is unset.
 */
package com.xl.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xl.sdk.ibridge.JXLSDKMgr;

/**
 * All state lives in instance fields of the one object that getInstance hands out. The ball, the
 * open panel and the pending snap task are therefore tracked in one place, and each method reads
 * what the others left behind.
 */
public class XlFloatingBall {

    /**
     * Event code sent to the listener after the user confirms closing in the dialog from
     * showHideDialog, once both the ball and the panel have been asked to go away.
     */
    public final static int FLOATBALL_EVENT_CLOSE = 1;
    /**
     * Callback the host passes to Init. Events are dropped when none is set.
     */
    public interface OnEventListener {
        /**
         * arg carries extra strings for an event. The close event is sent with none, so the
         * listener receives an empty array.
         */
        void onEventCall(int event, String... arg);
    }

    final String TAG = "XlFloatingBall";

    //浮球动画模式
    public final static int ANIM_MODE_DEFAULT = 1;//浮球和圆形界面都有动画
    /**
     * Any value other than ANIM_MODE_NONE makes Init create the animator and the snap handler.
     * Only DEFAULT and ONLYBALL arm the snap timer, so an unknown value such as 3 builds both but
     * never snaps the ball.
     */
    public final static int ANIM_MODE_NONE = 0;//不启用动画
    /**
     * Snap timer only: with this mode the circular panel's buttons get no animation.
     */
    public final static int ANIM_MODE_ONLYBALL = 2;//只有浮球动画
    /**
     * Read from the integer resource xlfloatball_mode. The ball's tap handler opens the
     * rectangular panel only when this is exactly 1, and the circular panel for any other value.
     */
    int m_nMode = 0; //0:圆形界面 1:矩形界面
    //1：显示支付按钮（替代lobi）
    int m_nIsXlPay = 0;
    //1：显示twitter按钮（替代fb）
    int m_nIsTwitter = 0;
    //是否隐藏某各按钮 0：不隐藏 1：隐藏
    int m_nHideReward = 0;
    /**
     * The hide flags come from integer resources, and only the value 1 hides a button. Only the
     * rectangular panel reads them; the circular panel uses m_nIsXlPay and m_nIsTwitter instead.
     */
    int m_nHideNotice = 0;
    int m_nHideLobi = 0;
    int m_nHideService = 0;
    int m_nHideFB = 0;
    int m_nHideTwitter = 0;
    int m_nHidePay = 0;

    /**
     * volatile so that the unsynchronized first check in getInstance sees a fully built object
     * when another thread created it.
     */
    private static volatile XlFloatingBall m_Inst = null;

    /**
     * Host activity, null until Init. Most methods return early while it is null.
     */
    Activity m_MainAC = null;
    /**
     * Parent that receives the ball wrapper and the panel. Its measured size bounds dragging,
     * corner placement and edge snapping.
     */
    ViewGroup m_RootView = null;

    /**
     * Alpha applied while a panel button is held down. ACTION_UP restores it to 1.0.
     */
    final float BUTTON_CLICK_DOWN_ALPHA = 0.6f;
    /**
     * This is a count of ACTION_MOVE events, not a distance. A gesture with 9 move events still
     * counts as a tap; one with 10 or more counts as a drag, and its release does nothing.
     */
    final int BUTTON_CLICK_OUTSIDE_RANGE = 10;

    /**
     * Wrapper layout created in initFloatingBall that holds the ball. removeFloatBall detaches it
     * and sets it back to null.
     */
    LinearLayout m_FlaotBallLinearLayout = null;
    /**
     * The ball itself. Non-null means a ball is built, and createAndShowFloatBall uses this to
     * refuse building a second one.
     */
    ImageButton m_FloatBtn = null;
    /**
     * Whichever panel is attached, circular or rectangular, or null when none is. removeCircleView
     * clears it for both kinds.
     */
    View m_FloatballView = null;

    /**
     * Size in dp. initFloatingBall multiplies it by the display density, so 48 at density 3.0
     * gives 144 px.
     */
    final int FLOAT_BALL_WIDTH = 48;
    final int FLOAT_BALL_HEIGHT = 48;
    /**
     * Created in Init only when the animation mode is not NONE. It stays null with NONE, which
     * turns off every path that checks it.
     */
    XlAnimate m_kAnim = null;
    /**
     * Applies when the xlfloatball_anim resource is missing.
     */
    int m_nAnimMode = ANIM_MODE_ONLYBALL;	//0:不启用动画 1:启用全部动画 2:只有浮球动画
    /**
     * Main-looper handler that runs the delayed snap. It is created together with m_kAnim.
     */
    private Handler m_FloatballHandler = null;
    /**
     * The last snap task posted by setFloatballAnim, kept so that cancelFloatballAnim can remove
     * it before it runs.
     */
    private Runnable m_FloatballRunnable = null;
    OnEventListener m_OnEventListener = null;

    public XlFloatingBall() {
    }

    /**
     * Varargs are forwarded as they are, so a call with no extras hands the listener an empty
     * array. With no listener set, the event is silently skipped.
     */
    void notifyOnEventListener(int nEvent, String... arg) {
        if( m_OnEventListener != null ) {
            m_OnEventListener.onEventCall(nEvent, arg);
        }
    }

    /**
     * Double-checked locking. The outer check avoids taking the lock once the instance exists. The
     * inner check, made under the lock, stops two threads that both saw null from creating two
     * instances.
     */
    public static XlFloatingBall getInstance() {
        if( m_Inst == null ) {
            synchronized (XlFloatingBall.class) {
                if( m_Inst == null ) {
                    m_Inst = new XlFloatingBall();
                }
            }
        }
        return m_Inst;
    }

    //读取资源配置（若未设置，则使用默认值）
    public void Init(Activity ac, ViewGroup rootView,OnEventListener listener) {
        // May be called again. Each call overwrites the activity, root and listener. A setting
        // whose resource is missing keeps whatever value the field already held.
        m_MainAC = ac;
        m_RootView = rootView;
        // A null root falls back to the activity's android.R.id.content view, so the ball and
        // panel are added as children of the app's content frame.
        if(rootView==null){
            m_RootView = (ViewGroup)ac.findViewById(android.R.id.content);
        }

        // Replaces any earlier listener. Passing null turns notifications off.
        m_OnEventListener = listener;


        // The lookup returns 0 when the named resource doesn't exist, and the field then keeps its
        // default. The same pattern repeats for every setting below.
        int nResID = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlfloatball_mode");
        if(nResID != 0)  {
            m_nMode = m_MainAC.getResources().getInteger(nResID);
            Log.d(TAG, "xlfloatball_mode " + m_nMode);
        }

        //xlpay
        nResID = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlpay");
        // This setting and the twitter one are string resources parsed as integers. Text that
        // isn't a number is logged, and the field keeps its previous value.
        if(nResID != 0) {
            try {
                m_nIsXlPay = Integer.parseInt(m_MainAC.getResources().getString(nResID));
            } catch (NumberFormatException e) {
                Log.d(TAG, e.getMessage());
            }
            Log.d(TAG, "xpay " + m_nIsXlPay);
        }



        //是否显示twitter
        nResID = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlfloatball_twitter");
        if(nResID != 0) {
            try {
                m_nIsTwitter = Integer.parseInt(m_MainAC.getResources().getString(nResID));
            } catch (NumberFormatException e) {
                Log.d(TAG, e.getMessage());
            }
            Log.d(TAG, "xlfloatball_twitter " + m_nIsTwitter);
        }

        //是否隐藏某各按钮 0：不隐藏 1：隐藏
        nResID = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlfloatball_hide_reward");
        // Like the other hide flags, any value other than 1 leaves the button shown.
        if(nResID != 0)  {
            m_nHideReward = m_MainAC.getResources().getInteger(nResID);
            Log.d(TAG, "xlfloatball_hide_reward " + m_nHideReward);
        }
        nResID = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlfloatball_hide_notice");
        if(nResID != 0)  {
            m_nHideNotice = m_MainAC.getResources().getInteger(nResID);
            Log.d(TAG, "xlfloatball_hide_notice " + m_nHideNotice);
        }
        nResID = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlfloatball_hide_lobi");
        if(nResID != 0)  {
            m_nHideLobi = m_MainAC.getResources().getInteger(nResID);
            Log.d(TAG, "xlfloatball_hide_lobi " + m_nHideLobi);
        }
        nResID = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlfloatball_hide_service");
        if(nResID != 0)  {
            m_nHideService = m_MainAC.getResources().getInteger(nResID);
            Log.d(TAG, "xlfloatball_hide_service " + m_nHideService);
        }
        nResID = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlfloatball_hide_fb");
        if(nResID != 0)  {
            m_nHideFB = m_MainAC.getResources().getInteger(nResID);
            Log.d(TAG, "xlfloatball_hide_fb " + m_nHideFB);
        }
        nResID = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlfloatball_hide_twitter");
        if(nResID != 0)  {
            m_nHideTwitter = m_MainAC.getResources().getInteger(nResID);
            Log.d(TAG, "xlfloatball_hide_twitter " + m_nHideTwitter);
        }
        nResID = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlfloatball_hide_pay");
        if(nResID !=0 )  {
            m_nHidePay = m_MainAC.getResources().getInteger(nResID);
            Log.d(TAG, "xlfloatball_hide_pay " + m_nHidePay);
        }

        //浮球动画
        nResID = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlfloatball_anim");
        // Missing resource keeps the default ANIM_MODE_ONLYBALL.
        if(nResID != 0)  {
            m_nAnimMode = m_MainAC.getResources().getInteger(nResID);
        }

        // Mode 0 leaves m_kAnim and the handler null, so setFloatballAnim and
        // ClearFloatBallAnimate do nothing. The circular panel's animations run only in DEFAULT
        // mode, which always creates m_kAnim here.
        if( m_nAnimMode != ANIM_MODE_NONE) {
            m_kAnim = XlAnimate.getInstance();
            m_FloatballHandler = new Handler(Looper.getMainLooper());
        }
        Log.d(TAG, "xlfloatball_anim " + m_nAnimMode);
    }

    /**
     * The target key, such as "news" or "xpay", is turned into a URL by JXLSDKMgr. Both the URL
     * and the key are handed to the web view.
     */
    public void startFloatWebView(String strTarget) {
        if( m_MainAC == null )
            return ;
        String strUrl = JXLSDKMgr.getMobileRedirUrl(strTarget);
        // JXLSDKMgr decides between an in-activity fragment and a separate activity.
        if(JXLSDKMgr.isFragment()) {
            XlFloatWebViewFragment.instanceView(m_MainAC,strUrl,strTarget);
        } else {
            // The Intent is built on the application context but started from the activity, so it
            // needs no new-task flag.
            Intent intent = new Intent(m_MainAC.getApplicationContext(),XlFloatWebViewActivity.class);
            intent.putExtra("weburl", strUrl);
            intent.putExtra("target", strTarget);
            m_MainAC.startActivity(intent);
        }
    }

    //创建矩形界面
    public void createAndShowRectView() {
        // Returns before touching any view while Init hasn't run.
        if( m_MainAC == null )
            return;
        // XlUtil.setLanguage runs with the result of XlUtil.loadLanguage before the inflate is
        // posted, so whatever it sets is in place when the layout is built.
        XlUtil.setLanguage(m_MainAC, XlUtil.loadLanguage(m_MainAC));
        Log.d(TAG, "createAndShowRectView");
        // Everything below runs on the UI thread. When the caller is already on it, such as the
        // ball's touch handler, runOnUiThread runs the body at once.
        m_MainAC.runOnUiThread(new Runnable(){
            public void run() {
                int nResID = XlUtil.GetResourseIdByName(m_MainAC,"layout","x_floatingball2");
                LayoutInflater inflater = m_MainAC.getLayoutInflater();
                // Inflated with no parent, so the layout's own root layout attributes are dropped
                // and the root's default params apply when it is added.
                m_FloatballView = inflater.inflate(nResID, null);

                m_RootView.addView(m_FloatballView);

                nResID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_back");
                Button floatBtnBack = (Button)m_FloatballView.findViewById(nResID);
                // Back button. Each button's listener keeps its own move counter, reset on
                // ACTION_DOWN. Every listener returns false, so the button's own touch handling
                // still runs.
                floatBtnBack.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove ++;
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                // Tap, not drag: fewer than 10 move events between down and up.
                                if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ) {
                                    // Only this listener calls performClick, so a click listener
                                    // or accessibility click set on the back button also runs.
                                    v.performClick();

                                    // Both calls happen on the UI thread here and run inline in
                                    // this order. The ball reappears with its snap timer re-armed,
                                    // then the panel is detached and m_FloatballView cleared.
                                    showFloatBall();
                                    removeCircleView();

                                } else {
                                }
                                break;
                        }
                        return false;
                    }
                });

                nResID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_hide");
                Button floatBtnHide = (Button)m_FloatballView.findViewById(nResID);
                // Close button. A tap only opens the confirmation dialog; nothing is removed until
                // the user picks OK.
                floatBtnHide.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove ++;
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ) {
                                    showHideDialog();
                                } else {
                                }
                                break;
                        }
                        return false;
                    }
                });

                nResID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_prize");
                Button prizeBtn = (Button)m_FloatballView.findViewById(nResID);
                // GONE rather than INVISIBLE, so a hidden button also gives up its space in the
                // layout.
                if(m_nHideReward == 1)
                    prizeBtn.setVisibility(View.GONE);

                // Opens the "prize" page on a tap.
                prizeBtn.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove ++;
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ) {
                                    startFloatWebView("prize");
                                } else {
                                }
                                break;
                        }
                        return false;
                    }
                });

                nResID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_news");
                Button newsBtn = (Button)m_FloatballView.findViewById(nResID);
                if(m_nHideNotice == 1)
                    newsBtn.setVisibility(View.GONE);

                // Opens the "news" page on a tap.
                newsBtn.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove ++;
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ) {
                                    startFloatWebView("news");
                                } else {
                                }
                                break;
                        }
                        return false;
                    }
                });

                nResID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_lobi");
                Button lobiBtn = (Button)m_FloatballView.findViewById(nResID);
                if(m_nHideLobi == 1)
                    lobiBtn.setVisibility(View.GONE);

                // Opens the "lobi" page on a tap.
                lobiBtn.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove ++;
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ) {
                                    startFloatWebView("lobi");
                                } else {
                                }
                                break;
                        }
                        return false;
                    }
                });

                nResID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_cs");
                Button csBtn = (Button)m_FloatballView.findViewById(nResID);
                if(m_nHideService == 1)
                    csBtn.setVisibility(View.GONE);

                // Customer-service button. On a tap it chooses between two destinations.
                csBtn.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove ++;
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ) {

                                    //是否显示的ai客服
                                    int nResId = XlUtil.GetResourseIdByName(m_MainAC,"integer","xlfloatball_aihelp");
                                    // The AI-help flag is read from its resource on every tap, not
                                    // cached in Init. Value 1 calls JXLSDKMgr.ShowAIHelp; a
                                    // missing resource or any other value opens the "cs" page.
                                    int nAIHelp = 0;
                                    if(nResId != 0){
                                        nAIHelp = m_MainAC.getResources().getInteger(nResId);
                                    }
                                    if(nAIHelp == 1)
                                        JXLSDKMgr.ShowAIHelp();
                                    else
                                        startFloatWebView("cs");
                                } else {
                                }
                                break;
                        }
                        return false;
                    }
                });

                nResID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_fb");
                Button fbBtn = (Button)m_FloatballView.findViewById(nResID);
                if(m_nHideFB == 1)
                    fbBtn.setVisibility(View.GONE);

                // Opens the "fb" page on a tap.
                fbBtn.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove ++;
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ) {
                                    startFloatWebView("fb");
                                } else {
                                }
                                break;
                        }
                        return false;
                    }
                });

                nResID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_twitter");
                Button twitterBtn = (Button)m_FloatballView.findViewById(nResID);
                if(m_nHideTwitter == 1)
                    twitterBtn.setVisibility(View.GONE);

                // Opens the "twitter" page on a tap.
                twitterBtn.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove ++;
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ) {
                                    startFloatWebView("twitter");
                                } else {
                                }
                                break;
                        }
                        return false;
                    }
                });

                nResID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_pay");
                Button payBtn = (Button)m_FloatballView.findViewById(nResID);
                if(m_nHidePay == 1)
                    payBtn.setVisibility(View.GONE);

                // Pay button; its page target is "xpay".
                payBtn.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove ++;
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ) {
                                    startFloatWebView("xpay");
                                } else {
                                }
                                break;
                        }
                        return false;
                    }
                });
            }
        });
    }

    //创建圆形界面
    public void createAndShowCircleView() {
        // Built like the rectangular panel, but from the x_floatingball layout and with different
        // visibility rules. The hide flags are ignored, and news, service, prize, back and close
        // are always shown. Two pairs of buttons are swapped with INVISIBLE, so each keeps its
        // slot in the layout.
        if( m_MainAC == null )
            return;

        XlUtil.setLanguage(m_MainAC,XlUtil.loadLanguage(m_MainAC));
        Log.d(TAG, "createAndShowCircleView");
        m_MainAC.runOnUiThread(new Runnable(){
            public void run() {
                int nResID = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_floatingball");
                LayoutInflater inflater = m_MainAC.getLayoutInflater();
                m_FloatballView = inflater.inflate(nResID, null);

                m_RootView.addView(m_FloatballView);

                nResID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_back");
                Button floatBtnBack = (Button)m_FloatballView.findViewById(nResID);
                // Back button. Unlike the rectangular panel's version, it doesn't call
                // performClick.
                floatBtnBack.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove ++;
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ) {
                                    showFloatBall();
                                    removeCircleView();
                                } else {
                                }
                                break;
                        }
                        return false;
                    }
                });

                // Close button; it opens the same confirmation dialog.
                nResID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_hide");
                Button floatBtnHide = (Button)m_FloatballView.findViewById(nResID);
                floatBtnHide.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove ++;
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ) {
                                    showHideDialog();
                                } else {
                                }
                                break;
                        }
                        return false;
                    }
                });

                nResID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_news");
                Button newsBtn = (Button)m_FloatballView.findViewById(nResID);
                // Opens the "news" page on a tap.
                newsBtn.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove ++;
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ) {
                                    startFloatWebView("news");
                                } else {
                                }
                                break;
                        }
                        return false;
                    }
                });

                nResID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_cs");
                Button csBtn = (Button)m_FloatballView.findViewById(nResID);
                // Same AI-help choice as in the rectangular panel, also read at tap time.
                csBtn.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove ++;
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ) {

                                    //是否显示的ai客服
                                    int nResId = XlUtil.GetResourseIdByName(m_MainAC,"integer","xlfloatball_aihelp");
                                    int nAIHelp = 0;
                                    if(nResId != 0){
                                        nAIHelp = m_MainAC.getResources().getInteger(nResId);
                                    }
                                    if(nAIHelp == 1)
                                        JXLSDKMgr.ShowAIHelp();
                                    else
                                        startFloatWebView("cs");
                                } else {
                                }
                                break;
                        }
                        return false;
                    }
                });

                nResID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_lobi");
                Button lobiBtn = (Button)m_FloatballView.findViewById(nResID);
                // m_nIsXlPay decides which of the pair lobi/pay is shown. Value 1 hides lobi and
                // shows pay; any other value does the reverse, so exactly one of the two is
                // visible.
                if( m_nIsXlPay == 1 ) {
                    lobiBtn.setVisibility(View.INVISIBLE);
                } else {
                    lobiBtn.setVisibility(View.VISIBLE);
                }
                lobiBtn.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove ++;
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ) {
                                    startFloatWebView("lobi");
                                } else {
                                }
                                break;
                        }
                        return false;
                    }
                });

                nResID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_fb");
                Button fbBtn = (Button)m_FloatballView.findViewById(nResID);
                // m_nIsTwitter swaps fb and twitter the same way. With value 1 fb is invisible and
                // twitter visible; otherwise the reverse.
                if( m_nIsTwitter == 1 ) {
                    fbBtn.setVisibility(View.INVISIBLE);
                } else {
                    fbBtn.setVisibility(View.VISIBLE);
                }
                fbBtn.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove ++;
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ) {
                                    startFloatWebView("fb");
                                } else {
                                }
                                break;
                        }
                        return false;
                    }
                });

                nResID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_twitter");
                Button twitterBtn = (Button)m_FloatballView.findViewById(nResID);
                if( m_nIsTwitter == 1 ) {
                    twitterBtn.setVisibility(View.VISIBLE);
                } else {
                    twitterBtn.setVisibility(View.INVISIBLE);
                }
                twitterBtn.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove ++;
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ) {
                                    startFloatWebView("twitter");
                                } else {
                                }
                                break;
                        }
                        return false;
                    }
                });


                nResID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_prize");
                Button prizeBtn = (Button)m_FloatballView.findViewById(nResID);
                // Opens the "prize" page on a tap.
                prizeBtn.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove ++;
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ) {
                                    startFloatWebView("prize");
                                } else {
                                }
                                break;
                        }
                        return false;
                    }
                });

                nResID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_pay");
                Button payBtn = (Button)m_FloatballView.findViewById(nResID);
                if(m_nIsXlPay==1){
                    payBtn.setVisibility(View.VISIBLE);
                }else{
                    payBtn.setVisibility(View.INVISIBLE);
                }
                // Opens the "xpay" page on a tap.
                payBtn.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove ++;
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ) {
                                    startFloatWebView("xpay");
                                } else {
                                }
                                break;
                        }
                        return false;
                    }
                });

                // The panel animates only in ANIM_MODE_DEFAULT. Each pair's translate goes to the
                // button the same flag made visible, so the invisible one is never animated.
                if( m_nAnimMode == ANIM_MODE_DEFAULT ) {
                    m_kAnim.SetRotateAnim(floatBtnBack,5000);

                    // The x_floatball_circle button is looked up only to give it the alpha
                    // animation.
                    nResID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_circle");
                    Button floatBtnCircle = (Button) m_FloatballView.findViewById(nResID);
                    m_kAnim.SetAlphaAnim(floatBtnCircle,0.8f,1000);

                    m_kAnim.SetTraslateAnim(floatBtnHide,-5,5,400);
                    m_kAnim.SetTraslateAnim(newsBtn,0,5,400);
                    m_kAnim.SetTraslateAnim(csBtn,-5,-5,400);
                    if( m_nIsXlPay == 1 ) {
                        m_kAnim.SetTraslateAnim(payBtn,0,-5,400);
                    } else {
                        m_kAnim.SetTraslateAnim(lobiBtn,0,-5,400);
                    }
                    if( m_nIsTwitter == 1 ) {
                        m_kAnim.SetTraslateAnim(twitterBtn,5,-5,400);
                    } else {
                        m_kAnim.SetTraslateAnim(fbBtn,5,-5,400);
                    }

                    m_kAnim.SetTraslateAnim(prizeBtn,5,5,400);
                }
            }
        });
    }

    //初始化浮球界面
    public void initFloatingBall() {
        // Returns early while Init hasn't run. The log line below dereferences m_RootView, which
        // Init sets together with the activity.
        if( m_MainAC == null )
            return;

        XlUtil.setLanguage(m_MainAC, XlUtil.loadLanguage(m_MainAC));
        Log.d(TAG, "initFloatingBall ParentView: " + m_RootView.toString());

        // createAndShowFloatBall calls this from the UI thread, so the body runs inline and
        // m_FloatBtn is set by the time the call returns.
        m_MainAC.runOnUiThread(new Runnable(){
            public void run() {
                // The wrapper is added to the root first and the ball added into it. The ball
                // therefore receives LinearLayout.LayoutParams, which the cast further down relies
                // on.
                m_FlaotBallLinearLayout = new LinearLayout(m_MainAC);
                m_RootView.addView(m_FlaotBallLinearLayout);

                int nResID = XlUtil.GetResourseIdByName(m_MainAC, "drawable", "alphabg");
                m_FlaotBallLinearLayout.setBackgroundResource(nResID);

                m_FloatBtn = new ImageButton(m_MainAC);
                m_FlaotBallLinearLayout.addView(m_FloatBtn);

                nResID = XlUtil.GetResourseIdByName(m_MainAC, "drawable", "icon_ball_y");
                m_FloatBtn.setBackgroundResource(nResID);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) m_FloatBtn.getLayoutParams();
                WindowManager wm = (WindowManager) m_MainAC.getSystemService(m_MainAC.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                Display display = wm.getDefaultDisplay();
                display.getMetrics(metrics);
                Log.d(TAG, "density:" + metrics.density);
                // The int cast truncates. At density 1.5 the ball is 72 x 72 px, and at 2.625 it
                // is 126 px.
                params.height = (int)(FLOAT_BALL_HEIGHT * metrics.density);
                params.width = (int)(FLOAT_BALL_WIDTH * metrics.density);
                m_FloatBtn.setLayoutParams(params);

                m_FloatBtn.setScaleType(ImageView.ScaleType.FIT_XY);

                // Drag-and-tap handling for the ball. State lives in the listener, so each gesture
                // starts from the values set on ACTION_DOWN.
                m_FloatBtn.setOnTouchListener(new View.OnTouchListener() {
                    float fdX = 0.0f;
                    float fdY = 0.0f;
                    int nIsMove = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                // Stores the gap between the ball's position and the finger's raw
                                // screen point, so the ball keeps the same spot under the finger
                                // while dragging. With the ball at x=100 and the finger at 130,
                                // fdX is -30; moving the finger to 400 puts the ball at 370.
                                fdX = v.getX() - event.getRawX();
                                fdY = v.getY() - event.getRawY();
                                v.setAlpha(0.5f);
                                // A touch stops any pending snap, so the timer can't move the ball
                                // while the finger is on it.
                                cancelFloatballAnim();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                float fX = event.getRawX() + fdX;
                                float fY = event.getRawY() + fdY;
                                // Keeps x in [0, root width - ball width] and y likewise. With a
                                // 1080 px wide root and a 144 px ball, x stays between 0 and 936.
                                if( fX < 0 )
                                    fX = 0;
                                if( fX > m_RootView.getMeasuredWidth() - v.getMeasuredWidth() ) {
                                    fX = m_RootView.getMeasuredWidth() - v.getMeasuredWidth();
                                }
                                if( fY < 0 )
                                    fY = 0;
                                if( fY > m_RootView.getMeasuredHeight() - v.getMeasuredHeight() ) {
                                    fY = m_RootView.getMeasuredHeight() - v.getMeasuredHeight();
                                }
                                // Duration 0 places the ball at once on every move event.
                                v.animate().x(fX).y(fY).setDuration(0).start();
                                nIsMove ++;
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                // On a tap the ball is hidden and the panel chosen by m_nMode is
                                // built. After a drag, only the snap timer is re-armed.
                                if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ) {
                                    hideFloatBall();
                                    if( m_nMode == 1 ) {
                                        createAndShowRectView();
                                    } else {
                                        createAndShowCircleView();
                                    }
                                } else {
                                    setFloatballAnim();
                                }
                                break;
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Called from the panels' close buttons, whose touch handlers run on the UI thread where the
     * dialog can be shown. Uses m_MainAC without a null check, so Init must have run.
     */
    public void showHideDialog() {

        int nResID = XlUtil.GetResourseIdByName(m_MainAC,"string","x_floatball_hide_tip");
        // English fallback used when the x_floatball_hide_tip string resource is missing. The OK
        // and cancel labels below fall back the same way.
        String strHideTip = "Are you sure to close floating ball?";
        if(nResID != 0)
        {
            strHideTip = m_MainAC.getResources().getString(nResID);
        }
        nResID = XlUtil.GetResourseIdByName(m_MainAC,"string","x_ok");
        String strOK = "ok";
        if(nResID!=0) {
            strOK = m_MainAC.getResources().getString(nResID);
        }

        nResID = XlUtil.GetResourseIdByName(m_MainAC,"string","x_cancel");
        String strCancel = "cancel";
        if(nResID!=0) {
            strCancel = m_MainAC.getResources().getString(nResID);
        }

        // XlUtil.GetDialog supplies the builder; this method only attaches the two buttons and
        // shows it.
        final AlertDialog.Builder builder = XlUtil.GetDialog(m_MainAC,strHideTip,"");
        builder.setPositiveButton(strOK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dialog clicks arrive on the UI thread, so the removals posted here run inline.
                // Both views are gone before the listener hears FLOATBALL_EVENT_CLOSE.
                removeBallAndCircleView();

                notifyOnEventListener(FLOATBALL_EVENT_CLOSE);
            }
        });

        // Cancel only lets the dialog dismiss itself and leaves the panel open.
        builder.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //nothing to do here
            }
        });
        builder.show();

    }

    /**
     * Ordinals are the int codes for setFloatBallVisible: 0 is HIDE, 1 is SHOW, 2 is GONE.
     */
    public enum EFloatBallVisible {
        HIDE,
        SHOW,
        GONE
    }

    /**
     * Ordinals are the nPos codes for createAndShowFloatBall. 0 (ORIGINAL) keeps the ball where
     * the layout puts it, 1 to 8 pick a spot, and MAX (9) only marks the upper bound.
     */
    public enum EFloatBallPos {
        ORIGINAL,
        LEFT_TOP,
        LEFT_CENTER,
        LEFT_DOWN,
        CENTER_TOP,
        CENTER_DOWN,
        RIGHT_TOP,
        RIGHT_CENTER,
        RIGHT_DOWN,
        MAX
    }

    /**
     * nVisible indexes EFloatBallVisible.values(), so a value outside 0..2 throws
     * ArrayIndexOutOfBoundsException. HIDE and GONE both remove the ball and panel. nPos is used
     * only for SHOW.
     */
    public void setFloatBallVisible(int nVisible, int nPos) {
        if( EFloatBallVisible.values()[nVisible] == EFloatBallVisible.HIDE ) {
            removeBallAndCircleView();
        } else if( EFloatBallVisible.values()[nVisible] == EFloatBallVisible.SHOW ) {
            createAndShowFloatBall(nPos);
        } else if( EFloatBallVisible.values()[nVisible] == EFloatBallVisible.GONE ) {
            removeBallAndCircleView();
        }
    }

    /**
     * True when either the ball or the panel is shown. isShown also requires every ancestor to be
     * visible, so after hideFloatBall only an open panel makes this true.
     */
    public boolean isFloatBallShow() {
        boolean bRet = false;
        if(m_FloatBtn != null)  {
            bRet = m_FloatBtn.isShown();
        }
        if(m_FloatballView != null) {
            bRet |= m_FloatballView.isShown();
        }
        return bRet;
    }

    /**
     * Returns early if a ball already exists. Use removeFloatBall first to rebuild it at a new
     * position.
     */
    public void createAndShowFloatBall(final int _nPos) {
        if( m_MainAC == null )
            return;

        if( m_FloatBtn != null ) {
            return;
        }

        m_MainAC.runOnUiThread(new Runnable(){
            public void run() {
                // Checked again on the UI thread, because a ball may have been built between the
                // first check and this task running.
                if( m_FloatBtn != null ) {
                    return;
                }
                initFloatingBall();
                Log.d(TAG, "floatBtn visible: " + m_FloatBtn.getAlpha());

                // Arms the delayed snap, which can later move the ball from the spot chosen below
                // toward an edge.
                setFloatballAnim();
                // Only codes 1 to 8 move the ball. ORIGINAL and any out-of-range value leave it at
                // its default position.
                if( _nPos > EFloatBallPos.ORIGINAL.ordinal() && _nPos < EFloatBallPos.MAX.ordinal()) {
                    // Not laid out yet: the size is the one initFloatingBall gave the ball.
                    float fWidth = m_FloatBtn.getLayoutParams().width;
                    float fHeight = m_FloatBtn.getLayoutParams().height;
                    float fPosX = 0;
                    float fPosY = 0;
                    // Positions use m_RootView's measured size at the time this runs. The root
                    // size is halved with integer division before half the ball is subtracted.
                    switch(EFloatBallPos.values()[_nPos]) {
                        case LEFT_TOP:
                            fPosX = (float)0;
                            fPosY = (float)0;
                            break;
                        case LEFT_CENTER:
                            fPosX = (float)0;
                            fPosY = (float)(m_RootView.getMeasuredHeight()/2) - fHeight/2;
                            break;
                        case LEFT_DOWN:
                            fPosX = (float)0;
                            fPosY = (float)m_RootView.getMeasuredHeight() - fHeight;
                            break;
                        case CENTER_TOP:
                            fPosX = (float)(m_RootView.getMeasuredWidth()/2) - fWidth/2;
                            fPosY = (float)0;
                            break;
                        case CENTER_DOWN:
                            fPosX = (float)(m_RootView.getMeasuredWidth()/2) - fWidth/2;
                            fPosY = (float)m_RootView.getMeasuredHeight() - fHeight;
                            break;
                        case RIGHT_TOP:
                            fPosX = (float)m_RootView.getMeasuredWidth() - fWidth;
                            fPosY = (float)0;
                            break;
                        case RIGHT_CENTER:
                            fPosX = (float)m_RootView.getMeasuredWidth() - fWidth;
                            // With a 1080 x 1920 root and a 144 px ball, RIGHT_CENTER gives x =
                            // 1080 - 144 = 936 and y = 960 - 72 = 888.
                            fPosY = (float)(m_RootView.getMeasuredHeight()/2) - fHeight/2;
                            break;
                        case RIGHT_DOWN:
                            fPosX = (float)m_RootView.getMeasuredWidth() - fWidth;
                            fPosY = (float)m_RootView.getMeasuredHeight() - fHeight;
                            break;
                        default: {
                            return;
                        }
                    }
                    m_FloatBtn.setX(fPosX);
                    m_FloatBtn.setY(fPosY);
                }
            }
        });
    }

    /**
     * The ball stays in the view tree and is only made invisible, so showFloatBall can bring it
     * back. Its animation and pending snap are cleared first.
     */
    void hideFloatBall() {

        Log.d(TAG, "hideFloatBall");
        if( m_MainAC == null )
            return;

        m_MainAC.runOnUiThread(new Runnable(){
            public void run() {
                ClearFloatBallAnimate();
                if( m_FloatBtn != null ) {
                    m_FloatBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Re-arms the snap timer, then shows the ball. If the ball was removed, only the timer is
     * armed, and its task does nothing because it checks m_FloatBtn.
     */
    void showFloatBall() {
        Log.d(TAG, "showFloatBall");
        if( m_MainAC == null )
            return;

        m_MainAC.runOnUiThread(new Runnable(){
            public void run() {
                setFloatballAnim();
                if( m_FloatBtn != null ) {
                    m_FloatBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Detaches the wrapper and nulls both ball fields. Clearing m_FloatBtn is what lets
     * createAndShowFloatBall build a new ball later.
     */
    public void removeFloatBall() {
        Log.d(TAG, "removeFloatBall");
        if( m_MainAC == null )
            return;

        m_MainAC.runOnUiThread(new Runnable(){
            public void run() {
                ClearFloatBallAnimate();
                if( m_FloatBtn != null ) {
                    m_FloatBtn.setVisibility(View.INVISIBLE);
                }
                m_RootView.removeView(m_FlaotBallLinearLayout);
                m_FlaotBallLinearLayout = null;
                m_FloatBtn = null;
            }
        });
    }

    /**
     * Despite the name, it removes whichever panel m_FloatballView holds, rectangular or circular.
     */
    public void removeCircleView() {
        if( m_MainAC == null )
            return;

        m_MainAC.runOnUiThread(new Runnable() {
            public void run() {
                if( m_FloatballView != null ) {
                    m_FloatballView.setVisibility(View.INVISIBLE);
                    // Made invisible, then detached. Nulling the field lets isFloatBallShow and
                    // the next panel build start from no panel.
                    m_RootView.removeView(m_FloatballView);
                    m_FloatballView = null;
                }
            }
        });
    }

    /**
     * Panel first, then ball. Each posts its own task, so from a background thread they run later
     * in that order.
     */
    public void removeBallAndCircleView() {
        Log.d(TAG, "removeBallAndCircleView");
        removeCircleView();
        removeFloatBall();
    }

    /**
     * x and y are absolute target positions in the parent, not offsets. A null view is ignored.
     */
    public void setTraslate(View v,float x,float y,long time) {
        if( v == null )
            return;

        v.animate().x(x).y(y).setDuration(time)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    /**
     * Arms the auto-snap only when the animator and handler exist and the mode is DEFAULT or
     * ONLYBALL. The task runs 2000 ms later on the main looper.
     */
    void setFloatballAnim() {
        if( m_kAnim != null && (m_nAnimMode == ANIM_MODE_DEFAULT || m_nAnimMode == ANIM_MODE_ONLYBALL) && m_FloatballHandler != null) {
            //自动半透，并贴靠到较近的屏幕边缘
            m_FloatballRunnable = new Runnable() {

                @Override
                public void run() {
                    // The ball may have been removed before the delay ran out.
                    if(m_FloatBtn != null) {
                        m_FloatBtn.setAlpha(0.5f);
                        int nScrWidth = m_RootView.getMeasuredWidth();
                        int nHalfBtn = (int)(m_FloatBtn.getMeasuredWidth()/2);
                        int[] location = new int[2];
                        m_FloatBtn.getLocationOnScreen(location);
                        // Compares the ball's on-screen x with the midpoint minus half a ball.
                        // With a 1080 px root and a 144 px ball the threshold is 468; a ball at
                        // x=600 snaps to 1008 and one at 300 snaps to -72, leaving half of it past
                        // the edge.
                        int nX = (location[0]>(nScrWidth/2-nHalfBtn))?(nScrWidth-nHalfBtn):(0-nHalfBtn);
                        // Keeps the current y and slides sideways over 200 ms.
                        setTraslate(m_FloatBtn, nX, m_FloatBtn.getY(), 200);
                    }
                }
            };
            m_FloatballHandler.postDelayed(m_FloatballRunnable, 2000);
        }
    }

    /**
     * Removes the stored pending snap and clears the field. It does nothing when no snap is stored
     * or animations are off.
     */
    void cancelFloatballAnim() {
        if( m_FloatballHandler != null && m_FloatballRunnable != null ) {
            m_FloatballHandler.removeCallbacks(m_FloatballRunnable);
            m_FloatballRunnable = null;
        }
    }

    /**
     * Runs only when the animator exists, so with ANIM_MODE_NONE there is nothing to clear. It
     * cancels the pending snap, then passes the ball to m_kAnim.ClearAnim.
     */
    void ClearFloatBallAnimate() {
        if( m_kAnim != null) {
            cancelFloatballAnim();
            m_kAnim.ClearAnim(m_FloatBtn);
        }
    }
}

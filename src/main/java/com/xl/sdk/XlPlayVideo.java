/*
 * Singleton that shows one video over an activity's view tree, with optional skip controls,
 * subtitles and animated overlays. Init stores the activity, a root view group and a listener.
 * Play resolves the video and subtitle through CheckFileExist, then posts two UI-thread tasks in
 * order: initVideoView builds a black RelativeLayout holding a CustomVideoView, an optional skip
 * button and the overlays chosen by InitAnimate, and StartVideo then sets the URI and starts
 * playback. Completion, errors, the skip button, touch-to-skip and the touch-to-start view all end
 * in Stop, which removes the layout and reports VIDEO_EVENT_FINISH. The m_bIsPlaying flag gates
 * Play, Stop, Pause and Resume.
 */
package com.xl.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;

public class XlPlayVideo {
    final static String TAG = "XlPlayVideo";
    public static final String VIDEO_EVENT_START = "video_start";                   //video start
    public static final String VIDEO_EVENT_FINISH = "video_finish";                 //video finish
    public static final int SKIP_MODE_NO_SKIP = 0;                                  //Not skippable mode
    public static final int SKIP_MODE_TOUCH_TO_SKIP = 1;                            //Touch anywhere to skip mode
    public static final int SKIP_MODE_SKIP_BUTTON = 2;                              //skip button shows up at the top right grid mode
    public static final int SKIP_MODE_CLICK_TO_SHOW_BUTTON = 3;                     //skip button shows up when click mode
    public static final int ANIM_MODE_NONE = 0;                                     //No animation mode
    public static final int ANIM_MODE_PATCH = 1;                                    //Patch progress bar mode
    public static final int ANIM_MODE_TOUCHSTART = 2;                               //Touch animation mode
    public static final int ANIM_MODE_ANIMATE = 3;                                  //Cute animation mode


    //========================Video fullScreen======================
    CustomVideoView m_VideoView;
    /**
     * Container for the video and its overlays, attached to m_RootView while a video is shown;
     * Stop removes it and sets it to null.
     */
    RelativeLayout m_VideoLayout;
    /**
     * Activity used to post UI work and to reach resources, assets and the external cache dir;
     * stays null until Init, and CheckFileExist then returns "".
     */
    Activity m_MainAC;
    /**
     * Parent that receives m_VideoLayout; Init falls back to the activity's content view when
     * given null.
     */
    ViewGroup m_RootView;

    /**
     * Created only when the drawable pv_skip resolves, so code that reads it must allow null; Stop
     * also resets it to null.
     */
    ImageButton m_Skipbtn = null;
    /**
     * Overlay sizes are in dp and are scaled by XlUtil.getDensity; at density 2.0 an animated view
     * is 160 x 80 px.
     */
    final int ANIM_UI_WIDTH = 80;
    final int ANIM_UI_HEIGHT = 40;
    final int SKIP_BTN_WIDTH = 90;
    final int SKIP_BTN_HEIGHT = 40;

    /**
     * Overlay views, each created by its matching add...Btn method when InitAnimate picks that
     * mode.
     */
    ImageView m_TraslateView = null;
    ImageView m_ScaleView = null;
    ImageView m_RotateView = null;
    ImageView m_AlphaView = null;
    ImageView m_PatherView = null;
    /**
     * Set only in ANIM_MODE_PATCH; SetPatchProgress does nothing while it is null.
     */
    ProgressBar m_ProgressBar = null;
    private XlAnimate m_anim = null;
    /**
     * Copied from Play's animMode in initVideoView before the UI task runs, because InitAnimate
     * reads it there.
     */
    int m_nAnimMode = ANIM_MODE_NONE;


    /**
     * Set true in StartVideo's UI task and false in Stop's UI task.
     */
    boolean m_bIsPlaying;                                           //Is video playing
    boolean m_bAnimateEnable;                                       //Allow animation to play
    int m_nSkipMode;                                                //video skip mode
    /**
     * Pause saves the current position here and Resume seeks back to it; StartVideo resets it to 0
     * for each new video.
     */
    int m_nPosition;                                                //Current playback position
    /**
     * Holds "" when CheckFileExist found no subtitle; setSubtitle then fails to open it, logs, and
     * playback goes on without subtitles.
     */
    String m_kSubtitleFile;                                         //Subtitle filename

    OnEventListener m_OnEventListener = null;                       //Video playback listener


    /**
     * The instance is created when Holder is first loaded, on the first call here; JVM class
     * initialization makes that creation happen once.
     */
    public static XlPlayVideo getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Private, so instances come only from Holder; starts idle with no listener, no skip and no
     * subtitle.
     */
    private XlPlayVideo() {
        m_bIsPlaying = false;
        m_bAnimateEnable = false;
        m_OnEventListener = null;
        m_kSubtitleFile = "";
        m_nSkipMode = SKIP_MODE_NO_SKIP;
        m_nPosition = 0;

    }

    /**
     * Video Playback Callback Event
     */
    public interface OnEventListener {
        /**
         * Receives VIDEO_EVENT_START or VIDEO_EVENT_FINISH; every call in this class passes no
         * extra parameters.
         */
        void onEventCall(String sEvent, String... sParm);
    }

    /**
     * Does nothing until Init supplies a listener.
     */
    void notifyOnEventListener(String sEvent, String... sParm) {
        if (m_OnEventListener != null)
            m_OnEventListener.onEventCall(sEvent, sParm);
    }

    /**
     * Call before Play. A later call replaces the activity, root and listener.
     */
    public void Init(Activity act, ViewGroup _rootView, OnEventListener listener) {
        m_MainAC = act;
        m_RootView = _rootView;
        if (_rootView == null)
            m_RootView = act.findViewById(android.R.id.content);
        m_OnEventListener = listener;
    }

    //_nWidth,_nHeight in pixels (-1,-1 means fullScreen)
    void initVideoView(final int _nX, final int _nY, final int _nWidth, final int _nHeight, final int skipmode, final boolean _loop, final int animMode) {
        // With no activity there is nothing to post to, so no view is built.
        if (m_MainAC == null)
            return;
        Log.i(TAG, "initVideoView skip mode: " + skipmode + " Anim mode: " + animMode);
        // The modes are stored now because the touch listener and InitAnimate read these fields
        // later on the UI thread.
        m_nSkipMode = skipmode;
        m_nAnimMode = animMode;
        // runOnUiThread runs at once on the UI thread and otherwise posts, so this task always
        // runs before the one StartVideo posts right after it.
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //SurFaceView container
                m_VideoLayout = new RelativeLayout(m_MainAC);
                RelativeLayout.LayoutParams para;
                // -1 equals MATCH_PARENT, so the (-1, -1) passed by the first Play fills the root;
                // other values are pixel sizes.
                para = new RelativeLayout.LayoutParams(_nWidth, _nHeight);
                m_VideoLayout.setLayoutParams(para);
                // The offsets are in pixels, relative to the parent's left and top.
                m_VideoLayout.setX(_nX);
                m_VideoLayout.setY(_nY);
                Log.i(TAG, String.format("video screen: (%f, %f) (%d, %d)", m_VideoLayout.getX(), m_VideoLayout.getY(), _nWidth, _nHeight));
                // Clickable so touches on the black area around the centred video are absorbed and
                // do not reach views beneath; only touches on the video itself reach the skip
                // logic below.
                m_VideoLayout.setClickable(true);
                m_VideoLayout.setBackgroundColor(Color.BLACK);
                //Video player
                m_VideoView = new CustomVideoView(m_MainAC);
                // setAudioFocusRequest exists on VideoView from API 26; AUDIOFOCUS_NONE makes
                // playback not request audio focus, so other audio is not interrupted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    m_VideoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
                }

                RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                para2.addRule(RelativeLayout.CENTER_IN_PARENT);
                m_VideoView.setLayoutParams(para2);
                m_VideoView.setZOrderOnTop(true);
                m_VideoView.setZOrderMediaOverlay(true);
                m_VideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // With looping on, the player restarts instead of completing, so only Stop
                        // ends the video.
                        if (_loop) {
                            mp.setLooping(true);
                        }
                    }
                });
                m_VideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // VIDEO_EVENT_START fires when the first frame renders, not when start()
                        // is called.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            notifyOnEventListener(VIDEO_EVENT_START);
                        }
                        return false;
                    }
                });
                m_VideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.i(TAG, "video onCompletion!");
                        if (mp != null) {
                            // The player is reset before Stop, which then calls stopPlayback and
                            // tears the views down.
                            mp.reset();
                        }
                        Stop();
                    }
                });
                m_VideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.e(TAG, String.format("video onError! what: %d extra: %d", what, extra));
                        if (mp != null) {
                            mp.reset();
                        }
                        Stop();
                        // Returning true marks the error as handled, so VideoView shows no error
                        // dialog of its own and does not call the completion listener.
                        return true;
                    }
                });
                //skip button presence
                int nImgId = XlUtil.GetResourseIdByName(m_MainAC, "drawable", "pv_skip");
                if (nImgId != 0) {
                    m_Skipbtn = new ImageButton(m_MainAC);
                    m_Skipbtn.setBackgroundResource(nImgId);
                    m_Skipbtn.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Shown at once only in SKIP_MODE_SKIP_BUTTON; in
                    // SKIP_MODE_CLICK_TO_SHOW_BUTTON it starts hidden until a touch reveals it,
                    // and in other modes it stays hidden.
                    if (m_nSkipMode == SKIP_MODE_SKIP_BUTTON)
                        m_Skipbtn.setVisibility(View.VISIBLE);
                    else
                        m_Skipbtn.setVisibility(View.GONE);
                    //Relative grid position
                    int nOffsetX = 25;          //Margin, unit dp;
                    int nOffsetY = 2;
                    int nMarginId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlplayvideo_skip_margin");
                    if (nMarginId != 0) {
                        String s = m_MainAC.getResources().getString(nMarginId);
                        Log.i(TAG, "xlplayvideo_skip_margin: " + s);
                        // Expected format is "X|Y" in dp, for example "30|5" for a right margin of
                        // 30 and a top margin of 5; the pipe is escaped because split takes a
                        // regex.
                        String[] sa = s.split("\\|");
                        if (sa.length == 2) {
                            try {
                                // X is parsed into a local first, so if Y fails both defaults
                                // remain instead of a half-applied pair.
                                int nX = Integer.parseInt(sa[0]);
                                nOffsetY = Integer.parseInt(sa[1]);
                                nOffsetX = nX;
                            } catch (Exception e) {
                                Log.e(TAG, "xlplayvideo_skip_margin not valid");
                            }
                        } else
                            Log.e(TAG, "xlplayvideo_skip_margin not valid");

                    }
                    RelativeLayout.LayoutParams skipBtnPara;
                    skipBtnPara = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                    skipBtnPara.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    skipBtnPara.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    // The dp margin is converted to px and truncated: 25 dp at density 2.625 gives
                    // 65.625, stored as 65.
                    skipBtnPara.rightMargin = (int) (nOffsetX * XlUtil.getDensity(m_MainAC));
                    skipBtnPara.topMargin = (int) (nOffsetY * XlUtil.getDensity(m_MainAC));
                    m_Skipbtn.setLayoutParams(skipBtnPara);
                    m_Skipbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i(TAG, "video skip click!");
                            Stop();
                        }
                    });
                    XlUtil.setBtnTouchEffect(m_Skipbtn);
                } else
                    Log.i(TAG, "skip img not found: drawable/pv_skip.png");
                // Acts on ACTION_UP only, then returns true so the video view consumes every touch
                // event.
                m_VideoView.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                if (m_nSkipMode == SKIP_MODE_TOUCH_TO_SKIP)
                                    Stop();
                                else if (m_nSkipMode == SKIP_MODE_CLICK_TO_SHOW_BUTTON) {
                                    if (m_Skipbtn != null)
                                        m_Skipbtn.setVisibility(View.VISIBLE);
                                }
                                break;
                        }
                        return true;
                    }


                });

                // The video is added first so the skip button, added after it, sits above it in
                // the layout's child order.
                m_VideoLayout.addView(m_VideoView);
                if (m_Skipbtn != null)
                    m_VideoLayout.addView(m_Skipbtn);
                //Add to Root
                m_RootView.addView(m_VideoLayout);
                // Runs after m_VideoLayout exists and is attached, because each overlay is added
                // to it.
                InitAnimate();

            }
        });

    }

    /**
     * Play video. The video plays like an ad, fullscreen and locked, you must call Stop() to stop. It will stop when the video finished.
     *
     * @param fileName       Video filesName, could be assets.res.sdcard path. please reference:CheckFileExist
     * @param skipmode       skip mode,please reference：
     *                       SKIP_MODE_NO_SKIP        Not skippable
     *                       SKIP_MODE_TOUCH_TO_SKIP  Touch anywhere to skip
     *                       SKIP_MODE_SKIP_BUTTON    Top right corner shows quit button
     *                       SKIP_MODE_CLICK_TO_SHOW_BUTTON Touch anywhere to show quit button
     * @param loop           Repeat play
     * @param subtitleName:  Subtitle filename
     * @param animMode       Animation
     *                       ANIM_MODE_NONE        No animation
     *                       ANIM_MODE_PATCH       Show patch progress bar
     *                       ANIM_MODE_TOUCHSTART  Touch to start
     *                       ANIM_MODE_ANIMATE     Some animation
     */
    public void Play(String fileName, int skipmode, boolean loop, String subtitleName, int animMode) {
        // A second Play while a video is shown is ignored without any event.
        if (m_bIsPlaying) {
            Log.i(TAG, "video isPlaying!");
            return;
        }
        String sFile = CheckFileExist(fileName);
        // A missing video builds no view and reports VIDEO_EVENT_FINISH at once, on the caller's
        // thread.
        if (sFile.isEmpty()) {
            notifyOnEventListener(VIDEO_EVENT_FINISH);
            return;
        }
        m_kSubtitleFile = CheckFileExist(subtitleName);

        // -1, -1 makes initVideoView size the container to match the root.
        initVideoView(0, 0, -1, -1, skipmode, loop, animMode);
        StartVideo(sFile);
    }

    /**
     * Play video at the given position and size. You can call Stop to stop.
     *
     * @param fileName       Video filesName, could be assets.res.sdcard path. please reference:CheckFileExist
     * @param skipmode       skip mode,please reference：
     *                       SKIP_MODE_NO_SKIP        Not skippable
     *                       SKIP_MODE_TOUCH_TO_SKIP  Touch anywhere to skip
     *                       SKIP_MODE_SKIP_BUTTON    Top right corner shows quit button
     *                       SKIP_MODE_CLICK_TO_SHOW_BUTTON Touch anywhere to show quit button
     * @param loop           Repeat play
     * @param subtitleName:  Subtitle filename, If there are no subtitles, pass in ""
     * @param animMode       Animation
     *                       ANIM_MODE_NONE        No animation
     *                       ANIM_MODE_PATCH       Show patch progress bar
     *                       ANIM_MODE_TOUCHSTART  Touch to start
     *                       ANIM_MODE_ANIMATE     Some cute animation
     */
    public void Play(String fileName, int skipmode, boolean loop, int x, int y, int width, int height, String subtitleName, int animMode) {
        if (m_bIsPlaying) {
            Log.i(TAG, "video isPlaying!");
            return;
        }
        String sFile = CheckFileExist(fileName);
        if (sFile.isEmpty()) {
            notifyOnEventListener(VIDEO_EVENT_FINISH);
            return;
        }
        m_kSubtitleFile = CheckFileExist(subtitleName);

        initVideoView(x, y, width, height, skipmode, loop, animMode);
        StartVideo(sFile);
    }

    // Subtitles are loaded as WebVTT
    void setSubtitle() {
        FileInputStream inputStream = null;
        try {
            // An empty or missing path throws FileNotFoundException, which the catch below logs.
            inputStream = new FileInputStream(m_kSubtitleFile);
            final MediaFormat format =
                    MediaFormat.createSubtitleFormat(MediaFormat.MIMETYPE_TEXT_VTT, Locale.getDefault().getLanguage());
            // Marks the WebVTT track as forced, with the device's default language as its
            // language.
            format.setInteger(MediaFormat.KEY_IS_FORCED_SUBTITLE, 1);
            m_VideoView.addSubtitleSource(inputStream, format);
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage());
            Log.i(TAG, "Can't find Subtitle file: " + m_kSubtitleFile);
        }
    }

    void StartVideo(final String _kFile) {
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "video start: " + _kFile);
                // The path is either a cached file path, a filesystem path or an android.resource
                // URI from CheckFileExist.
                Uri uri = Uri.parse(_kFile);
                m_VideoView.setVideoURI(uri);
                m_nPosition = 0;
                m_VideoView.seekTo(m_nPosition);
                // The flag is set here on the UI thread, so Stop, Pause and Resume called before
                // this task runs find it false and do nothing.
                m_bIsPlaying = true;
                // The subtitle source is added after the URI is set and before start.
                setSubtitle();
                m_VideoView.start();
            }
        });
    }

    /**
     * Stop video
     */
    public void Stop() {
        // A Stop with no video only logs, so teardown and VIDEO_EVENT_FINISH happen once per video
        // when the calls come from the UI thread, where the task runs at once and clears the flag.
        if (m_bIsPlaying) {
            m_MainAC.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "Stop");
                    m_bIsPlaying = false;
                    if (m_VideoView != null) {
                        m_VideoView.stopPlayback();
                    }
                    if (m_VideoLayout != null) {
                        m_VideoLayout.removeAllViews();
                    }
                    m_RootView.removeView(m_VideoLayout);
                    // Dropping the references means the next Play builds a new layout, video view
                    // and skip button.
                    m_VideoView = null;
                    m_VideoLayout = null;
                    m_Skipbtn = null;
                    // Finish is reported after the views are removed, so a listener may call Play
                    // again from here.
                    notifyOnEventListener(VIDEO_EVENT_FINISH);
                }
            });
        } else
            Log.i(TAG, "No video is playing");
    }

    /**
     * Pause video
     */
    public void Pause() {
        if (m_bIsPlaying) {
            m_VideoView.pause();
            // The position is saved after pausing because Resume seeks back to it.
            m_nPosition = m_VideoView.getCurrentPosition();
            Log.i(TAG, "video pause!");
        }
    }

    /**
     * Resume video
     */
    public void Resume() {
        if (m_bIsPlaying) {
            m_VideoView.seekTo(m_nPosition);
            // The subtitle source is added again on each resume.
            setSubtitle();
            m_VideoView.start();
            Log.i(TAG, "video resume!");
        }
    }

    /**
     * Set whether animation is allowed to play.
     *
     * @param bEnable
     */
    public void SetVideoAnimateEnable(boolean bEnable) {
        Log.i(TAG, "SetVideoAnimateEnable");
        m_bAnimateEnable = bEnable;
    }

    //***********************************Animate **************************************
    void InitAnimate() {
        // Shared XlAnimate instance that runs the overlay animations.
        m_anim = XlAnimate.getInstance();
        if (m_nAnimMode == ANIM_MODE_PATCH) {
            Log.i(TAG, "InitAnimate patch mode");
            // The patch bar is 200 x 20 dp, scaled to pixels by density.
            int nWidth = (int) (200 * XlUtil.getDensity(m_MainAC));
            int nHeight = (int) (20 * XlUtil.getDensity(m_MainAC));
            m_ProgressBar = m_anim.SetProgressBar(m_MainAC, m_VideoLayout, nWidth, nHeight);
        } else if (m_nAnimMode == ANIM_MODE_TOUCHSTART) {
            Log.i(TAG, "InitAnimate touch to start mode");
            addAlphaBtn();
        } else if (m_nAnimMode == ANIM_MODE_ANIMATE) {
            Log.i(TAG, "InitAnimate anim mode");
            // The four overlays take the four corners: translate top-right, scale bottom-left,
            // sprite top-left and rotate bottom-right.
            addTranslateBtn();
            addScaleBtn();
            addSpriteBtn();
            addRotateBtn();
        }

    }

    /**
     * Refresh the percentage of the progress bar, which is only valid for ANIM_MODE_PATCH.
     *
     * @param nProg Range 0-100
     */
    public void SetPatchProgress(int nProg) {
        if (m_ProgressBar == null)
            return;
        // Values outside 0 to 100 are ignored, not clamped, so 150 leaves the bar unchanged.
        if (nProg >= 0 && nProg <= 100)
            m_ProgressBar.setProgress(nProg);

    }

    void addAlphaBtn() {
        // Any exception while building the view is logged and the method returns.
        try {
            m_AlphaView = new ImageView(m_MainAC);
            m_AlphaView.setBackgroundResource(XlUtil.GetResourseIdByName(m_MainAC, "drawable", "pv_touch_to_start"));
            m_AlphaView.setScaleType(ImageView.ScaleType.FIT_XY);
            int nWidth = (int) (ANIM_UI_WIDTH * XlUtil.getDensity(m_MainAC));
            int nHeight = (int) (ANIM_UI_HEIGHT * XlUtil.getDensity(m_MainAC));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nWidth, nHeight);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(CENTER_HORIZONTAL);
            params.bottomMargin = (int) (10 * XlUtil.getDensity(m_MainAC));
            m_AlphaView.setLayoutParams(params);
            m_anim.SetAlphaAnim(m_AlphaView, 0.5f, 5000);
            m_VideoLayout.addView(m_AlphaView);
            // Tapping the touch-to-start view stops the video, as the skip button does.
            m_AlphaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Stop();
                }
            });
            XlUtil.setBtnTouchEffect(m_AlphaView);
        } catch (Exception e) {
            Log.i(TAG, "pv_touch_to_start not found");
        }
    }

    /**
     * Top-left overlay whose frames XlAnimate loads from the asset folder runingcat_png; this
     * method has no catch of its own.
     */
    void addSpriteBtn() {
        m_PatherView = new ImageView(m_MainAC);
        int nParentViewHeight = (int) (ANIM_UI_HEIGHT * XlUtil.getDensity(m_MainAC));
        int nParentViewWidth = (int) (ANIM_UI_WIDTH * XlUtil.getDensity(m_MainAC));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nParentViewWidth, nParentViewHeight);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(ALIGN_PARENT_TOP);
        params.leftMargin = (int) (10 * XlUtil.getDensity(m_MainAC));
        params.topMargin = (int) (10 * XlUtil.getDensity(m_MainAC));
        m_PatherView.setLayoutParams(params);
        m_anim.SetFrameAnimByAssets(m_MainAC, m_PatherView, "runingcat_png");
        m_PatherView.setScaleType(ImageView.ScaleType.FIT_XY);
        m_VideoLayout.addView(m_PatherView);
    }

    void addScaleBtn() {
        try {
            m_ScaleView = new ImageView(m_MainAC);
            // The first sprite frame from assets is the still image for the scale, rotate and
            // translate overlays; a missing asset throws IOException, and the overlay is logged
            // and left out.
            InputStream in = m_MainAC.getAssets().open("runingcat_png/sprite_1.png");
            Drawable d = Drawable.createFromStream(in, null);
            in.close();
            m_ScaleView.setBackground(d);
            m_ScaleView.setScaleType(ImageView.ScaleType.FIT_XY);
            int nParentViewHeight = (int) (ANIM_UI_HEIGHT * XlUtil.getDensity(m_MainAC));
            int nParentViewWidth = (int) (ANIM_UI_WIDTH * XlUtil.getDensity(m_MainAC));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nParentViewWidth, nParentViewHeight);
            params.addRule(ALIGN_PARENT_LEFT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.leftMargin = (int) (10 * XlUtil.getDensity(m_MainAC));
            params.bottomMargin = (int) (10 * XlUtil.getDensity(m_MainAC));
            m_ScaleView.setLayoutParams(params);
            m_anim.SetScaleAnim(m_ScaleView, 0.8f, 0.8f, 1000);
            m_VideoLayout.addView(m_ScaleView);
        } catch (IOException e) {
            Log.i(TAG, "sprite_1.png not found");
        }
    }

    void addRotateBtn() {
        try {
            m_RotateView = new ImageView(m_MainAC);
            InputStream in = m_MainAC.getAssets().open("runingcat_png/sprite_1.png");
            Drawable d = Drawable.createFromStream(in, null);
            in.close();
            m_RotateView.setBackground(d);
            m_RotateView.setScaleType(ImageView.ScaleType.FIT_XY);
            int nParentViewHeight = (int) (ANIM_UI_HEIGHT * XlUtil.getDensity(m_MainAC));
            int nParentViewWidth = (int) (ANIM_UI_WIDTH * XlUtil.getDensity(m_MainAC));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nParentViewWidth, nParentViewHeight);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.rightMargin = (int) (10 * XlUtil.getDensity(m_MainAC));
            // The 25 dp bottom margin sets it higher than the scale overlay's 10 dp.
            params.bottomMargin = (int) (25 * XlUtil.getDensity(m_MainAC));
            m_RotateView.setLayoutParams(params);
            m_anim.SetRotateAnim(m_RotateView, 2000);
            m_VideoLayout.addView(m_RotateView);
        } catch (IOException e) {
            Log.i(TAG, "sprite_1.png not found");
        }
    }

    void addTranslateBtn() {

        try {
            m_TraslateView = new ImageView(m_MainAC);
            InputStream in = m_MainAC.getAssets().open("runingcat_png/sprite_1.png");
            Drawable d = Drawable.createFromStream(in, null);
            in.close();
            m_TraslateView.setBackground(d);
            m_TraslateView.setScaleType(ImageView.ScaleType.FIT_XY);
            int nParentViewHeight = (int) (ANIM_UI_HEIGHT * XlUtil.getDensity(m_MainAC));
            int nParentViewWidth = (int) (ANIM_UI_WIDTH * XlUtil.getDensity(m_MainAC));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nParentViewWidth, nParentViewHeight);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(ALIGN_PARENT_TOP);
            params.topMargin = (int) (10 * XlUtil.getDensity(m_MainAC));
            params.rightMargin = (int) (10 * XlUtil.getDensity(m_MainAC));
            m_TraslateView.setLayoutParams(params);
            m_VideoLayout.addView(m_TraslateView);
            m_anim.SetTraslateAnim(m_TraslateView, 0.0f, 20.0f, 600);
        } catch (IOException e) {
            Log.i(TAG, "sprite_1.png not found");
        }

    }


    /**
     * Detect if the file is exists, and return the request path if exists.
     * support:
     * assets:Can contain paths, for example: "aaa/bbb/ccc.mp4"; (if assets/aaa/bbb/ccc.mp4), copied to the external cache dir
     * Sdcard:Absolute path, for example: mnt/sdcard/download/aa.mp4;;
     * raw:raw/min or min.mp4, need raw directory (min shall be lowercase), place the video in the res/raw directory.
     *
     * @param filePath
     * @return playable path, or "" if not found
     */

    private String CheckFileExist(String filePath) {
        // getExternalCacheDir returns null when shared storage is unavailable, and then no lookup
        // is tried.
        if (m_MainAC == null || m_MainAC.getExternalCacheDir() == null) {
            Log.i(TAG, "CheckFileExist fail, activity || File = null");
            return "";
        }
        // Takes the base name: "aaa/bbb/ccc.mp4" gives "ccc.mp4", and a path with no slash is kept
        // whole because lastIndexOf returns -1.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        String cachePath = m_MainAC.getExternalCacheDir().getAbsolutePath() + "/xlsdk";
        File cacheFileDir = new File(cachePath);
        // The mkdirs result is ignored; an existing folder is fine.
        cacheFileDir.mkdirs();
        // Lookups run in order assets, then filesystem, then res/raw, and the first hit wins; an
        // asset is copied to cache/xlsdk under its base name, so two assets with the same base
        // name in different folders share one cache file.
        if (XlUtil.copyAssetFile(m_MainAC, filePath, cachePath + File.separator + fileName)) {
            Log.i(TAG, "File in assets move to " + cachePath + "/" + fileName);
            return cachePath + File.separator + fileName;
        }

        if (XlUtil.isFileExist(filePath)) {
            Log.i(TAG, "File is in sdcard.");
            return filePath;
        }

        // res/raw is searched by the base name without its extension: "raw/min.mp4" looks up
        // "min".
        int nRawId = XlUtil.GetResourseIdByName(m_MainAC, "raw", getFileNameNoEx(fileName));
        if (nRawId != 0) {
            Log.i(TAG, "File is in res/raw.");
            // The raw resource is addressed by numeric id, so the player opens it through the
            // package's resources.
            return "android.resource://" + m_MainAC.getPackageName() + "/" + nRawId;
        }
        Log.i(TAG, "file not found. path: " + filePath);
        return "";

    }

    /**
     * Cuts at the last dot: "a.b.mp4" gives "a.b", a name with no dot is returned unchanged, and
     * null or "" is returned as given.
     */
    private String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * Nested holder whose static field is set when the class is first loaded, which happens on the
     * first getInstance call.
     */
    private static class Holder {
        static final XlPlayVideo INSTANCE = new XlPlayVideo();
    }

}

/*
 * Runs looping view animations and a labelled progress bar through one shared instance. Four
 * methods build tween animations in code (fade, swing, spin, pulse) that repeat without end until
 * ClearAnim stops them, and SetAnimByXml starts one from a res/anim resource instead. Two methods
 * loop frame-by-frame images on an ImageView, either from numbered files in an assets folder
 * ordered by CFileNameCompare or from an anim resource. SetProgressBar adds a percentage bar to a
 * container and keeps the newest bar and its label in instance fields.
 */
package com.xl.sdk;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

public class XlAnimate
{
    /**
     * Created by getInstance on its first call, and every later call returns that same object, so
     * all callers share the progress-bar fields below.
     */
    static XlAnimate m_Inst = null;
    static final String TAG = "XlAnimate";
    /**
     * Holds the bar built by the latest SetProgressBar call; each call replaces it and its label,
     * so only the newest pair stays reachable here.
     */
    ProgressBar m_ProgressBar = null;
    TextView m_ProgressBarText = null;
    public static XlAnimate getInstance()
    {
        if (m_Inst == null)
        {
            m_Inst = new XlAnimate();
        }
        return  m_Inst;
    }

    //透明度动画,淡入淡出
    public void SetAlphaAnim(View ui, float to_alpha, long durationMillis) {
        if (null == ui) {
            return;
        }

        // Fades from fully opaque to to_alpha and, with REVERSE, back again; e.g. to_alpha 0.2
        // with 500 ms takes 1 s for one dim-and-restore cycle.
        Animation alphaAnim = new AlphaAnimation(1.0f, to_alpha);
        alphaAnim.setDuration(durationMillis);
        alphaAnim.setStartOffset(0);
        alphaAnim.setRepeatCount(Animation.INFINITE);
        alphaAnim.setRepeatMode(Animation.REVERSE);
        alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        ui.startAnimation(alphaAnim);
    }

    //平移
    public void SetTraslateAnim(View ui, float xOffset, float yOffset, long durationMillis) {
        if (null == ui) {
            return;
        }
        // Offsets are absolute pixels around the view's laid-out spot, so the view moves from
        // -offset to +offset; e.g. xOffset 20 carries it from 20 px left to 20 px right, and
        // REVERSE brings it back.
        Animation translateAnim = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, -xOffset,
                TranslateAnimation.ABSOLUTE, xOffset,
                TranslateAnimation.ABSOLUTE, -yOffset,
                TranslateAnimation.ABSOLUTE, yOffset);
        translateAnim.setDuration(durationMillis);
        translateAnim.setStartOffset(0);
        translateAnim.setRepeatCount(Animation.INFINITE);
        translateAnim.setRepeatMode(Animation.REVERSE);
        translateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        ui.startAnimation(translateAnim);
    }

    // 旋转
    public void SetRotateAnim(View ui,long durationMillis) {
        if (null == ui) {
            return;
        }
        // With the pivot at half the width and half the height, the view spins about its own
        // center. RESTART with a linear interpolator gives one full turn per durationMillis at
        // steady speed, with no pause between turns.
        Animation rotateAnim = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(durationMillis);
        rotateAnim.setStartOffset(0);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setRepeatMode(Animation.RESTART);
        rotateAnim.setInterpolator(new LinearInterpolator());
        ui.startAnimation(rotateAnim);
    }
    //缩放
    public void SetScaleAnim(View ui, float xScale, float yScale, long durationMillis) {
        if (null == ui) {
            return;
        }
        // Grows or shrinks about the view's center, from normal size to the given factors and
        // back. No interpolator is set, so Animation's default is used; e.g. xScale 1.2 pulses the
        // width between 100% and 120%.
        Animation scaleAnim = new ScaleAnimation(1.0f, xScale, 1.0f, yScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(durationMillis);
        scaleAnim.setRepeatCount(Animation.INFINITE);
        scaleAnim.setRepeatMode(Animation.REVERSE);
        ui.startAnimation(scaleAnim);
    }
    // 按帧资源合成序列帧动画,从asset目录加载
    public void SetFrameAnimByAssets(Activity ac, ImageView ui,String path)
    {
        if (null == ac || null == ui)
        {
            return ;
        }

        // The drawable is attached and started below even when the asset folder fails to open. On
        // IOException, the frames added so far, possibly none, are still shown.
        AnimationDrawable frameAnim = new AnimationDrawable();
        AssetManager mgr = ac.getAssets();//得到AssetManager
        try {
            // list returns bare file names without the folder, which is why path is joined back on
            // when each frame is opened.
            String[] frameNames = mgr.list(path);
            if(frameNames.length == 0)
            {
                Log.e(TAG,"not file under "+path);
                return;
            }

            // Sorts by the number between the last underscore and the last dot, so frame_2.png
            // comes before frame_10.png, where plain string order would put it after.
            Arrays.sort(frameNames,new CFileNameCompare());
            for (int i =0;i<frameNames.length;++i) {
                // The stream is closed in finally even if decoding throws, so each asset is
                // released before the next one is opened.
                InputStream is = mgr.open(path+"/"+frameNames[i]);
                Bitmap bm;
                try {
                    bm = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
                BitmapDrawable frame = new BitmapDrawable(ac.getResources(),bm);
                // Each frame shows for 100 ms, so ten files loop once per second.
                frameAnim.addFrame(frame, 100);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,"Anim resource not found at path: " + path);
        }

        frameAnim.setOneShot(false); //不会停在最后动画
        ui.setImageDrawable(frameAnim);
        frameAnim.start();
    }

    // 按帧动画通过xml加载
    public void SetFrameAnimByXml(Activity ac, ImageView ui,String name)
    {
        if (null == ac || null == ui)
        {
            return ;
        }

        // A zero id is treated as no such anim resource, and the method then does nothing. The
        // resource must define a frame animation, because the drawable is cast to
        // AnimationDrawable.
        int resId = XlUtil.GetResourseIdByName(ac,"anim",name);
        if (resId != 0)
        {
            ui.setImageResource(resId);
            AnimationDrawable animationDrawable = (AnimationDrawable)ui.getDrawable();
            animationDrawable.start();
        }
    }
    /**
     * Orders asset names by their numeric suffix. If either suffix is not an integer, the pair
     * compares equal and the sort decides their order.
     */
    private class CFileNameCompare implements Comparator<String> {
        @Override
        public int compare(String s, String p) {
            // e.g. run_07.png yields 07, which parses to 7. With no underscore, lastIndexOf gives
            // -1, so the text starts at index 0.
            String s_name = s.substring(s.lastIndexOf("_")+1,s.lastIndexOf("."));
            String p_name = p.substring(p.lastIndexOf("_")+1,p.lastIndexOf("."));
            Log.d(TAG,"CFileNameCompare "+s+" "+p);
            int i = 0;
            int j = 0;
            try{
                i = Integer.valueOf(s_name);
                j = Integer.valueOf(p_name);
            }catch (NumberFormatException e)//捕获一个NumberFormatException错误
            {
                return 0;
            }
            if(i<j){
                return -1;
            }else if(i>j){
                return 1;
            }else {
                return 0;
            }

        }
    }


    // 创建由XML文件定义的动画（res/anim）
    public void SetAnimByXml(Activity ac, View uv,String name) {
        if (null == uv || null == ac)
            return;

        // XML形式的动画
        int resId = XlUtil.GetResourseIdByName(ac,"anim",name);
        // Unlike SetFrameAnimByXml, a missing resource is logged here.
        if (resId != 0) {
            Animation aniUtil = AnimationUtils.loadAnimation(ac, resId);
            uv.startAnimation(aniUtil);
        } else {
            Log.e(TAG,"Anim resource "+name+" not found");
        }
    }

    public ProgressBar  SetProgressBar(Activity ac,ViewGroup uv,int width,int height)
    {
        if (null == ac || null == uv)
        {
            return null;
        }
        // The wrapper is width by height, centered horizontally and pinned to the container's
        // bottom with a 10 dp gap (10 times the screen density in pixels).
        RelativeLayout bgUI = new RelativeLayout(ac);
        RelativeLayout.LayoutParams bgUILp = new RelativeLayout.LayoutParams(width, height);
        bgUI.setLayoutParams(bgUILp);
        bgUILp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bgUILp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bgUILp.bottomMargin = (int)(10 * XlUtil.getDensity(ac) );
        final TextView tv = new TextView(ac);
        ProgressBar progressBar = null;
        // The anonymous subclass copies every setProgress value into the label as a percent, e.g.
        // 42 shows 42%. Since the max is 100, the value is the percent.
        progressBar = new ProgressBar(ac, null, android.R.attr.progressBarStyleHorizontal) {
            @Override
            public void setProgress(int progres) {
                super.setProgress(progres);
                tv.setText(progres+"%");
            }
        };
        RelativeLayout.LayoutParams progressBarLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(progressBarLP);
        progressBar.setMax(100);//设置最大值
        // This updates only this bar's own label, which also gets its "0%" directly below.
        progressBar.setProgress(0);//设置进度
        m_ProgressBar = progressBar;
        tv.setText("0%");
        RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The label sits at the wrapper's right end, vertically centered, and is added after the
        // bar so it draws on top of it.
        textLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textLP.addRule(RelativeLayout.CENTER_VERTICAL);

        tv.setLayoutParams(textLP);
        tv.setTextColor(Color.BLUE);
        m_ProgressBarText = tv;

        bgUI.addView(progressBar);
        bgUI.addView(tv);
        // The centering and bottom-alignment rules take effect only when uv is a RelativeLayout.
        uv.addView(bgUI);

        return m_ProgressBar;
    }



    // 取消所有动画并清理他们所占用的资源
    public void ClearAnim(View uv) {
        if (null == uv)
        {
            return ;
        }
        // Stops only the Animation started through startAnimation on this view; a frame
        // AnimationDrawable set as an ImageView's image keeps running.
        uv.clearAnimation();
    }



}

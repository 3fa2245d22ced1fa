/*
 * Hosts a full-screen or fragment-embedded web page with a title bar, a back button, a close
 * button and a loading spinner, and handles file and camera uploads requested by the page. The
 * host calls onCreate to inflate the layout, then onViewCreated to wire the views, read the URL
 * from fragment arguments or intent extras, load it, and start the permission chain that enables
 * camera capture. The WebView clients feed page events back into the spinner and title, and the
 * file chooser hands its answer back through onActivityResult. finish tears the WebView down and
 * closes the fragment or activity; in activity mode it stores the process id so finishProcess can
 * later kill that process.
 */
package com.xl.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

  public class XlFloatWebViewImp {

    /**
     * Static, so the camera-capture choice made by the permission chain in onViewCreated is shared
     * by every instance in the process; onShowFileChooser reads it.
     */
    private static boolean CAMERA_UPLOAD = false;
    private static boolean FILE_UPLOAD = true;
    private static String FILE_SEARCH_TYPE = "image/*";
    /**
     * Pending answer for onShowFileChooser; it is answered and cleared in onActivityResult, or
     * answered with null when a new chooser replaces it.
     */
    private ValueCallback<Uri[]> m_FilePathCallback = null;
    /**
     * Pending answer for the older openFileChooser path, answered and cleared in onActivityResult.
     */
    private ValueCallback<Uri> m_UploadMsg = null;
    /**
     * "file:" URI string of the camera output file; onActivityResult uses it when the result
     * intent is null.
     */
    private String m_PhotoMsg = null;
    Activity m_MainAC;
    View m_FloatWebView;
    WebView m_WebView;
    Button m_Prevbtn;
    TextView m_WebViewTitle;
    ProgressBar m_Spin;
    XlPermissionCheck m_kPermission;
    /**
     * Set from the integer resource xlfloatball_camera; stays 0 when that resource is absent,
     * which disables the permission request.
     */
    int m_nCamera = 0;
    boolean m_bIsFragment;
    static final String TAG = "XlFloatWebViewImp";
    final float BUTTON_CLICK_DOWN_ALPHA = 0.6f;
    final int BUTTON_CLICK_OUTSIDE_RANGE = 10;
    String[] RequirePermissionList = new String[0];
    String[] RequirePermissionList2 = new String[]{Manifest.permission.CAMERA};

    /**
     * Must run before onViewCreated, which looks up every child view in the layout inflated here;
     * the returned view is the content the host activity or fragment shows.
     */
    public View onCreate(Activity kMainAC, Bundle bundle) {

        Log.i(TAG,"onCreate");

        m_MainAC = kMainAC;

        //屏幕常亮
        kMainAC.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The layout is looked up by name at runtime rather than through R.
        int nLayoutId = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_floatwebview");
        m_FloatWebView = m_MainAC.getLayoutInflater().inflate(nLayoutId, null, false);
        return m_FloatWebView;
    }

    /**
     * bIsFragment selects where the URL comes from and how finish closes the page, and is kept for
     * those later calls.
     */
    public void onViewCreated(boolean bIsFragment) {
        m_bIsFragment = bIsFragment;
        if (bIsFragment){
            FrameLayout kLayout = m_FloatWebView.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "floatwebview_framelayout"));
            // In fragment mode the background is cleared so the host shows through, while
            // clickable stops touches from reaching views underneath.
            kLayout.setBackground(null); //显示透明
            kLayout.setClickable(true); //防止穿透点击
        }

        //title
        int nLayoutId_0 = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_fw_title");
        m_WebViewTitle  = m_FloatWebView.findViewById(nLayoutId_0);

        //webview
        int nLayoutId_1 = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_fw_webview");
        m_WebView = (WebView) m_FloatWebView.findViewById(nLayoutId_1);

        m_WebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i(TAG,"onKey");
                // Both the down and up events of Back are consumed, but the action runs only on
                // up, so one press navigates or closes once.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });
        // The clients and settings are installed here, before loadUrl further down, so the first
        // page already gets spinner and title updates.
        initWebView(m_WebView);
        
        //spin
        int nLayoutId_2 = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_fw_spin");
        m_Spin = m_FloatWebView.findViewById(nLayoutId_2);
        m_Spin.setVisibility(View.INVISIBLE); //默认透明
        m_Spin.setBackground(new ColorDrawable(Color.TRANSPARENT));  //默认透明
        // MULTIPLY tints the spinner's indeterminate drawable with the given color.
        m_Spin.getIndeterminateDrawable().setColorFilter(Color.parseColor("#9AFEFF"), PorterDuff.Mode.MULTIPLY);

        //prev page
        int nLayoutId_3 = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_fw_prev");
        m_Prevbtn = m_FloatWebView.findViewById(nLayoutId_3);
        m_Prevbtn.setOnTouchListener(new View.OnTouchListener() {
            // Counts ACTION_MOVE events since the last ACTION_DOWN; a release after fewer than
            // BUTTON_CLICK_OUTSIDE_RANGE moves counts as a tap.
            int nIsMove = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //判断触摸动作
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        nIsMove=0;
                        v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        nIsMove++;
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1.0f);
                        if (nIsMove < BUTTON_CLICK_OUTSIDE_RANGE && m_WebView !=  null ) {
                            m_WebView.goBack();
                        }
                        break;
                }
                // Returning false leaves the event to the button's normal handling as well.
                return false;
            }
        });

        //close
        int nLayoutId_4 = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_fw_close");
        Button Closebtn = m_FloatWebView.findViewById(nLayoutId_4);
        Closebtn.setOnTouchListener(new View.OnTouchListener() {
            int nIsMove = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //判断触摸动作
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        nIsMove=0;
                        v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        nIsMove++;
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1.0f);
                        // Same tap test as the back button: 9 moves or fewer closes the page, 10
                        // or more is treated as a drag and ignored.
                        if (nIsMove < BUTTON_CLICK_OUTSIDE_RANGE) {
                            finish();
                        }
                        break;
                }
                return false;
            }
        });

        String strUrl = "";
        String target = "";
        if (m_bIsFragment) {
            // Without a fragment instance there are no arguments to read, so the page is closed
            // before any URL is loaded.
            if (XlFloatWebViewFragment.getInstance() == null) {
                Log.e(TAG, "XlFloatWebViewFragment.getInstance() is null");
                finish();
                return;
            }
            Bundle kBundle = XlFloatWebViewFragment.getInstance().getArguments();
            strUrl = kBundle.getString("weburl");
            target = kBundle.getString("target");
        }
        else{
            Intent kIntent = m_MainAC.getIntent();
            strUrl = kIntent.getStringExtra("weburl");
            target = kIntent.getStringExtra("target");
        }
        Log.i(TAG,strUrl);
        m_WebView.loadUrl(strUrl);


        //camera
        m_kPermission = new XlPermissionCheck(m_MainAC);
        // Results arrive as "permission:flag" strings, where the code treats flag "1" as granted;
        // storage is asked first and, only if granted, camera is asked next, and camera capture is
        // enabled only when both succeed.
        m_kPermission.setOnEventListener(new XlPermissionCheck.OnEventListener() {
            @Override
            public void onEventCall(int requestType, String... strValue) {
                if(requestType == RequestCodes.PERMISSION_FLOATWEBVIEW){
                    // kTemp[0] is the permission name and kTemp[1] the flag, for example
                    // "android.permission.CAMERA:1" enables camera capture.
                    String[] kTemp = strValue[0].split(":");
                    switch (kTemp[0]){
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        {
                            if(kTemp[1].contentEquals("1")){
                                m_kPermission.RequestPermission(Manifest.permission.CAMERA, RequestCodes.PERMISSION_FLOATWEBVIEW);
                            }
                            else{
                                CAMERA_UPLOAD = false;
                            }
                        }
                        break;
                        case Manifest.permission.CAMERA:
                        {
                            if(kTemp[1].contentEquals("1")){
                                CAMERA_UPLOAD = true;
                            }
                            else{
                                CAMERA_UPLOAD = false;
                            }
                        }
                        break;
                    }
                }
            }
        });
        int nID = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlfloatball_camera");
        if(nID != 0 ) { m_nCamera = m_MainAC.getResources().getInteger(nID); }
        // The permission chain starts only for target "cs" with the camera resource set to 1; any
        // other value of m_nCamera turns camera capture off.
        if (target.contentEquals("cs")){
            if (m_nCamera == 1) {
                m_kPermission.RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RequestCodes.PERMISSION_FLOATWEBVIEW);
            }
            else{
                CAMERA_UPLOAD = false;
            }
        }
        Log.d(TAG, "create done");
    }

    /**
     * Teardown order matters: clients are detached and JavaScript disabled before destroy, so no
     * callback reaches this object from a dying WebView.
     */
    public void finish(){
        Log.i(TAG,"finish");
        m_WebView.removeAllViews();
        m_WebView.setWebChromeClient(null);
        m_WebView.setWebViewClient(null);
        m_WebView.getSettings().setJavaScriptEnabled(false);
        m_WebView.clearCache(true);
        m_WebView.destroy();

        if (m_bIsFragment) {
            if (XlFloatWebViewFragment.getInstance() != null) {
                XlFloatWebViewFragment.getInstance().finish();
            }
            else{
                Log.e(TAG, "XlFloatWebViewFragment.getInstance() is null");
                // Fallback when the fragment instance is gone: if the fragment is still registered
                // under its tag, popping the back stack removes it.
                Fragment fragment = m_MainAC.getFragmentManager().findFragmentByTag("XlFloatWebViewFragment");
                if (fragment != null) {
                    m_MainAC.getFragmentManager().popBackStack();
                }
            }
        }
        else{
            // Clearing the decor view drops the web page from the window before the activity
            // finishes.
            ViewGroup Container = (ViewGroup) m_MainAC.getWindow().getDecorView();
            Container.removeAllViews();

            //关闭界面
            m_MainAC.finish();
            //保存pid
            SavePID(m_MainAC, android.os.Process.myPid());
        }
    }

    public void onBackPressed() {
        Log.i(TAG,"onBackPressed");

        // Walks back through the page history first; only when there is none left does Back close
        // the page, reporting RESULT_CANCELED to the caller.
        if(m_WebView.canGoBack()){
            m_WebView.goBack();
        }
        else {
            m_MainAC.setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(m_kPermission != null) {
            // Forwards results to the permission helper, which in turn calls the listener set in
            // onViewCreated.
            m_kPermission.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    public void onPause(){
        Log.i(TAG,"onPause");
    }

    public void onResume(){
        Log.i(TAG,"onResume");
    }

    public void onStop(){
        Log.i(TAG,"onStop");
    }

    public void onStart(){
        Log.i(TAG,"onStart");
    }

    public void onDestroy(){
        Log.i(TAG,"onDestroy");
    }

    /**
     * Called with the host activity: in fragment mode it closes the fragment, otherwise it kills
     * the separate web view process recorded by SavePID.
     */
    public void onDestroy(Activity activity){
        if(activity != null) {
            if (m_bIsFragment) {
                if (XlFloatWebViewFragment.getInstance() != null) {
                    XlFloatWebViewFragment.getInstance().finish();
                }
            }
            else {
                finishProcess(activity);
            }
        }
    }

    /**
     * 接收文件
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG,  String.format("onActivityResult! requestCode:%d resultCode:%d ", requestCode, resultCode));

        // Only results of the upload chooser are handled; other request codes are ignored.
        if(requestCode != RequestCodes.FILE_UPLOAD_REQUEST)
            return;

        Uri[] results = null;
        // A cancelled chooser leaves results null, and the callback is still answered with null
        // below so the page can open the chooser again.
        if (resultCode == Activity.RESULT_OK && (m_FilePathCallback != null)) {
            if (intent == null) {
                // If there is not data, then we may have taken a photo
                if (m_PhotoMsg != null) {
                    results = new Uri[]{Uri.parse(m_PhotoMsg)};
                }
            } else {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        if (m_FilePathCallback != null) {
            m_FilePathCallback.onReceiveValue(results);
            m_FilePathCallback = null;
        }
        if (m_UploadMsg != null) {
            Uri result = (resultCode == Activity.RESULT_OK && intent != null) ? intent.getData() : null;
            m_UploadMsg.onReceiveValue(result);
            m_UploadMsg = null;
        }
        // Runs after every upload result, deleting an empty photo file or shrinking a large one.
        clear_image();
    }

    private void initWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();

        //支持viewport
        webSettings.setUseWideViewPort(true);
        // With wide viewport on, pages are zoomed out to fit the screen width when first shown.
        webSettings.setLoadWithOverviewMode(true);
        //设置JavaScript可用
        webSettings.setJavaScriptEnabled(true);

        //解决图片不显示
        webSettings.setLoadsImagesAutomatically(true);

        //开启webview的数据库功能
        webSettings.setDatabaseEnabled(true);

        // 支持屏幕缩放
        webSettings.setSupportZoom(true);
        //支持放大缩小
        webSettings.setBuiltInZoomControls(true);
        //是否显示缩放按钮
        webSettings.setDisplayZoomControls(false);

        Log.i(TAG,"getDefaultTextEncodingName :" + webSettings.getDefaultTextEncodingName());

        //字符编码
        webSettings.setDefaultTextEncodingName("UTF-8");

        Log.i(TAG,"getDefaultTextEncodingName :" + webSettings.getDefaultTextEncodingName());
        
        //开启Dom storage 功能
        webSettings.setDomStorageEnabled(true);

        //滚动条覆盖在内容之上
        webView.setScrollBarStyle(webView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Focus lets the WebView receive key events, including the Back key handled by the
        // listener in onViewCreated.
        webView.requestFocus();
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    public class MyWebViewClient extends WebViewClient {
        String errorHtml = "<html><body><h1>Page not find!</h1></body></html>";
        /**
         * Every navigation is taken over: URLs containing "http" are loaded in this same view, and
         * all others are dropped because true tells the WebView not to load them.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading: " + url);

            // 重定向一下
            if (url.contains("http") || url.contains("https")) {
                view.loadUrl(url);
            }
            return true;
        }

        // 在页面开始加载时显示一个进度条。
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG, "onPageStarted url:" + url);
            showSpin();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "onPageFinished url:" + url);
            hideSpin();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i(TAG, "-MyWebViewClient->onReceivedError()--\n errorCode=" + errorCode + " \ndescription=" + description + " \nfailingUrl=" + failingUrl);
            // Replaces the failed page with the inline error HTML, and hides the spinner in case
            // no finish event follows.
            view.loadData(errorHtml, "text/html", "UTF-8");
            hideSpin();
        }

    }

    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            //在这里解析url或者message
            Log.i(TAG, "onJsAlert:" + message);
            //并给js返回值
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            //在这里解析url或者message
            Log.i(TAG, "onJsConfirm:" + message);
            //并给js返回值
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.i(TAG, "onReceivedTitle:" + title);
            m_WebViewTitle.setText(title);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,String capture) {
            if (FILE_UPLOAD) {
                m_UploadMsg = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(FILE_SEARCH_TYPE);
                m_MainAC.startActivityForResult(Intent.createChooser(i, "File Chooser"),  RequestCodes.FILE_UPLOAD_REQUEST);
            }
        }

        @TargetApi(21)
        @Override
        public boolean onShowFileChooser(WebView webView,ValueCallback<Uri[]>filePathCallback,FileChooserParams fileChooserParams){
            if (FILE_UPLOAD) {
                // A still-pending callback is answered with null first, since the WebView waits
                // for an answer to each chooser request.
                if (m_FilePathCallback != null) {
                    m_FilePathCallback.onReceiveValue(null);
                }
                m_FilePathCallback = filePathCallback;

                Intent mFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                mFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                mFileIntent.setType(FILE_SEARCH_TYPE);

                Intent [] ExtIntents;
                if(CAMERA_UPLOAD){
                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (captureIntent.resolveActivity(m_MainAC.getPackageManager()) != null) {
                        // Create the File where the photo should go
                        try {
                            // create_image throws if the Pictures directory cannot be written;
                            // m_PhotoFile then keeps its previous value.
                            m_PhotoFile = create_image();
                            captureIntent.putExtra("PhotoPath", m_PhotoMsg);
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                            Log.e(TAG, "Image file creation failed", ex);
                        }
                        if (m_PhotoFile != null) {
                            m_PhotoMsg = "file:" + m_PhotoFile.getAbsolutePath();
                            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(m_PhotoFile));
                        } else {
                            // With no photo file the capture intent is dropped, so the chooser
                            // shows only the file picker.
                            captureIntent = null;
                        }
                    }
                    if(captureIntent != null) {
                        ExtIntents = new Intent[]{  captureIntent };
                    }
                    else{
                        ExtIntents = new Intent[0];
                    }
                }
                else{
                    ExtIntents = new Intent[0];
                }

                // The chooser lists the file picker as its main choice and the camera capture, if
                // any, as an extra entry.
                Intent mIntent = new Intent(Intent.ACTION_CHOOSER);
                mIntent.putExtra(Intent.EXTRA_INTENT, mFileIntent);
                mIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
                mIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, ExtIntents);
                m_MainAC.startActivityForResult(mIntent, RequestCodes.FILE_UPLOAD_REQUEST);
            }
            return true;
        }
    }

    /**
     * Stores the pid in private preferences under the key "pid"; apply writes it asynchronously.
     */
    static void SavePID(Activity activity, int pid)
    {
        if(activity == null) {return;}

        SharedPreferences kSharedHandle = activity.getSharedPreferences (XlFloatWebViewImp.STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor kEditor = kSharedHandle.edit();
        kEditor.putInt("pid", pid);
        kEditor.apply();
    }


    /**
     * Returns 0 when no pid has been saved, or after finishProcess has reset it.
     */
    static int GetPID(Activity activity)
    {
        SharedPreferences kSharedHandle = activity.getSharedPreferences (XlFloatWebViewImp.STORE_NAME, Context.MODE_PRIVATE);
        return kSharedHandle.getInt("pid", 0);
    }

    final static String STORE_NAME = "xlSDK_FloatView_Prefs";
    /**
     * Kills the process only when the stored pid belongs to a running process named package +
     * ":xlFloatWebView", so a stale pid that is now used by another process is left alone.
     */
    public static void finishProcess(Activity activity)
    {
        int pid =  GetPID(activity);
        String process_name = activity.getPackageName() + ":xlFloatWebView";
        Log.d(TAG, "try kill process: " + process_name + " pid:" + pid);

        ActivityManager am   = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if(am == null) {
            Log.i(TAG, "finishProcess ActivityManager is null");
            return;
        }

        List<ActivityManager.RunningAppProcessInfo> proc = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo element : proc) {
            if (element.pid == pid) {
                String ps = element.processName;
                if (!TextUtils.isEmpty(ps)) {
                    if(ps.contentEquals(process_name)) {
                        Log.d(TAG, "finish process: " + process_name + " pid:" + pid);
                        // The stored pid is reset to 0 before the kill, so a repeated call finds
                        // nothing to kill.
                        SavePID(activity, 0);
                        android.os.Process.killProcess(pid);
                        break;
                    }
                }
            }
        }
    }

    public void showSpin(){
        if(m_Spin != null)
            m_Spin.setVisibility(View.VISIBLE);
    }

    public void hideSpin(){
        if(m_Spin != null)
            m_Spin.setVisibility(View.INVISIBLE);
    }

    private File  m_PhotoFile = null;
    private File create_image() throws IOException {
        Date tDate = Calendar.getInstance().getTime();
        // Create an image file name
        String sDate = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss").format(tDate);
        String imageFileName = "file_" + sDate + "_";
        // Photos are written to the shared public Pictures directory.
        File storageDir = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName,  ".png", storageDir);
        Log.d(TAG, "create photoFile: " + imageFile.getName());
        return imageFile;
    }

    private void clear_image(){
        if(m_PhotoFile != null){
            // A zero-length file means the camera wrote nothing, for example when the user picked
            // a file instead, so it is deleted.
            if(m_PhotoFile.length() <= 0) {
                Log.d(TAG, "delete photoFile: " + m_PhotoFile.getName());
                m_PhotoFile.delete();
            }
            else{
                resize_image();
            }
        }
    }

    private void resize_image(){
        if(m_PhotoFile != null) {
            // Files of 2*1024*1024 = 2,097,152 bytes or less are kept as they are.
            if(m_PhotoFile.length() <= 2*1024*1024){
                return;
            }
            Log.d(TAG, String.format("resize photoFile: %s", m_PhotoFile.getAbsolutePath()));
            float fOldLength = m_PhotoFile.length()/1024.0f;
            int nSample = 4;
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 decodes every fourth pixel in each direction, so a 4000x3000
            // photo is decoded as 1000x750, about a sixteenth of the pixels.
            options.inSampleSize = nSample;
            Bitmap kImage = BitmapFactory.decodeFile(m_PhotoFile.getAbsolutePath(), options);
            if(kImage != null) {
                // The target size equals the decoded size, so this copies the bitmap without
                // scaling it further.
                Bitmap kSImage = Bitmap.createScaledBitmap(kImage, kImage.getWidth(), kImage.getHeight(), false);
                FileOutputStream kStream = null;
                try {
                    kStream = new FileOutputStream(m_PhotoFile);
                    // PNG is lossless, so the quality value 100 has no effect; the file shrinks
                    // only through the smaller pixel size, and the file is overwritten in place.
                    kSImage.compress(Bitmap.CompressFormat.PNG, 100, kStream);
                    kStream.flush();
                    kStream.close();
                    kImage.recycle();
                    kSImage.recycle();
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                } finally {
                    if (kStream != null) {
                        try { kStream.close(); } catch (IOException ignored) { }
                    }
                }
            }
            Log.d(TAG, String.format("resize photoFile! from: %.2f(k) to: %.2f(k))", fOldLength, m_PhotoFile.length()/1024.0f));
        }
    }
}

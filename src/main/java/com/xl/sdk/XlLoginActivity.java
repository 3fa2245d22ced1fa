/*
 * Runs the login screen as a full activity: it creates an XlLoginImp, shows the view that
 * XlLoginImp builds, and passes every lifecycle, permission and activity-result callback on to it.
 * Calling onViewCreated with false puts XlLoginImp in activity mode, where closing finishes this
 * activity.
 */
package com.xl.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class XlLoginActivity extends Activity {

    final String TAG = "XlLoginActivity";
    XlLoginImp m_XlLoginImp;
    Activity mThisActivity;

    @Override
    protected void attachBaseContext(Context base)
    {
        // The context is replaced by the one XlUtil.setLanguage returns for the stored language
        // before it is attached, so the layout and strings loaded later come from that context.
        base = XlUtil.setLanguage(base,XlUtil.loadLanguage(base));
        super.attachBaseContext(base);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.i(TAG, "XlLoginActivity onCreate");
        m_XlLoginImp = new XlLoginImp();
        setContentView( m_XlLoginImp.onCreate(this, savedInstanceState));
        
        // Must come after setContentView, because XlLoginImp.onViewCreated looks up views in the
        // layout that onCreate inflated.
        m_XlLoginImp.onViewCreated(false);
       

        Log.d(TAG, "create done");
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go straight to XlLoginImp, which passes them to
        // XlUtil.onRequestPermissionsResult.
        m_XlLoginImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();

        m_XlLoginImp.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_XlLoginImp.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        m_XlLoginImp.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        m_XlLoginImp.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_XlLoginImp.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_XlLoginImp.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Thin Activity shell that hands its view creation and every forwarded callback to an XlStartupImp
 * instance. Before any resources load, it wraps its base context with the saved language. onCreate
 * builds the helper, sets the view it returns and then calls onViewCreated. Each later callback
 * assumes the helper already exists.
 */
package com.xl.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class XlStartupActivity extends Activity
{
    final String TAG = "XlStartupActivity";
    XlStartupImp m_XlStartupImp;
    
    @Override
    protected void attachBaseContext(Context context) {
        // Wrapping the context here, before onCreate, makes every resource lookup in this activity
        // use the stored language.
        super.attachBaseContext(XlUtil.setLanguage(context, XlUtil.loadLanguage(context)));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        m_XlStartupImp = new XlStartupImp();
        View view = m_XlStartupImp.onCreate(this, savedInstanceState);
        setContentView(view);
        // Called only after setContentView, so the helper can rely on the view being attached.
        m_XlStartupImp.onViewCreated(false);
        Log.d(TAG, "create done");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key notifies the helper, finishes the activity and returns true so the system
        // handles the key no further.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            m_XlStartupImp.onBackPressed();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to the helper; the superclass method is not called.
        m_XlStartupImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    @Override
    protected void onPause() {
        // In each lifecycle forward the superclass runs first, then the helper.
        super.onPause();
        m_XlStartupImp.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        m_XlStartupImp.onResume();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        m_XlStartupImp.onStop();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        m_XlStartupImp.onStart();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_XlStartupImp.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_XlStartupImp.onActivityResult(requestCode, resultCode, data);
    }
}

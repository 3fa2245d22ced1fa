/*
 * Runs the logged-in screen as a full activity: it creates an XlLoginedImp, shows the view
 * returned by its onCreate, starts it in activity mode with onViewCreated(false), and passes
 * lifecycle, permission and activity-result callbacks on to it.
 */
package com.xl.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public class XlLoginedActivity extends Activity {

    final String TAG = "XlLoginedActivity";
    XlLoginedImp m_XlLoginedImp;

    @Override
    protected void attachBaseContext(Context base) {
        // Applies the stored language to the base context before the activity uses any resources.
        base = XlUtil.setLanguage(base, XlUtil.loadLanguage(base));
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        m_XlLoginedImp = new XlLoginedImp();
        setContentView(m_XlLoginedImp.onCreate(this, savedInstanceState));
        m_XlLoginedImp.onViewCreated(false);

        Log.d(TAG, "create done");
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled on key down: XlLoginedImp.onBackPressed runs first and then the
        // activity finishes. Returning true stops the default back handling from also running.
        // Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            m_XlLoginedImp.onBackPressed();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to XlLoginedImp.
        m_XlLoginedImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();

        m_XlLoginedImp.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_XlLoginedImp.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        m_XlLoginedImp.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        m_XlLoginedImp.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_XlLoginedImp.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_XlLoginedImp.onActivityResult(requestCode, resultCode, data);
    }
    
}

/*
 * Hosts XlCreateImp as a full activity. The language saved by XlUtil is applied to the base
 * context before creation, and onCreate uses the view XlCreateImp builds as its content. Pause,
 * resume, permission and activity results are passed on to it after the framework's own handling.
 */
package com.xl.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class XlCreateActivity extends Activity
{
    final String TAG = "XlCreateActivity";
    Activity mThisActivity;
    XlCreateImp m_XlCreateImp;

    @Override
    protected void attachBaseContext(Context newBase) {
        String lan = XlUtil.loadLanguage(newBase);
        // Wrapping the context here, before onCreate, makes resources and inflated text resolve in
        // the saved language.
        super.attachBaseContext(XlUtil.setLanguage(newBase, lan));
    }
    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        Log.d(TAG, "onCreate");
        m_XlCreateImp = new XlCreateImp();
        setContentView(m_XlCreateImp.onCreate(this,saved));
        // This host passes false, where both fragment hosts pass true.
        m_XlCreateImp.onViewCreated(false);

        Log.d(TAG, "create done");
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        m_XlCreateImp.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
    @Override
    protected void onPause() {
        super.onPause();
        m_XlCreateImp.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        m_XlCreateImp.onResume();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_XlCreateImp.onActivityResult(requestCode, resultCode, data);
    }
}

package com.xl.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xl.sdk.ibridge.JXLSDKMgr;

/**
 * Fragment form of the startup screen, placed in android.R.id.content. Only one instance is
 * tracked in m_XlStartupFragment. Lifecycle calls go to an XlStartupImp that runs in fragment mode.
 */
public class XlStartupFragment extends Fragment{
    
    static final String TAG = "XlStartupFragment";
    Activity            m_MainAC;
    XlStartupImp         m_XlStartupImp;
    static XlStartupFragment m_XlStartupFragment = null;
       
    public static void instanceView(Activity activity, String type) 
    {
        Log.i(TAG, "instanceView");
        // While an instance is tracked, a new request is ignored apart from the log line.
        if(m_XlStartupFragment == null) 
        {
            FragmentTransaction fragmentTransaction =  activity.getFragmentManager().beginTransaction();
            m_XlStartupFragment = new XlStartupFragment();
            // replace removes whatever fragments currently fill the content container, so this
            // screen takes the place of the previous one.
            fragmentTransaction.replace(android.R.id.content, m_XlStartupFragment, TAG);
            fragmentTransaction.commitAllowingStateLoss();
            
            JXLSDKMgr.setNowFragmentTAG(TAG);
        }
        else
        {
            Log.i(TAG, "m_XlStartupFragment != null");
        }
    }
    public static XlStartupFragment getInstance()
    { return m_XlStartupFragment; }
    
    public void finish() {
        
        Log.i(TAG, "finish");
        
        // Nothing to remove before onAttach, or once the static has already been cleared.
        if(m_MainAC == null || m_XlStartupFragment == null)
            return;
            
        // The removal only happens if TAG is still registered. Either way the static is reset so
        // instanceView can build a new fragment.
        Fragment _tmp = m_MainAC.getFragmentManager().findFragmentByTag(TAG);
        if(_tmp != null)
            m_MainAC.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        
        m_XlStartupFragment = null;
        
    }
    
    @Override
    public void onAttach(Context context) {
        
        super.onAttach(XlUtil.setLanguage(context,XlUtil.loadLanguage(context)));
        m_MainAC = (Activity)context;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
        super.onCreateView(inflater, container, savedInstanceState);
        
        Log.i(TAG, "onCreateView");
        
        // Rebinds the static to this instance, so a fragment recreated by the FragmentManager is
        // the one getInstance returns.
        m_XlStartupFragment = this;
        
        m_XlStartupImp = new XlStartupImp();
        
        return m_XlStartupImp.onCreate(m_MainAC, savedInstanceState);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // true switches XlStartupImp into fragment mode: a transparent root, and closing through
        // finish() here.
        m_XlStartupImp.onViewCreated(true);
        
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                
                // Consumes BACK on both key down and key up, but calls onBackPressed only on
                // ACTION_UP, so one press means one call.
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    
                    if(event.getAction() == android.view.KeyEvent.ACTION_UP) {
                        
                        m_XlStartupImp.onBackPressed();
                        
                    }
                    
                    return true;
                }

                return false;
            }
        });
        
        Log.i(TAG, "onViewCreated");
    }
    
    @Override
    public void onStart() {
        
        super.onStart();
        
        if(m_XlStartupImp != null)
            m_XlStartupImp.onStart();

    }
    
    @Override
    public void onResume() {
        
        super.onResume();
        
        if(m_XlStartupImp != null)
            m_XlStartupImp.onResume();
        
    }
    
    @Override
    public void onPause() {
        
        super.onPause();
        
        if(m_XlStartupImp != null)
            m_XlStartupImp.onPause();
        
    }
    
    @Override
    public void onStop() {
        
        super.onStop();
        
        if(m_XlStartupImp != null)
            m_XlStartupImp.onStop();
        
    }
    
    @Override
    public void onDestroy() {
        
        super.onDestroy();
        
        if(m_XlStartupImp != null)
            m_XlStartupImp.onDestroy();
        
        if(m_XlStartupFragment == this)
            m_XlStartupFragment = null;
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
        
        // XlAccountAPI.onActivityResult hands the host's results here: Facebook, Twitter and
        // LINE sign-in answers reach the startup screen only this way.
        if(m_XlStartupImp != null)
            m_XlStartupImp.onActivityResult(requestCode, resultCode, data);
        
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(m_XlStartupImp != null)
            m_XlStartupImp.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
}

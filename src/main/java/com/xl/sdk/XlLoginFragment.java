/*
 * Shows the login screen as a fragment that fills the activity's content area, with an XlLoginImp
 * building the view and doing the work. Only one instance is kept in the static m_XlLoginFragment:
 * instanceView commits a new fragment only when none is held, and getInstance lets XlLoginImp
 * reach it when it needs to close the screen. onCreateView creates the XlLoginImp, onViewCreated
 * sets it up in fragment mode and connects the back key, and the remaining callbacks are passed on
 * while it exists. finish and onDestroy release the static so that a later instanceView call can
 * show the screen again.
 */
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
import android.widget.Button;

import com.xl.sdk.ibridge.JXLSDKMgr;

public class XlLoginFragment extends Fragment{
    
    static final String TAG = "XlLoginFragment";
    Activity            m_MainAC;
    boolean             bIsAccount = false;
    boolean             bIsToStarup = false;
    Button mLinkButton;
    View   mView;
    XlLoginImp           m_XlLoginImp;
    /**
     * Holds the shared instance from creation until finish or onDestroy. XlLoginImp.finish reads
     * it through getInstance.
     */
    static XlLoginFragment m_XlLoginFragment = null;
       
    public static void instanceView(Activity activity, String type) 
    {
        Log.i(TAG, "instanceView");
        if(m_XlLoginFragment == null) 
        {
            FragmentTransaction fragmentTransaction =  activity.getFragmentManager().beginTransaction();
            m_XlLoginFragment = new XlLoginFragment();
            // Replacing in android.R.id.content removes other fragments in that container, for
            // example the startup fragment. commitAllowingStateLoss avoids the exception that
            // commit raises after the activity has saved its state.
            fragmentTransaction.replace(android.R.id.content, m_XlLoginFragment, TAG);
            fragmentTransaction.commitAllowingStateLoss();
            
            // Records TAG with JXLSDKMgr as soon as the transaction is queued, before the fragment
            // is attached.
            JXLSDKMgr.setNowFragmentTAG(TAG);
        }
        else
        {
            Log.i(TAG, "m_XlLoginFragment != null");
        }
    }
    public static XlLoginFragment getInstance()
    { return m_XlLoginFragment; }
    
    public void finish() {
        
        Log.i(TAG, "finish");
        
        // An unattached fragment, or one already released, returns without touching the
        // FragmentManager.
        if(m_MainAC == null || m_XlLoginFragment == null)
            return;
            
        Fragment _tmp = m_MainAC.getFragmentManager().findFragmentByTag(TAG);
        // Removal happens only while the FragmentManager still knows a fragment by TAG. The static
        // is then cleared no matter what.
        if(_tmp != null)
            m_MainAC.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        
        m_XlLoginFragment = null;
        
    }
    
    @Override
    public void onAttach(Context context) {
        
        // The superclass receives the context returned by XlUtil.setLanguage for the stored
        // language, not the raw one.
        super.onAttach(XlUtil.setLanguage(context,XlUtil.loadLanguage(context)));
        m_MainAC = (Activity)context;
    }
    
    @Override
    public void onAttach(Activity activity) 
    {
        XlUtil.setLanguage(activity,XlUtil.loadLanguage(activity));
        super.onAttach(activity);
        m_MainAC = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
        super.onCreateView(inflater, container, savedInstanceState);
        
        Log.i(TAG, "onCreateView");
        
        // The static is pointed at this instance again, so an instance the system recreated from
        // saved state, which did not come through instanceView, is the one getInstance returns.
        m_XlLoginFragment = this;
        
        m_XlLoginImp = new XlLoginImp();
        
        // Depends on onAttach having stored m_MainAC; the whole view comes from
        // XlLoginImp.onCreate.
        return m_XlLoginImp.onCreate(m_MainAC, savedInstanceState);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // true selects fragment mode, in which XlLoginImp closes the screen through this
        // fragment's finish instead of finishing the activity.
        m_XlLoginImp.onViewCreated(true);
        
        // Focus is needed for the view to receive key events at all; without it the listener below
        // never sees the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                
                // Returning true for both actions of the back key keeps the activity from acting
                // on it. Only ACTION_UP calls onBackPressed, so each press triggers it once.
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    
                    if(event.getAction() == android.view.KeyEvent.ACTION_UP) {
                        
                        m_XlLoginImp.onBackPressed();
                        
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
        
        // m_XlLoginImp is set only in onCreateView. An instance whose view was never built skips
        // these calls.
        if(m_XlLoginImp != null)
            m_XlLoginImp.onStart();

    }
    
    @Override
    public void onResume() {
        
        super.onResume();
        
        if(m_XlLoginImp != null)
            m_XlLoginImp.onResume();
        
    }
    
    @Override
    public void onPause() {
        
        super.onPause();
        
        if(m_XlLoginImp != null)
            m_XlLoginImp.onPause();
        
    }
    
    @Override
    public void onStop() {
        
        super.onStop();
        
        if(m_XlLoginImp != null)
            m_XlLoginImp.onStop();
        
    }
    
    @Override
    public void onDestroyView() {
        
        super.onDestroyView();

    }
    
    @Override
    public void onDestroy() {
        
        super.onDestroy();
        
        if(m_XlLoginImp != null)
            m_XlLoginImp.onDestroy();
        
        // The static is released only if it still refers to this instance, so a newer fragment
        // that was already registered stays reachable.
        if(m_XlLoginFragment == this)
            m_XlLoginFragment = null;
        
    }
    
    @Override
    public void onDetach() {
        
        super.onDetach();

    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
        
        if(m_XlLoginImp != null)
            m_XlLoginImp.onActivityResult(requestCode, resultCode, data);
        
    }
}

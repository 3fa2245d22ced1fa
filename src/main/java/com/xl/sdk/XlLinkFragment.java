/*
 * Shows the link screen as a single fragment that covers the activity's content area, and hands
 * its view and lifecycle to an XlLinkImp. instanceView creates and commits the fragment and
 * records its tag with JXLSDKMgr. The static m_XlLinkFragment then holds the one shared instance
 * that getInstance returns. The XlLinkImp is created in onCreateView and set up in onViewCreated,
 * and later lifecycle and activity-result callbacks are passed on to it. finish or onDestroy
 * clears the static, so the next instanceView call builds a new fragment.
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

import com.xl.sdk.ibridge.JXLSDKMgr;

public class XlLinkFragment extends Fragment {
	
    static final String TAG = "XlLinkFragment";
    Activity 			m_MainAC;
    XlLinkImp           m_XlLinkImp;
    /**
     * Set by instanceView and again in onCreateView, and cleared by finish and onDestroy. While it
     * is non-null, instanceView only logs.
     */
    static XlLinkFragment m_XlLinkFragment = null;
    
    public static void instanceView(Activity activity, String type)
    {
    	Log.i(TAG, "instanceView");
    	if(m_XlLinkFragment == null) {
			FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
			m_XlLinkFragment = new XlLinkFragment();
			// replace on android.R.id.content puts this fragment over the whole content area and
			// removes other fragments in that container. commitAllowingStateLoss lets the call go
			// ahead even after the activity has saved its state, where commit would throw.
			fragmentTransaction.replace(android.R.id.content, m_XlLinkFragment, TAG);
			fragmentTransaction.commitAllowingStateLoss();
			
			JXLSDKMgr.setNowFragmentTAG(TAG);
        }
        else
        {
            Log.i(TAG, "m_XlLinkFragment != null");
        }
    }
    public static XlLinkFragment getInstance()
    { return m_XlLinkFragment; }
    
    public void finish() {
    	
    	Log.i(TAG, "finish");
    	
    	// Does nothing before the fragment is attached or after the shared instance has been
    	// cleared.
    	if(m_MainAC == null || m_XlLinkFragment == null)
    		return;
    		
    	// The removal is committed only while the FragmentManager still holds a fragment under
    	// TAG, but the static is cleared in either case.
    	Fragment _tmp = m_MainAC.getFragmentManager().findFragmentByTag(TAG);
    	if(_tmp != null)
    		m_MainAC.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    	
    	m_XlLinkFragment = null;
    	
    }
    
    @Override
    public void onAttach(Context context) {
    	
    	super.onAttach(XlUtil.setLanguage(context,XlUtil.loadLanguage(context)));
    	// The cast requires the host to be an Activity. m_MainAC is the activity that XlLinkImp
    	// later receives.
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
        
        // Set again here so getInstance returns the instance whose view exists, including one the
        // FragmentManager recreated from saved state without going through instanceView.
        m_XlLinkFragment = this;
        
        m_XlLinkImp = new XlLinkImp();
        
        // onAttach must already have set m_MainAC, because XlLinkImp.onCreate builds the view from
        // it.
        return m_XlLinkImp.onCreate(m_MainAC, savedInstanceState);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
    	// true tells XlLinkImp that it is running inside a fragment.
    	m_XlLinkImp.onViewCreated(true);
    	
    	// The view has to be focusable and focused to receive key events; otherwise the back key
    	// never reaches the listener below.
    	getView().setFocusableInTouchMode(true);
        getView().requestFocus();
    	getView().setOnKeyListener( new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Back is consumed on both DOWN and UP so the activity does not handle it as well.
				// onBackPressed runs only on UP, once per press.
				if( keyCode == KeyEvent.KEYCODE_BACK ) {
					
					if(event.getAction() == android.view.KeyEvent.ACTION_UP) {
						
						m_XlLinkImp.onBackPressed();
						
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
        
        // m_XlLinkImp is assigned only in onCreateView, so these null checks cover callbacks on an
        // instance whose view was never created.
        if(m_XlLinkImp != null)
            m_XlLinkImp.onStart();

    }
    
    @Override
    public void onResume() {
    	
        super.onResume();
        
        if(m_XlLinkImp != null)
            m_XlLinkImp.onResume();
        
    }
    
    @Override
    public void onPause() {
    	
        super.onPause();
        
        if(m_XlLinkImp != null)
            m_XlLinkImp.onPause();
        
    }
    
    @Override
    public void onStop() {
    	
        super.onStop();
        
        if(m_XlLinkImp != null)
            m_XlLinkImp.onStop();
        
    }
    
    @Override
    public void onDestroyView() {
    	
        super.onDestroyView();

    }
    
    @Override
    public void onDestroy() {
    	
        super.onDestroy();
        
        if(m_XlLinkImp != null)
            m_XlLinkImp.onDestroy();
        
        // Cleared only while it still points to this instance, so destroying an older instance
        // does not drop a newer one.
        if(m_XlLinkFragment == this)
            m_XlLinkFragment = null;
        
    }
    
    @Override
    public void onDetach() {
    	
        super.onDetach();

    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
        
        if(m_XlLinkImp != null)
            m_XlLinkImp.onActivityResult(requestCode, resultCode, data);
        
    }

}

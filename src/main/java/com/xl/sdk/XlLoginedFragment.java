/*
 * Hosts the post-login screen as a platform Fragment that replaces the activity's content area,
 * and hands view building and button handling to an XlLoginedImp it creates in onCreateView.
 * instanceView adds the fragment with a replace transaction and records its tag with JXLSDKMgr. A
 * static field holds the live instance so XlLoginedImp can reach it through getInstance and call
 * finish. Lifecycle callbacks from onStart through onDestroy, plus onActivityResult, are passed to
 * the delegate whenever it exists, and the static field is cleared in finish or onDestroy.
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

public class XlLoginedFragment extends Fragment {

    static final String TAG = "XlLoginedFragment";

    View mView;

    /**
     * Set in instanceView and again in onCreateView, and cleared by finish and onDestroy; while it
     * is non-null, instanceView does nothing.
     */
    static XlLoginedFragment m_XlLoginedFragment = null;

    boolean bIsAccount = false;
    boolean bIsToStarup = false;

    Button mLinkButton;
    Activity m_MainAC;
    XlLoginedImp m_XlLoginedImp;


    /**
     * A new fragment is added only when none is held, and nowTag is not read.
     * commitAllowingStateLoss lets the replace run even after the activity has saved its state, so
     * the change may not survive a state restore.
     */
    public static void instanceView(Activity mainAc, String nowTag){
        Log.i(TAG, "instanceView");

        if(m_XlLoginedFragment == null){
            FragmentTransaction transaction = mainAc.getFragmentManager().beginTransaction();

            m_XlLoginedFragment = new XlLoginedFragment();
            transaction.replace(android.R.id.content, m_XlLoginedFragment, TAG);
            transaction.commitAllowingStateLoss();
            JXLSDKMgr.setNowFragmentTAG(TAG);
        }else{
            Log.i(TAG, "m_XlLoginedFragment != null");
        }
    }

    public static XlLoginedFragment getInstance(){
        return  m_XlLoginedFragment;
    }

    /**
     * The remove runs only if the manager still finds the fragment by TAG, and the static
     * reference is dropped afterwards; before onAttach has set m_MainAC, the call does nothing.
     */
    public void finish(){
        Log.i(TAG, "finish");
        if(m_MainAC != null && m_XlLoginedFragment != null){
            if(m_MainAC.getFragmentManager().findFragmentByTag(TAG) != null){
                m_MainAC.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            m_XlLoginedFragment = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        // The base class receives the context returned by XlUtil.setLanguage, while the raw
        // context is cast and kept as the host, so the host must be an Activity or the cast
        // throws.
        super.onAttach(XlUtil.setLanguage(context, XlUtil.loadLanguage(context)));

        m_MainAC = (Activity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        // This overload applies the stored language to the activity before the base attach; only
        // the Context overload sets m_MainAC.
        XlUtil.setLanguage(activity, XlUtil.loadLanguage(activity));
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.i(TAG, "onCreateView");
        // Registers this instance again so getInstance returns it even when the fragment was
        // created without going through instanceView.
        m_XlLoginedFragment = this;

        m_XlLoginedImp = new XlLoginedImp();
        // m_MainAC was set in onAttach, which runs before this method, so the delegate inflates
        // its layout with the host activity.
        return m_XlLoginedImp.onCreate(m_MainAC, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // true tells the delegate it lives in a fragment; that changes how it finishes, how it
        // opens other screens, and it stops lifecycle codes from reaching XlAccountAPI.
        m_XlLoginedImp.onViewCreated(true);

        //捕獲back按鍵
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is consumed on both down and up, but it is acted on only for
                // ACTION_UP, so one press calls onBackPressed once; the view needs focus for this,
                // which is why the two focus lines come first.
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if(event.getAction() == KeyEvent.ACTION_UP){
                        m_XlLoginedImp.onBackPressed();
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

        if(m_XlLoginedImp != null)
            m_XlLoginedImp.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(m_XlLoginedImp != null)
            m_XlLoginedImp.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(m_XlLoginedImp != null)
            m_XlLoginedImp.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        if(m_XlLoginedImp != null)
            m_XlLoginedImp.onStop();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(m_XlLoginedImp != null)
            m_XlLoginedImp.onDestroy();
        // The field is cleared only if it still points at this instance, so a newer fragment
        // registered in the meantime keeps its reference.
        if(m_XlLoginedFragment == this)
            m_XlLoginedFragment = null;
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(m_XlLoginedImp != null)
            m_XlLoginedImp.onActivityResult(requestCode, resultCode, data);
    }
}

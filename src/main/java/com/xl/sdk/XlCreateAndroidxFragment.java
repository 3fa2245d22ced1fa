/*
 * Hosts XlCreateImp in an AndroidX fragment that fills the activity's content area. A static field
 * tracks the live fragment: instanceView sets it and adds nothing while it is set, onCreateView
 * sets it to this, and finish or onDestroy clear it. A new XlCreateImp built in onCreateView
 * supplies the view and receives lifecycle calls, activity results and the back key.
 */
package com.xl.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.xl.sdk.ibridge.JXLSDKMgr;

public class XlCreateAndroidxFragment extends Fragment {
    static final String TAG = "XlCreateFragment";
    static XlCreateAndroidxFragment m_XlCreateFragment;
    FragmentActivity m_MainAC;
    XlCreateImp m_XlCreateImp;

    public static void instanceView(Activity ac, String fragTag){
        Log.i(TAG,"instanceView");
        if (m_XlCreateFragment == null){
            Log.i(TAG,"FragmentActivity");
            // The cast needs ac to be a FragmentActivity. replace swaps out any fragment already
            // in the activity's root content view, and commitAllowingStateLoss lets the commit go
            // through after the activity has saved its state.
            FragmentManager fragmentManager = ((FragmentActivity) ac).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            m_XlCreateFragment = new XlCreateAndroidxFragment();
            fragmentTransaction.replace(android.R.id.content, m_XlCreateFragment, TAG);
            fragmentTransaction.commitAllowingStateLoss();
            JXLSDKMgr.setNowFragmentTAG(TAG);
        }else{
            Log.i(TAG,"m_XlCreateFragment != null");
        }
    }

    public static XlCreateAndroidxFragment getInstance(){
        return m_XlCreateFragment;
    }

    public void finish(){
        Log.i(TAG,"finish");
        // Does nothing if the fragment was never attached or has already finished. Otherwise it
        // removes the fragment only if the manager still finds it by TAG, then clears the static
        // field either way.
        if (m_MainAC == null || m_XlCreateFragment == null) return;

        //检查Fragment实例是否已经被添加到Activity中
        if (m_MainAC.getSupportFragmentManager().findFragmentByTag(TAG)!= null){
            FragmentTransaction ft = m_MainAC.getSupportFragmentManager().beginTransaction();
            ft.remove(this).commitAllowingStateLoss();
        }
        m_XlCreateFragment = null;
    }


    @Override
    public void onAttach(Context ac) {
        // super receives the language-wrapped context, while m_MainAC keeps the activity itself
        // for transactions and for XlCreateImp.
        super.onAttach(XlUtil.setLanguage(ac, XlUtil.loadLanguage(ac)));
        m_MainAC = (FragmentActivity)ac;
    }

    @Override
    public void onAttach(Activity ac) {
        XlUtil.setLanguage(ac, XlUtil.loadLanguage(ac));
        super.onAttach(ac);
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.i(TAG,"onCreateView");
        m_XlCreateFragment = this ;

        m_XlCreateImp = new XlCreateImp();
        // The forwarding methods below use the XlCreateImp built here, one per view creation.
        return  m_XlCreateImp.onCreate(m_MainAC,savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        m_XlCreateImp.onViewCreated(true);

        // Being focusable in touch mode and holding focus lets the view receive key events, so the
        // listener can catch the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Both the press and the release of back are consumed so they are not passed on,
                // but onBackPressed runs once per press, on release. Other keys return false and
                // pass on.
                if( keyCode == KeyEvent.KEYCODE_BACK ){ //表示按返回键
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        m_XlCreateImp.onBackPressed();
                    }
                    return true;   //已处理
                }
                return false;   //未处理
            }

        });
        Log.i(TAG,"onViewCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        m_XlCreateImp.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        m_XlCreateImp.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        m_XlCreateImp.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        m_XlCreateImp.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        m_XlCreateImp.onDestroy();
        // Cleared only if the field still points here, so a newer fragment that has already
        // registered itself is kept.
        if (m_XlCreateFragment == this) {
            m_XlCreateFragment = null;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    //Activity结果回调，转发给XlCreateImp
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_XlCreateImp.onActivityResult(requestCode,resultCode,data);
    }
}

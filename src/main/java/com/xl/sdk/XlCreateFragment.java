/*
 * Platform android.app version of the AndroidX host, for activities that are not FragmentActivity.
 * It puts a fragment in the activity's content area and lets a new XlCreateImp supply the view and
 * handle lifecycle, activity results and the back key. The static m_XlCreateFragment tracks the
 * live fragment: instanceView sets it and adds nothing while it is set, onCreateView sets it to
 * this, and finish or onDestroy reset it to null.
 */
package com.xl.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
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

public class XlCreateFragment extends Fragment {
    static final String TAG = "XlCreateFragment";
    static XlCreateFragment m_XlCreateFragment;
    Activity m_MainAC;
    XlCreateImp m_XlCreateImp;

    public static void instanceView(Activity ac,String fragTag){
        Log.i(TAG,"instanceView");
        if (m_XlCreateFragment == null){
            // Uses the platform fragment manager, so any Activity can host it. replace clears
            // whatever fragment sits in android.R.id.content, and commitAllowingStateLoss allows
            // the commit after state saving.
            FragmentManager fragmentManager = ac.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            m_XlCreateFragment = new XlCreateFragment();
            fragmentTransaction.replace(android.R.id.content, m_XlCreateFragment, TAG);
            fragmentTransaction.commitAllowingStateLoss();
            JXLSDKMgr.setNowFragmentTAG(TAG);
        }else{
            Log.i(TAG,"m_XlCreateFragment != null");
        }
    }

    public static XlCreateFragment getInstance(){
        return m_XlCreateFragment;
    }

    public void finish(){
        Log.i(TAG,"finish");
        // A fragment that was never attached has no m_MainAC, so finish returns early. The TAG
        // lookup avoids removing a fragment the manager no longer holds.
        if (m_MainAC == null || m_XlCreateFragment == null) return;

        //检查Fragment实例是否已经被添加到Activity中
        if (m_MainAC.getFragmentManager().findFragmentByTag(TAG)!= null){
            FragmentTransaction ft = m_MainAC.getFragmentManager().beginTransaction();
            ft.remove(this).commitAllowingStateLoss();
        }
        m_XlCreateFragment = null;
    }

    @Override
    public void onAttach(Context ac) {
        super.onAttach(XlUtil.setLanguage(ac, XlUtil.loadLanguage(ac)));
        // The unwrapped activity is kept for fragment transactions and is handed to XlCreateImp in
        // onCreateView.
        m_MainAC = (Activity)ac;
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
        // XlCreateImp receives m_MainAC, the activity itself, not the language-wrapped context
        // that onAttach passed to super.
        return  m_XlCreateImp.onCreate(m_MainAC,savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        m_XlCreateImp.onViewCreated(true);

        // Without focusable-in-touch-mode and focus, the view would get no key events and back
        // presses would bypass the listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                if( keyCode == KeyEvent.KEYCODE_BACK ){ //表示按返回键
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // onBackPressed fires on key release only. Returning true for both the
                        // press and the release keeps back from reaching the activity.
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
        // Guarded so that destroying an old fragment cannot null out a newer one that has already
        // taken the field.
        if (m_XlCreateFragment == this) m_XlCreateFragment = null;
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

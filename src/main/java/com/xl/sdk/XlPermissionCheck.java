/*
 * Runs Android runtime permission requests for an activity one permission at a time: either the
 * list in the xlpermissions_array resource at startup, or a single permission on demand.
 * CheckPermissions walks m_kPermissionList from the cursor m_nPermissionCount. It shows an
 * explanation dialog, calls requestPermissions and returns. The activity must pass its
 * onRequestPermissionsResult callback on; a grant advances the cursor, and a denial shows a notice
 * dialog before resuming or ending. A non-empty m_kPermissionList marks a request in progress, so
 * new requests are ignored until notifyResult reports the outcome to the listener and clears the
 * list.
 */
package com.xl.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class XlPermissionCheck {
    /**
     * Shared instance made by getInstance; a later call with a different activity returns this
     * same instance.
     */
    static XlPermissionCheck m_Inst = null;
    final private static String TAG = "XlPermissionCheck";
    /**
     * Suffixes for resource names in getMessage: request text precedes the system prompt, notice1
     * follows a denial that can be retried, and notice2 goes with the settings dialog.
     */
    final String TYPE_REQUEST = "request";
    final String TYPE_NOTICE1 = "notice1";
    final String TYPE_NOTICE2 = "notice2";

    /**
     * Static, so it is shared by every instance; every dialog, check and request below goes
     * through it.
     */
    static Activity m_MainAC = null;

    /**
     * True while the explanation dialog should come before the system prompt; cleared when the
     * user presses Access in the notice1 dialog, and set again for each new permission.
     */
    boolean m_bShouldShowRequestMsg = true;
    /**
     * Index of the permission being handled, kept in a field so the loop can resume from the same
     * place after the asynchronous result callback.
     */
    int m_nPermissionCount = 0;
    /**
     * Passed to requestPermissions and reported as the event code; also lets
     * onRequestPermissionsResult accept a custom code.
     */
    int m_nRequestCode = 0;
    /**
     * Empty means idle; any other length means a request is running, and StartupPermission and
     * RequestPermission then return early. Only notifyResult resets it.
     */
    String[] m_kPermissionList = new String[0];
    /**
     * Fallback labels, replaced in setUIResource by localized strings when those resources exist.
     */
    String m_kRequestTitle = "Title";
    String m_kAttentionMsg = "Notice";
    String m_kAccessMsg = "Access";
    String m_kOKMsg = "OK";
    String m_kCancelMsg = "Cancel";
    String m_kSettingMsg = "Setting";

    public XlPermissionCheck(Activity _activity) {
        m_MainAC = _activity;
    }

    /**
     * eventCode is the request code, and params holds one string: a permission name, a colon, then
     * 1 or 0.
     */
    public interface OnEventListener{
        void onEventCall(int eventCode, String... params);
    }
    OnEventListener m_OnEventListener = null;

    public void setOnEventListener(OnEventListener _listener){
        m_OnEventListener = _listener;
    }

    void notifyOnEventListener(int eventCode, String... params){
        if(m_OnEventListener!=null)
            m_OnEventListener.onEventCall(eventCode, params);
    }
    public static XlPermissionCheck getInstance(Activity _activity){
        if(m_Inst ==null){
            m_Inst = new XlPermissionCheck(_activity);
        }
        return m_Inst;
    }

    /**
     * Checks the permissions listed in the xlpermissions_array resource under PERMISSION_STARTUP.
     * If the xlpermissions_enable string is not exactly "1", it returns without sending any event.
     */
    public void StartupPermission(){
        String enable = XlUtil.GetStringResourceByName(m_MainAC, "xlpermissions_enable");
        if(!enable.equals("1")){
            // 0 is disable.
            Log.d(TAG, "Permission check is disable.");
            return;
        }
        if(m_kPermissionList.length != 0){
            Log.d(TAG, "Duplicate request.");
            return;
        }

        int resID = XlUtil.GetResourseIdByName(m_MainAC, "array", "xlpermissions_array");
        // A zero id is treated as no array, which leaves the list empty.
        if (resID != 0) {
            m_kPermissionList = m_MainAC.getResources().getStringArray(resID);
        }

        // With nothing to check, the listener still gets PERMISSION_STARTUP with ":0", because
        // notifyResult finds the list empty.
        if(m_kPermissionList.length==0){
            Log.i(TAG, "Empty array.");
            // Finish
            notifyResult(RequestCodes.PERMISSION_STARTUP, 0);
            return;
        }

        // Labels are loaded only once a request will go ahead; the cursor, code and explanation
        // flag are reset for a fresh run.
        setUIResource();
        m_nPermissionCount = 0;
        m_nRequestCode = RequestCodes.PERMISSION_STARTUP;
        m_bShouldShowRequestMsg = true;
        CheckPermissions();
    }

    public void RequestPermission(String _permissionName){
        RequestPermission(_permissionName, RequestCodes.PERMISSION_REQUEST);
    }

    /**
     * Checks one permission; the one-argument form uses PERMISSION_REQUEST. If another request is
     * active it is ignored and sends no event.
     */
    public void RequestPermission(String _permissionName, int _requestCode){
        if(m_kPermissionList.length!=0){
            Log.d(TAG, "Duplicate request.");
            return;
        }

        setUIResource();

        m_kPermissionList = new String[]{_permissionName};

        m_nPermissionCount = 0;
        m_nRequestCode = _requestCode;
        m_bShouldShowRequestMsg = true;
        CheckPermissions();
    }

    /**
     * Moves the cursor past permissions already granted and stops at the first one that is not. It
     * hands that one to the explanation dialog or straight to requestPermissions, then returns;
     * the Access button or onRequestPermissionsResult calls it again. Reaching the end reports 1.
     * Example: with the list {CAMERA, RECORD_AUDIO} and the camera already granted, the cursor
     * moves to 1 and the microphone is requested.
     */
    public void CheckPermissions() {
        for (;m_nPermissionCount < m_kPermissionList.length; m_nPermissionCount++) {
            // request permission
            String permissionName = m_kPermissionList[m_nPermissionCount];
            if(permissionName==null){
                // A missing permission name ends the request as not granted.
                notifyResult(m_nRequestCode, 0);
                return;
            }

            // Not granted yet
            if (m_MainAC.checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, String.format("Checking permission: %s permissionCount: %d", m_kPermissionList[m_nPermissionCount], m_nPermissionCount));

                // Should we show an explanation?
                String msg = getMessage(m_kPermissionList[m_nPermissionCount], TYPE_REQUEST);
                if (m_bShouldShowRequestMsg) {

                    // The runnable reads m_kPermissionList and m_nPermissionCount when it runs on
                    // the UI thread, not when it is posted.
                    m_MainAC.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When both the device and targetSdkVersion are at 33 or above, a
                            // legacy storage permission ends the whole request with 0 and shows a
                            // notice. Any permissions later in the list are left unchecked.
                            if ((m_kPermissionList[m_nPermissionCount].equals(Manifest.permission.READ_EXTERNAL_STORAGE) || m_kPermissionList[m_nPermissionCount].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                    && Build.VERSION.SDK_INT >= 33 && m_MainAC.getApplicationInfo().targetSdkVersion >=33){
                                Log.i(TAG, "Storage permission is deprecated at Api & OS 33.");
                                // Finish from force
                                notifyResult(m_nRequestCode, 0);
                                {
                                    XlUtil.GetDialog(m_MainAC, "Notice", "Storage permission is deprecated at Api & OS 33.")
                                            .setPositiveButton(m_kOKMsg, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                }
                                            }).show();
                                }
                            }
                            else{
                                // If the activity is gone or finishing, no dialog is shown and the
                                // request ends with 0.
                                if(m_MainAC==null||m_MainAC.isFinishing()) {
                                    notifyResult(m_nRequestCode, 0);
                                    return;
                                }

                                {
                                    XlUtil.GetDialog(m_MainAC, m_kRequestTitle, msg)
                                            .setPositiveButton(m_kOKMsg, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // OK requests only this permission; the answer comes
                                                    // back through onRequestPermissionsResult.
                                                    m_MainAC.requestPermissions(new String[]{m_kPermissionList[m_nPermissionCount]}, m_nRequestCode);
                                                }
                                            }).show();
                                }

                            }
                        }
                    });
                }
                else {
                    // After the user has pressed Access, the explanation is skipped and the system
                    // prompt is requested directly.
                    m_MainAC.requestPermissions(new String[]{m_kPermissionList[m_nPermissionCount]}, m_nRequestCode);
                }
                // Stops the loop while the prompt is pending; the cursor stays on this permission.
                return;
            }
        }
        //All permission completed!!
        notifyResult(m_nRequestCode, 1);
    }

    /**
     * Must be called from the activity's callback of the same name for the flow to continue.
     */
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int _requestCode, String[] _permissions, int[] _grantResults){
        // callback의 result를 확인

        switch (_requestCode) {
            // A code that matches none of the listed constants falls through to the handled cases
            // only when it equals m_nRequestCode; otherwise it is ignored.
            default:
                if (_requestCode != m_nRequestCode)
                    break;
            case RequestCodes.PERMISSION_STARTUP:
            case RequestCodes.PERMISSION_REQUEST:
            case RequestCodes.PERMISSION_FLOATWEBVIEW:
            case RequestCodes.PERMISSION_XLPHOTO:
                // With no request in progress, or empty results such as from an interrupted
                // request, there is nothing to resume.
                if (m_kPermissionList.length == 0 || _permissions.length == 0)
                    return;

                Log.d(TAG, "onRequestPermissionsResult: " + _permissions[0]);

                // Only the first entry is read, since CheckPermissions requests one permission at
                // a time.
                if (_grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // denied permission
                    // 한번 거절한 적이 있는가?
                    if (!m_MainAC.shouldShowRequestPermissionRationale(_permissions[0])) {
                        // A false rationale after a denial means the system will not prompt again.
                        // The notice2 dialog therefore offers app settings or Cancel, and either
                        // one ends the request with 0.
                        m_MainAC.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final String msg = getMessage(_permissions[0], TYPE_NOTICE2);
                                AlertDialog.Builder builder = XlUtil.GetDialog(m_MainAC, m_kAttentionMsg, msg)
                                        .setPositiveButton(m_kSettingMsg, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // 설정열기
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                intent.setData(Uri.fromParts("package", m_MainAC.getPackageName(), null));
                                                m_MainAC.startActivity(intent);

                                                // The 0 is sent as soon as settings open, so a grant
                                                // made there is not seen by this request.
                                                notifyResult(_requestCode, 0);
                                            }
                                        });
                                builder.setNegativeButton(m_kCancelMsg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        notifyResult(_requestCode, 0);
                                    }
                                });
                                builder.show();

                            }
                        });
                    } else {
                        // show request msg
                        m_MainAC.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final String msg = getMessage(_permissions[0], TYPE_NOTICE1);
                                AlertDialog.Builder builder = XlUtil.GetDialog(m_MainAC, m_kAttentionMsg, msg)
                                        .setPositiveButton(m_kAccessMsg, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                m_bShouldShowRequestMsg = false;
                                                CheckPermissions();
                                            }
                                        });
                                // Startup checks get no Cancel button, so Access is the only
                                // button added.
                                if (_requestCode != RequestCodes.PERMISSION_STARTUP)
                                    builder.setNegativeButton(m_kCancelMsg, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // 거부
                                            // Finish
                                            notifyResult(_requestCode, 0);
                                        }
                                    });
                                builder.show();

                            }
                        });
                    }
                } else {
                    // Granted: move past this permission and bring back the explanation for the
                    // next one.
                    m_nPermissionCount++;
                    m_bShouldShowRequestMsg = true;
                    CheckPermissions();
                }

                break;
        }
    }

    /**
     * Reports the first listed permission, not the one that failed. For example, the list {CAMERA,
     * RECORD_AUDIO} with the microphone denied sends "android.permission.CAMERA:0". Clearing the
     * list afterwards ends the request and lets the next one start.
     */
    void notifyResult(int _requestCode, int _result){
        if(m_kPermissionList.length!=0) {
            String permissionName = m_kPermissionList[0];
            String result = permissionName + ":" + _result;
            notifyOnEventListener(_requestCode, result);
        }
        else
            notifyOnEventListener(_requestCode, ":0");
        m_kPermissionList = new String[0];
    }

    /**
     * Maps a permission to a group word and loads the string named x_permission_, the group, an
     * underscore, then the type; for example, CAMERA with notice1 reads
     * x_permission_camera_notice1. Permissions not listed leave the group empty. When no resource
     * has the built name, fixed English text is returned.
     */
    private String getMessage(String _permission, String _type) {
        String targetStr = "";
        switch (_permission) {
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                targetStr = "location";
                break;
            case Manifest.permission.CAMERA:
                targetStr = "camera";
                break;
            //노티피케이션
            case "android.permission.POST_NOTIFICATIONS":
                targetStr = "notifications";
                break;
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                targetStr = "calendar";
                break;
            case Manifest.permission.GET_ACCOUNTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.READ_CONTACTS:
                targetStr = "contacts";
                break;
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.RECEIVE_MMS:
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
                targetStr = "sms";
                break;
            case Manifest.permission.RECORD_AUDIO:
                // 음성
                targetStr = "microphone";
                break;
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                targetStr = "phone";
                break;
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
                targetStr = "phone";
                break;
            case Manifest.permission.BODY_SENSORS:
                // 센서(건강, 신체측정)
                targetStr = "sensors";
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case "android.permission.READ_MEDIA_IMAGES":
            case "android.permission.READ_MEDIA_AUDIO":
            case "android.permission.READ_MEDIA_VIDEO":
                targetStr = "storage";
                break;
        }

        String msg = "";
        int id = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_permission_" + targetStr + "_" + _type);
        if (id != 0)
            msg = m_MainAC.getResources().getString(id);
        else
            msg = "Please Agree Permission.";
        return msg;
    }

    /// <summary>
    /// UI Res.
    /// </summary>
    private void setUIResource(){
        // The stored language is passed to setLanguage before any label below is read.
        String lang = XlUtil.loadLanguage(m_MainAC);
        XlUtil.setLanguage(m_MainAC, lang);
        int value;
        // Each label keeps its current value when its resource id is 0.
        value = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_permission_title");
        if (value != 0)
            m_kRequestTitle = m_MainAC.getResources().getString(value);
        value = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_notice");
        if (value != 0)
            m_kAttentionMsg = m_MainAC.getResources().getString(value);
        value = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_access");
        if (value != 0)
            m_kAccessMsg = m_MainAC.getResources().getString(value);
        value = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ok");
        if (value != 0)
            m_kOKMsg = m_MainAC.getResources().getString(value);
        value = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_cancel");
        if (value != 0)
            m_kCancelMsg = m_MainAC.getResources().getString(value);
        value = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_setting");
        if (value != 0)
            m_kSettingMsg = m_MainAC.getResources().getString(value);
    }
}

/*
 * Static helpers for an Android activity: runtime permission requests answered through one stored
 * callback, a notification-permission check before a Firebase push is shown, a signal-strength
 * listener that reports to NetworkHandler, and file and content-URI utilities.
 * requestPermissionWithCallback stores m_PermissionCallback, and the host activity must forward
 * its permission results to onRequestPermissionsResult so that callback runs.
 * onRegisterNetworkReceiver creates m_phoneStateListener once and onUnregisterNetworkReceiver
 * detaches and clears it, so the two are meant to be called as a pair. The file helpers return an
 * empty string or null instead of throwing.
 */
package com.xl.sdk

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import android.util.Log
import com.google.firebase.messaging.RemoteMessage
import com.xl.sdk.ibridge.Firebase
import com.xl.sdk.ibridge.NetworkHandler
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class kotlinUtil {
    companion object {
        var m_phoneStateListener : PhoneStateListener? = null;

        /**
         * Only one pending callback is held, so a second request made before the first is answered
         * replaces it; it is not cleared after it runs.
         */
        var m_PermissionCallback: ((Boolean) -> Unit)? = null
        var m_AC: Activity? = null;
        val TAG = "kotlinUtil"
        fun requestPermissionWithCallback(_ac: Activity, _permissions:Array<String>, callback: (Boolean) -> Unit) {
            m_PermissionCallback = callback;
            // The answer arrives later through the activity's own onRequestPermissionsResult,
            // which has to pass it to the companion method below.
            _ac.requestPermissions(_permissions, RequestCodes.PERMISSIONS_REQUEST_CODE)
        }
        fun onRequestPermissionsResult(_nRequestCode:Int,permissions:Array<String>,grantResults:IntArray) {
            // Pass the result of the permission request to the stored callback
            Log.i(TAG, "onRequestPermissionsResult " + _nRequestCode);
            if (_nRequestCode == RequestCodes.PERMISSIONS_REQUEST_CODE) {
                // Only the first permission's result counts; an empty grantResults, as when the
                // request is cancelled, gives false.
                m_PermissionCallback?.invoke(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            }
        }
        // Push Notification 권한 체크 및 처리
        fun checkPushNotificationPermissionAndShow(_ac: Activity, _nNotifyID :Int, _kRemoteMessage : RemoteMessage) {
            Log.i(TAG, "checkPushNotificationPermissionAndShow");
            // On API 33 and above without POST_NOTIFICATIONS, showing the push waits for the
            // user's answer; if it is denied, the message is logged and not shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                !XlUtil.check_permission(_ac, Manifest.permission.POST_NOTIFICATIONS)) {
                requestPermissionWithCallback(_ac,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                    ) { isGranted ->
                    if (isGranted) {
                        Firebase.sendNotification(_nNotifyID, _kRemoteMessage)
                    } else {
                        Log.i(TAG, "checkPushNotificationPermissionAndShow isGranted: false");
                    }
                }
            } else {
                // Android 13 미만이거나 이미 권한이 있는 경우 바로 알림 표시
                Firebase.sendNotification(_nNotifyID, _kRemoteMessage)
            }
        }
        /**
         * Unlike the method above, no callback is stored here, so nothing happens after the user
         * answers.
         */
        fun checkPushNotificationPermission(_ac:Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                !XlUtil.check_permission(_ac, Manifest.permission.POST_NOTIFICATIONS)) {
                Log.i(TAG, "checkPushNotificationPermission");
                XlUtil.request_permission(_ac, arrayOf(Manifest.permission.POST_NOTIFICATIONS))
            }
        }
        fun onRegisterNetworkReceiver(_ac: Activity) {
            m_AC = _ac;
            try {
                Log.i(TAG, "onRegisterNetworkReceiver");
                // The null check keeps repeated calls from attaching a second listener, although
                // m_AC is still replaced on every call.
                if (m_phoneStateListener == null) {
                    m_phoneStateListener = object : PhoneStateListener() {
                        override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
                            val signalLevel = try {
                                // 신호 강도를 추출하기 위해 getLevel 메서드를 사용할 수 있음
                                val method = signalStrength::class.java.getDeclaredMethod("getLevel")
                                method.invoke(signalStrength) as Int
                            } catch (e: Exception) {
                                Log.i(TAG, "onSignalStrengthsChanged Exception: ${e.localizedMessage}");
                                0
                            }

                            // Each signal change is reported with the network type NetworkHandler
                            // gives at that moment.
                            NetworkHandler.getInstance().onChangedCB(
                                NetworkHandler.getInstance().GetNetworkType(), signalLevel);
                        }
                    }
                    val _tm = _ac.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    // If the service cannot be cast to TelephonyManager, no listening is started.
                    _tm?.listen(m_phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
                }
            } catch (e: Exception) {
                Log.i(TAG, "onRegisterNetworkReceiver Exception: ${e.localizedMessage}");
            }
        }
        fun onUnregisterNetworkReceiver(_ac: Activity) {
            try {
                Log.i(TAG, "onUnregisterNetworkReceiver");
                if (m_phoneStateListener != null) {
                    val _tm = _ac.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    // LISTEN_NONE detaches the listener, and clearing the field lets a later
                    // register call build a new one.
                    _tm?.listen(m_phoneStateListener, PhoneStateListener.LISTEN_NONE)
                    m_phoneStateListener = null;
                }
            } catch (e: Exception) {
                Log.i(TAG, "onUnregisterNetworkReceiver Exception: ${e.localizedMessage}");
            }
        }
        /**
         * Writes the content into the app's external "log" files directory, replacing any file
         * with the same name, and returns its absolute path or an empty string on any failure.
         */
        fun saveLog(_ac: Activity, _kFileName: String, _kContent: String): String {
            var kFilePath = "";
            try {
                val kExternalPath = _ac.getExternalFilesDir("log");
                // If getExternalFilesDir returns null, building the File throws and the method
                // returns an empty string.
                var file = File(kExternalPath?.absolutePath);
                if (!file.exists()) {
                    file.mkdir();
                }
                file = File(kExternalPath?.absolutePath, _kFileName)
                val fos = FileOutputStream(file)
                // use closes the stream even if write throws; the text is written as UTF-8,
                // Kotlin's default for toByteArray.
                fos.use { it.write(_kContent.toByteArray()) }
                kFilePath = file.absolutePath;
                Log.i(TAG, "saveLog: $kFilePath");
                return kFilePath;
            } catch (e: Exception) {
                Log.i(TAG, "saveLog fail: ${e.localizedMessage}");
            }
            return kFilePath;
        }
        /**
         * Reads the whole file into an array sized from its length, returning null on an
         * IOException; the stream is closed in finally either way.
         */
        fun readFileToBytes(file: File): ByteArray? {
            var fis: FileInputStream? = null
            return try {
                // 파일을 읽기 위한 FileInputStream 객체를 생성합니다.
                fis = FileInputStream(file)
                // 파일 크기에 맞게 바이트 배열을 생성합니다.
                val bytes = ByteArray(file.length().toInt())
                // 파일 내용을 바이트 배열에 읽어들입니다.
                fis.read(bytes)
                // 읽은 바이트 배열을 반환합니다.
                bytes
            } catch (e: IOException) {
                e.printStackTrace()
                null
            } finally {
                // 파일 입력 스트림을 닫습니다.
                if (fis != null) {
                    try {
                        fis.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        /**
         * Reads the MediaStore DATA column for the URI and returns the first row's value; a null
         * cursor, an empty result or any exception gives an empty string.
         */
        fun uriToFilePath(context: Context, uri: Uri): String {
            try {
                // 1. ContentResolver를 사용하여 URI 쿼리
                val cursor: Cursor? = context.contentResolver.query(
                    uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null
                )
                if (cursor != null) {
                    return cursor.use {
                        // 2. 파일 경로용 컬럼 인덱스 가져오기
                        val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                        // If there are no rows, moveToFirst returns false and getString then
                        // throws, which the catch turns into an empty string.
                        cursor.moveToFirst()

                        // 3. 파일 경로 반환
                        cursor.getString(columnIndex)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }
    }

    /**
     * Instance method that logs its argument with the companion TAG and returns it unchanged.
     */
    fun test(arg: String): String {
        val strResult = arg;
        Log.i(TAG, "test function call. return String: $strResult");
        return strResult;
    }
}

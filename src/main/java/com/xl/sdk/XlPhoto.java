/*
 * Saves PNG byte arrays into the shared Pictures album after a storage permission request, and
 * lets the user pick an album file whose path is reported back. Every result goes to the single
 * registered OnEventListener as an event code plus one string parameter. To save,
 * SavePictureToAlbum stores the bytes in m_aImgData and asks XlPermissionCheck for a permission.
 * The host Activity must forward onRequestPermissionsResult so that the callback set in the
 * constructor can run SaveToAlbum. To pick, GetAlbumPicturePath starts a picker, and the host must
 * forward onActivityResult so the result can be resolved and either copied into app storage or
 * reported.
 */
package com.xl.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Used as a singleton through getInstance; the Activity is kept in a static field, so all later
 * calls use the Activity given on the first call.
 */
public class XlPhoto {

    /**
     * Event code for save results: the parameter is "1" on success and "0" on failure, except that
     * SaveToAppPictures sends the absolute file path on success.
     */
    private static  final  String XL_PHOTO_SAVE_STATE = "XLSDK_PHOTO_SAVE_STATE";
    /**
     * Event code for pick results: the parameter is a file or URI path, or an empty string when
     * nothing usable was picked.
     */
    private static  final  String XL_PHOTO_GET_PATH = "XLSDK_PHOTO_GET_PATH";

    private static final String TAG = "XlPhoto";
    static XlPhoto m_Inst;
    XlPermissionCheck m_kPermission;
    /**
     * Holds the bytes between the permission request and the callback that saves them; a second
     * SavePictureToAlbum call before that callback replaces them.
     */
    byte[] m_aImgData;

    static Activity m_MainAC;

    public void setOnEventListener(OnEventListener lifeListener) {
        m_OnEventListener = lifeListener;
    }

    /**
     * Only one listener is held, so setOnEventListener replaces any earlier one.
     */
    OnEventListener m_OnEventListener = null;
    public interface OnEventListener {
        public void onEventCall(String eventCode, String... params);
    }

    /**
     * With no listener registered, events are dropped without notice.
     */
    void notifyOnEventListener(String eventCode, String... params) {
        if (m_OnEventListener != null) {
            m_OnEventListener.onEventCall(eventCode, params);
        }
    }

    XlPhoto(Activity activity) {
        m_MainAC = activity;
        m_kPermission = new XlPermissionCheck(m_MainAC);
        // The callback reads permission[0] as "name:result", splits it at ':' and treats a result
        // of "1" as granted; for example "android.permission.READ_MEDIA_IMAGES:1" saves the stored
        // bytes. A name other than the two storage permissions is logged, and no save event is
        // sent.
        m_kPermission.setOnEventListener(new XlPermissionCheck.OnEventListener() {
            public void onEventCall(int code, String... permission) {
                if (code == RequestCodes.PERMISSION_XLPHOTO) {
                    String[] ss = permission[0].split(":");
                    switch (ss[0]) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                            break;
                        }
                        case Manifest.permission.READ_MEDIA_IMAGES: {
                            break;
                        }
                        default: {
                            android.util.Log.i(TAG, "storage permission ignore.");
                            return;
                        }
                    }

                    // Any result other than "1" reports "0" without touching the stored bytes.
                    if (ss[1].contentEquals("1")) {
                        SaveToAlbum(m_aImgData);
                    }
                    else {
                        android.util.Log.i(TAG, "storage permission denied!");

                        notifyOnEventListener(XL_PHOTO_SAVE_STATE, "0");
                    }
                }
            }
        });
    }

    /**
     * Not synchronized; after the first call the activity argument is ignored.
     */
    public static XlPhoto getInstance(Activity activity) {
        if (m_Inst == null) {
            m_Inst = new XlPhoto(activity);
        }

        return m_Inst;
    }

    /**
     * Must be called from the host Activity's permission callback, or the save path never runs.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        m_kPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void SavePictureToAlbum(byte[] aImgData) {
        m_aImgData = aImgData;

        // On Android 13 or later, when the app also targets 33 or later, READ_MEDIA_IMAGES is
        // requested; otherwise WRITE_EXTERNAL_STORAGE is requested. Both go to the same callback
        // under the same request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (m_MainAC.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                m_kPermission.RequestPermission(Manifest.permission.READ_MEDIA_IMAGES, RequestCodes.PERMISSION_XLPHOTO);
                return;
            }
        }

        m_kPermission.RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RequestCodes.PERMISSION_XLPHOTO);
    }

    void SaveToAlbum(byte[] aImgData) {
        // Names the file IMG_<current millis>.png; the extension is always png, whatever the bytes
        // hold.
        long timestamp = System.currentTimeMillis();
        String imgName = "IMG_" + timestamp + ".png";
        android.util.Log.d(TAG, "imgName: " + imgName + " size: " + aImgData.length);

        try {
            OutputStream os = null;
            // From Android Q, a MediaStore row is inserted under Pictures/ and the stream is
            // opened through the ContentResolver, so no file path is built.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imgName);
                contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/");

                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver resolver = m_MainAC.getContentResolver();
                Uri insertUri = resolver.insert(uri, contentValues);
                os = resolver.openOutputStream(insertUri);

                android.util.Log.d(TAG, "insertUri: "+insertUri.toString());
            }
            else {
                // Before Q, the file is written straight to Pictures/<application name>; mkdir
                // creates only that last folder.
                String fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + XlUtil.getApplicationName(m_MainAC);
                File root = new File(fileDir);
                if (!root.exists()) {
                    root.mkdir();
                }

                File imagesDir = new File(fileDir, imgName);
                android.util.Log.d(TAG, "imagesDir: "+imagesDir.getAbsolutePath());

                os = new FileOutputStream(imagesDir);
            }

            // The finally block closes the stream even when the write throws; the exception then
            // reaches the catches below, which send "0".
            try {
                os.write(aImgData);
            } finally {
                os.close();
            }

            notifyOnEventListener(XL_PHOTO_SAVE_STATE, "1");
        }
        catch (SecurityException | FileNotFoundException e) {
            android.util.Log.i(TAG, "storage permission denied!");
            e.printStackTrace();

            notifyOnEventListener(XL_PHOTO_SAVE_STATE, "0");
        }
        catch (Exception e) {
            e.printStackTrace();

            notifyOnEventListener(XL_PHOTO_SAVE_STATE, "0");
        }
    }

    /**
     * Writes into the app-specific external "pictures" folder without going through the permission
     * request, and on success reports the absolute file path instead of "1".
     */
    void SaveToAppPictures(byte[] aImgData) {
        long timestamp = System.currentTimeMillis();
        String imgName = "IMG_" + timestamp + ".png";
        android.util.Log.d(TAG, "imgName: " + imgName + " size: " + aImgData.length);

        try {
            File parent = m_MainAC.getExternalFilesDir("pictures");
            String fileDir = parent.getAbsolutePath();
            File root = new File(fileDir);
            if (!root.exists()) {
                root.mkdir();
            }

            File imagesDir = new File(fileDir, imgName);
            android.util.Log.d(TAG, "imagesDir: "+imagesDir.getAbsolutePath());

            OutputStream os = null;
            os = new FileOutputStream(imagesDir);
            try {
                os.write(aImgData);
            } finally {
                os.close();
            }

            notifyOnEventListener(XL_PHOTO_SAVE_STATE, imagesDir.getAbsolutePath());
        }
        catch (SecurityException | FileNotFoundException e) {
            android.util.Log.i(TAG, "storage permission denied!");
            e.printStackTrace();

            notifyOnEventListener(XL_PHOTO_SAVE_STATE, "0");
        }
        catch (Exception e) {
            e.printStackTrace();

            notifyOnEventListener(XL_PHOTO_SAVE_STATE, "0");
        }
    }

    /**
     * Only PHOTO_GET_PATH_REQUEST_CODE is handled; a pick that does not return RESULT_OK sends no
     * event at all.
     */
    public void  onActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_MainAC != null) {
            switch (requestCode) {
                case RequestCodes.PHOTO_GET_PATH_REQUEST_CODE: {//相册文件.
                    Log.d(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));

                    if (resultCode == Activity.RESULT_OK) {
                        ShareFromAlbumResult(data.getData());
                    }
                    break;
                }
            }
        }
    }

    public void GetAlbumPicturePath() {
        // The type is set to all files, but EXTRA_MIME_TYPES limits the choice to images. If no
        // activity can take the intent, nothing starts and no event is sent.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("*/*");//选择所有文件，若限制文件需指定type
        String[] mimeTypes = { "image/*" }; //指定格式
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        PackageManager pm = m_MainAC.getPackageManager();
        if (pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {//是否有可接收此intent的组件
            m_MainAC.startActivityForResult(intent, RequestCodes.PHOTO_GET_PATH_REQUEST_CODE);
        }
    }

    private void ShareFromAlbumResult(Uri selectedFile) {
        if (selectedFile == null) {
            Log.d(TAG, "selectedFile is null");
            notifyOnEventListener(XL_PHOTO_GET_PATH, "");
            return;
        }

        Log.i(TAG, "ShareFromAlbumResult. selectedFile: " +selectedFile.toString());

        String ext = null;
        String mimeType = null;

        String path = selectedFile.toString();
        String extName = MimeTypeMap.getFileExtensionFromUrl(path);//后缀名
        if (extName != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extName);//文件类型
            Log.i(TAG, String.format("selectedFile extension: %s MimeType: %s", extName, mimeType));

            ext = extName;
        } else {
            extName = "";
            ext = extName;
        }

        if (mimeType == null) {
            ContentResolver resolver = m_MainAC.getContentResolver();
            mimeType = resolver.getType(selectedFile);
            if (mimeType != null) {
                // find must be above 0, so a slash at index 0 gives an empty extension.
                int find = mimeType.lastIndexOf('/');
                if (find > 0) {
                    extName = mimeType.substring(find + 1);
                    ext = extName;
                } else {
                    extName = "";
                    ext = extName;
                }
            }
            Log.i(TAG, String.format("selectedFile extension: %s MimeType: %s", extName, mimeType));
        }

        // The dispatch: images are copied into app storage, videos are reported by the URI's path
        // component without a copy, and a missing or other MIME type reports an empty string.
        if (mimeType == null) {
            Log.i(TAG, "File invalid. Path: " + selectedFile.toString());
            notifyOnEventListener(XL_PHOTO_GET_PATH, "");
        }
        else if (mimeType.startsWith("image")) {//图片格式. 只是拷贝一份到应用目录.
            SaveAlbumFileToAppPicture(selectedFile, ext);
        }
        else if (mimeType.startsWith("video")) { //视频格式.
            notifyOnEventListener(XL_PHOTO_GET_PATH, selectedFile.getPath());
        }
        else {
            Log.i(TAG, "File invalid. Path: " + selectedFile.toString());
            notifyOnEventListener(XL_PHOTO_GET_PATH, "");
        }
    }

    /**
     * Copies into the fixed name photo_cache.<ext> in the app's external Pictures folder, so each
     * pick overwrites the last copy; an empty extension gives "photo_cache.".
     */
    void SaveAlbumFileToAppPicture(Uri imgUri, String extName) {
        try {
            File parent = m_MainAC.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            String fileDir = parent.getAbsolutePath();
            File root = new File(fileDir);
            if (!root.exists()) {
                root.mkdir();
            }

            String fileName = "photo_cache";
            fileName += ".";
            fileName += extName;

            File cacheFile = new File(fileDir, fileName);
            Log.i(TAG, "SaveAlbumFileToAppPicture: " + cacheFile.getAbsolutePath());

            // 写入文件
            ContentResolver resolver = m_MainAC.getContentResolver();
            // The picked content is read through the ContentResolver, which works for content URIs
            // that have no file path.
            InputStream in = resolver.openInputStream(imgUri);
            try {
                FileOutputStream out = new FileOutputStream(cacheFile);
                try {
                    // A 5 MB buffer is allocated for each copy; the loop writes each chunk until
                    // read returns -1.
                    byte[] buffer = new byte[5 * 1024 * 1024]; // 5MB缓冲区
                    int bytesRead;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                } finally {
                    // The nested finally blocks close the output before the input, even when a
                    // read or write throws.
                    out.close();
                }
            } finally {
                in.close();
            }

            notifyOnEventListener(XL_PHOTO_GET_PATH, cacheFile.getAbsolutePath());
        } catch (Exception e) {
            Log.i(TAG, "SaveAlbumFileToAppPicture fail: " + e.getLocalizedMessage());
            notifyOnEventListener(XL_PHOTO_GET_PATH, "");
        }
    }
}

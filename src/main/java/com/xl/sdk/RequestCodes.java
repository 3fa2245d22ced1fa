/*
 * Holds the integer codes the SDK uses to tell apart results from the screens and permission
 * prompts it starts. Every value in the class is distinct, so each code matches one request.
 */
package com.xl.sdk;

/**
 * Its members are static final int constants, which Java copies into calling code, so changing a
 * value means rebuilding those callers.
 */
public class RequestCodes {
    public static final int PERMISSION_REQUEST = 1001;
    public static final int FIRSTVIEW_REQUEST_CODE = 6009;
    public static final int FIRSTVIEW_PATCHED_REQUEST_CODE = 6010;
    public static final int FIRSTVIEW_LOGINED_REQUEST_CODE = 6011;
    public static final int FB_SHARE_REQUEST_CODE = 6012;
    public static final int TWITTER_SHARE_REQUEST_CODE = 6013;
    public static final int SOCIALSHARE_REQUEST_CODE = 6015;
    public static final int BROWSERVIEW_REQUEST_CODE = 6016;
    /**
     * The 6001–6017 block uses each number once; a new code should take an unused value such as
     * 6018.
     */
    public static final int PHOTO_GET_PATH_REQUEST_CODE = 6017;
    // loginview 返回requestCodes
    public static final int LOGIN_REQUEST_CODE = 6001;
    public static final int CREATE_REQUEST_CODE = 6002;
    public static final int RESULT_REQUEST_CODE = 6003;
    // 一键注册调用
    public static final int FASTIN_REQUEST_CODE = 6004;
    //绑定调用
    public static final int LINK_REQUEST_CODE = 6005;
    //登录成功调用
    public static final int LOGINED_REQUEST_CODE = 6006;
    public static final int DEPOSITE_REQUEST_CODE = 6007;
    public static final int LINE_REQUEST_CODE = 6014;

    public static final int WEBVIEW_REQUEST_CODE = 6008;





    public static final int REQUEST_CODE_PAYSTATION = 777;
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 888;
    public static final int REQUEST_CODE_SIGN_IN = 1;
    public static final int REQUEST_CODE_ONETAP_LOGIN = 2;
    public static final int FILE_UPLOAD_REQUEST = 8001;
    public static final int PERMISSIONS_REQUEST_CODE = 9000;

    //小圆点
    public static final int PERMISSION_FLOATWEBVIEW = 1002;

    public static final int PERMISSION_STARTUP = 1000;

    /**
     * Permission codes sit at 1000–1003, beside 1001 for PERMISSION_REQUEST.
     */
    public static final int PERMISSION_XLPHOTO = 1003;


}

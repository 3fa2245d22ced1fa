/*
 * Connects the host activity to the Twitter Kit SDK for login, session handling and sharing, and
 * reports outcomes to one registered OnEventListener as named events. getInstance builds one
 * shared instance. Its constructor reads the key and secret string resources and, when it goes on,
 * stores the activity and initializes Twitter Kit; most public methods return at once while that
 * activity is null. Auth results and the album pick started by ShareFromAlbum reach this class
 * only if the host forwards its onActivityResult here. Share sends either to ShareV2 (web compose
 * page, text-only post through Tweedle, or media upload then post) or to the album picker, whose
 * result feeds back into ShareV2.
 */
package com.xl.sdk.ibridge;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Media;
import com.twitter.sdk.android.core.services.MediaService;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.xl.sdk.RequestCodes;
import com.xl.sdk.XlUtil;
import com.xl.sdk.XlWebViewFragment;
import com.xl.sdk.XlWebViewImp;
import com.xl.sdk.kotlinUtil;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class TwitterSDK
{
	static final String TAG = "TwitterSDK";

	//event callback	
	public static final String EVENT_TWITTER_LOGIN_SUCCESS   = "TwitterLoginSuccess";
	/**
	 * Sent by Login's failure callback with no extra arguments, after its dialog is shown.
	 */
	public static final String EVENT_TWITTER_LOGIN_FAIL      = "TwitterLoginFail";
	public static final String EVENT_TWITTER_SHARE_SUCCESS   = "TwitterShareSuccess";

	/**
	 * Share treats only SHARE_PICK specially by opening the album picker; any other value goes to
	 * ShareV2. Inside ShareV2 a type of 1 (SHARE_PICK) uploads as video and anything else as
	 * image.
	 */
	public static final int SHARE_URL_IMG  = 0;
	public static final int SHARE_PICK     = 1;

	/**
	 * Messages shown in dialogs by ShareFromAlbumResult when the picked file has no MIME type or
	 * the pick returned no URI.
	 */
	public static final String TWITTER_SHARE_ERR_INVALIDFILE = "File not supported.";
	public static final String TWITTER_SHARE_ERR_NOTFOUND    = "File not found.";

	/**
	 * Static so the static SetSession and OnUploadFailed can reach it; it stays null when the
	 * constructor returns early, which turns most methods into no-ops.
	 */
	private static Activity m_MainAC;
	public String m_Token = "";
	public String m_Secret = "";

	//ui
	public Button m_TwitterButton;

	/**
	 * Created once by getInstance; later calls return this same object whatever activity they
	 * pass.
	 */
	static TwitterSDK m_Inst;	
	/**
	 * Static so SetSession can reach the session manager without an instance.
	 */
	static TwitterCore m_TwitterCore;

	/**
	 * Used by Login and by the 401 retry in ShareV2; authorize only completes when
	 * onActivityResult is forwarded to it.
	 */
	TwitterAuthClient m_TwitterAuthClient;
	/**
	 * Set just before a media upload is enqueued and cleared in the upload callbacks, so ShareV2
	 * ignores another media share while one is in flight.
	 */
	boolean bIsTweetingFlag = false;

	// event interface
	public interface OnEventListener
	{
		/**
		 * The args depend on the event: login success passes the token then the secret, login fail
		 * passes none.
		 */
		public void onEventCall(String eventName, Object ...args);
	}

	OnEventListener m_OnEventListener = null;	

	// Event
	public void setOnEventListener(OnEventListener listener) 
	{
		// Only one listener is held; setting a new one replaces the old, and passing null removes
		// it.
		if (m_OnEventListener != null)
		{
			m_OnEventListener = null;
		}
		
		m_OnEventListener = listener;
	}
	
	/**
	 * Does nothing when no listener is set; the varargs array is handed on as the listener's own
	 * varargs.
	 */
	public void notifyOnEventListener(String eventName, Object ...args) 
	{
		if (m_OnEventListener != null) 
		{
			m_OnEventListener.onEventCall(eventName, args);
		}
	}

	/**
	 * Lazily creates the shared instance on the first call; the activity argument matters only
	 * then.
	 */
	public static TwitterSDK getInstance(Activity ac)
	{
		if (m_Inst == null)
		{
			m_Inst = new TwitterSDK(ac);
		}

		return m_Inst;
	}

	TwitterSDK(Activity activity)
	{
		String twitter_key = XlUtil.GetStringResourceByName(activity, "twitter_key");
		String twitter_secret = XlUtil.GetStringResourceByName(activity, "twitter_secret");

		Log.i(TAG, "twitter_key and twitter_secret loaded");

		// On this early return m_MainAC, the auth client and the core all stay null, so the guards
		// in the other methods make them no-ops.
		if (twitter_key == "" || twitter_secret == "") 
		{
			Log.i(TAG, "TwitterSDK Not Init");
			return;
		}

		m_MainAC = activity;

		TwitterConfig config = new TwitterConfig.Builder(activity)
		.logger(new DefaultLogger(Log.DEBUG))
		.twitterAuthConfig(new TwitterAuthConfig(twitter_key, twitter_secret))
		.debug(true)
		.build();


		// Must run before the auth client is created and TwitterCore.getInstance is called, since
		// both rely on an initialized Twitter Kit.
		Twitter.initialize(config);

		m_TwitterAuthClient = new TwitterAuthClient();

		m_TwitterCore = TwitterCore.getInstance();

		Log.i(TAG, String.format("TwitterSDK Init Success! version:%s", m_TwitterCore.getVersion()));
	}

	/**
	 * The auth client sees every forwarded result first; the album pick result is then handled
	 * only for the share request code with RESULT_OK.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (m_MainAC == null) {
			return;
		}

		if (m_TwitterAuthClient != null)
		{
			m_TwitterAuthClient.onActivityResult(requestCode, resultCode, data);
			Log.d(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode) );
		}

		// album pick result
		if (RequestCodes.TWITTER_SHARE_REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK)
		{
			// A null URI is handled in ShareFromAlbumResult, which shows the not-found dialog.
			Uri selectedFileURI = data.getData();
			ShareFromAlbumResult(selectedFileURI);
		}		
	}
	
	public void LoginV2()
	{
		if (m_MainAC == null) {
			return;
		}

		// Hands off to Tweedle's auth2 with the activity and 0; nothing here waits for or reports
		// its result.
		Tweedle.Companion.auth2(m_MainAC, 0);
	}	

	public void Login() 
	{
		// Sessions created here are what IsLogin, ShareLink, ImgShare and the media path of
		// ShareV2 read as the active session.
		if (m_MainAC == null || m_TwitterAuthClient == null) {
			return;
		}

		m_TwitterAuthClient.authorize(m_MainAC, new com.twitter.sdk.android.core.Callback<TwitterSession>() 
		{
			@Override
			public void success(Result<TwitterSession> result) 
			{
				// 成功登入，result.data 內含使用者資訊
				TwitterSession session = result.data;

				// 在這裡進行應用程式登入後的相應操作
				Log.d(TAG, "twitter id: " + session.getId());
				Log.d(TAG, "twitter userid: " + session.getUserId());
				Log.d(TAG, "twitter username: " + session.getUserName());

				TwitterAuthToken authToken = session.getAuthToken();
				Log.d(TAG, "logIn success!");
				// The listener receives the token first and the secret second, the same pair
				// SetSession accepts.
				notifyOnEventListener(EVENT_TWITTER_LOGIN_SUCCESS, authToken.token, authToken.secret);
			}

			@Override
			public void failure(TwitterException e) 
			{
				//登入過程出現問題
				String strErr = e.getMessage();
				Log.d(TAG, "logIn failure: " + strErr);

				XlUtil.GetDialog(m_MainAC, strErr, 
					"Please install and login X(Twitter) app, then try again!").setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{

					@Override
					public void onClick(DialogInterface arg0, int arg1) 
					{
					}
				}).show();

                notifyOnEventListener(EVENT_TWITTER_LOGIN_FAIL);
			}
		});
	}

	/**
	 * Clears only the active Twitter Kit session; no event is sent.
	 */
	public void Logout() 
	{
		if (m_MainAC == null || m_TwitterCore == null) {
			return;
		}

		m_TwitterCore.getSessionManager().clearActiveSession();
		Log.d(TAG, "Twitter logout!");
	}

	/**
	 * Builds a session from the given token, secret, user id and name and makes it active without
	 * any auth flow, so IsLogin then returns true and ShareV2 can upload media with it.
	 */
	public static void SetSession(String authToken, String authTokenSecret, long userID, String name) 
	{
		if (m_MainAC == null || m_TwitterCore == null) {
			return;
		}

		// Initialize the TwitterSession object
		TwitterAuthToken _TwitterAuthToken = new TwitterAuthToken(authToken, authTokenSecret);
		TwitterSession _TwitterSession = new TwitterSession(_TwitterAuthToken, userID, name);
		// Set this session to active
		m_TwitterCore.getSessionManager().setActiveSession(_TwitterSession);
	}

	/**
	 * True only when the session manager holds an active session; the session is not checked with
	 * the server.
	 */
	public boolean IsLogin() 
	{
		if (m_MainAC == null) {
			return false;
		}

		boolean bRet = false;

		if (m_TwitterCore != null)
		{
			bRet = (m_TwitterCore.getSessionManager().getActiveSession() != null);
		}

		return bRet;
	}

	/**
	 * Asks Twitter Kit for the email of the active session; both outcomes are only logged and
	 * nothing reaches the listener.
	 */
	public void RequestEmail()
	{
		if (m_MainAC == null || m_TwitterAuthClient == null) {
			return;
		}

		TwitterSession s = m_TwitterCore.getSessionManager().getActiveSession();
		m_TwitterAuthClient.requestEmail(s, new com.twitter.sdk.android.core.Callback<String>() 
		{
			@Override
			public void success(Result<String> result) 
			{
				// 使用者電子郵件是 result.data
				Log.d(TAG, "RequestEmail success: " + result);
			}

			@Override
			public void failure(TwitterException e) 
			{
				// email 要求失敗
				Log.d(TAG, "RequestEmail failure: " + e);
			}
		});
	}

	/**
	 * For SHARE_PICK without the media permission, this only requests it and returns; nothing in
	 * this method opens the picker after the grant, so Share must be called again.
	 */
	public void Share(int type, String _kText, String _kLinkUrl, String FileName)
	{
		if (m_MainAC == null) {
			return;
		}

		if (type != SHARE_PICK) 
		{
			ShareV2(SHARE_URL_IMG, _kText, _kLinkUrl, FileName);
			return;
		}

		// From API 33 (TIRAMISU) the image permission is READ_MEDIA_IMAGES, earlier
		// READ_EXTERNAL_STORAGE; only the image permission is checked, but on 33 and later the
		// request also asks for video.
		String strPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
			? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
		if (XlUtil.check_permission(m_MainAC, strPermission)) 
		{
			ShareFromAlbum(_kText, _kLinkUrl);
		} 
		else 
		{
			String[] permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
				: new String[]{strPermission};
			XlUtil.request_permission(m_MainAC, permission);
		}
	}

	public void ShareLink(String _kText, String _kLinkUrl)
	{
		if (m_MainAC == null) {
			return;
		}

		TwitterSession activeSession = m_TwitterCore.getSessionManager().getActiveSession();
		// Opens Twitter Kit's composer with the text and link on separate lines.
		Intent intent = new ComposerActivity.Builder(m_MainAC)
		.session(activeSession)
		.text(_kText + "\n" + _kLinkUrl)
		.createIntent();

		m_MainAC.startActivity(intent);
	}

	public void ImgShare(String _kText, String _kLinkUrl, String _kFilePath)
	{
		if (m_MainAC == null) {
			return;
		}

		TwitterSession activeSession = m_TwitterCore.getSessionManager().getActiveSession();
		ComposerActivity.Builder builder = new ComposerActivity.Builder(m_MainAC).session(activeSession);
		builder.text(_kText + "\n" + _kLinkUrl);

		Log.d(TAG, "ShareLink image path: " + _kFilePath);
		File imageFile = new File(_kFilePath);

		// A missing file is only logged; the composer still opens, with text only.
		if (!imageFile.exists())
		{
			Log.d(TAG, "ImgShare file not found. path: " + _kFilePath);
		}
		else
		{
			try
			{
				{
					Uri imageUri = Uri.fromFile(imageFile);
					builder.image(imageUri);
					Log.d(TAG, "ShareLink image uri: " + imageUri);
				}
			}
			catch (NullPointerException e)
			{
				Log.e(TAG, e.getLocalizedMessage());
			}
		}

		Intent intent = builder.createIntent();

		m_MainAC.startActivity(intent);
	}
	
	/**
	 * Text and link joined by ShareFromAlbum and read back in ShareFromAlbumResult, because the
	 * pick result carries only the file URI.
	 */
	String m_Content;
	/**
	 * Picks one of three paths: a resource value of 0 or 2 opens a web compose page; a missing
	 * path or session token posts text only through Tweedle; otherwise the file is uploaded
	 * through MediaService and the returned media ID is posted with the text.
	 */
	void ShareV2(int type, String _kText, String _kLinkUrl, String _kFilePath)
	{
		if (m_MainAC == null) {
			return;
		}

		Log.d(TAG, "ShareV2 file path: " + _kFilePath);

		int    twitterType    = XlUtil.GetIntResourceByName(m_MainAC, "xlweb_twitter_login");
		String strComposeUrl  = "" ;

		if (0 == twitterType || 2 == twitterType) 
		{
			// use twitter webview
			strComposeUrl = String.format("https://twitter.com/intent/tweet?text=%s%%0A%s %s", 
				Uri.encode(_kText), 
				Uri.encode(_kLinkUrl), 
				TwitterAPIUtil.Companion.getPKCEState());
			XlWebViewFragment.instanceView(m_MainAC, strComposeUrl, XlWebViewImp.EUITYPE.TWITTER_SHARE);
			return;
		}		

		TwitterSession activeSession = m_TwitterCore.getSessionManager().getActiveSession();
		if (_kFilePath == null || _kFilePath.isEmpty() || activeSession == null || activeSession.getAuthToken() == null) 
		{
			// tweet without media
			Tweedle.Companion.createTweet(m_MainAC, _kText, _kLinkUrl + " " + TwitterAPIUtil.Companion.getPKCEState(), "");
			return;
		}

		// 避免流程未完成再次上傳
		if (bIsTweetingFlag) {
			return;
		}

		File imageFile = new File(_kFilePath);
		if (!imageFile.exists()) 
		{
			String strErrMsg = String.format("image file not found! path: %s", _kFilePath);
			Log.e(TAG, strErrMsg);
			XlUtil.showMsgDialog(m_MainAC, strErrMsg);
			return;
		}

		// The API client is built for the active session, so the upload uses its token.
		MediaService mediaService = TwitterCore.getInstance().getApiClient(activeSession).getMediaService();

		// 建立要上傳檔案的 RequestBody
		MediaType mediaType = MediaType.parse("image/*");
		
		// A type of 1 comes from a video pick in ShareFromAlbumResult.
		if (type == 1) {
			mediaType = MediaType.parse("video/*");
		}

		Log.d(TAG, "uploadMedia mediaType: " + mediaType.toString());
		RequestBody requestFile = RequestBody.create(mediaType, imageFile);
		final String content = _kText;
		final String url = _kLinkUrl;

		// 上傳檔案
		Call<Media> uploadCall = mediaService.upload(requestFile, null, null);
		// Set before enqueue so a second ShareV2 arriving before the callback returns early.
		bIsTweetingFlag = true;
		uploadCall.enqueue(new com.twitter.sdk.android.core.Callback<Media>() 
		{
			@Override
			public void success(Result<Media> result) 
			{
				if (result != null && result.data != null) 
				{
					Media uploadedMedia = result.data;

					// 獲取並使用上傳成功的媒體 ID
					String mediaId = uploadedMedia.mediaIdString;

					Log.d(TAG, "媒體上傳成功，Media ID: " + uploadedMedia.mediaIdString);
					Tweedle.Companion.createTweet(m_MainAC, content, url, mediaId);
					bIsTweetingFlag = false;
				}
 
			}

			@Override
			public void failure(TwitterException exception)
			{
				bIsTweetingFlag = false;
				exception.printStackTrace();

				Log.i(TAG, "媒體上傳失敗: " + exception.getMessage());
				// A message containing 401 starts a fresh authorize whose result is only logged;
				// the tweet is not retried, so the user must share again. Any other failure falls
				// back to a text-only tweet.
				if (exception.getMessage().contains("401")) {
					// retry with authorize
					if(m_TwitterAuthClient != null) {
						
        				m_TwitterAuthClient.authorize(m_MainAC, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            				@Override
            				public void success(Result<TwitterSession> result) {
                				// 成功登入，result.data 內含使用者資訊
                				TwitterSession session = result.data;
                	
                				// 在這裡進行應用程式登入後的相應操作
                				Log.d(TAG, "logIn success!");
            			    	Log.d(TAG, "twitter id: " + session.getId());
    		        		Log.d(TAG, "twitter userid: " + session.getUserId());
            					Log.d(TAG, "twitter username: " + session.getUserName());
                			}
                	
                			@Override
                			public void failure(TwitterException e) {
                    			String strErr = e.getMessage();
                    			Log.d(TAG, "logIn failure: " + strErr);   
                			}
            			});
					}

				} else {
					// upload failed, tweet without media
					Tweedle.Companion.createTweet(m_MainAC, _kText, _kLinkUrl + " " + TwitterAPIUtil.Companion.getPKCEState(), "");
				}
			}
		});

	}

	/**
	 * Opens a picker limited to images and videos; if no app handles ACTION_PICK, nothing happens
	 * and no dialog or event follows.
	 */
	public void ShareFromAlbum(String _kText, String _kLinkUrl)
	{
		if (m_MainAC == null) {
			return;
		}

		m_Content = _kText + "\n" + _kLinkUrl;

		Intent intentPick = new Intent(Intent.ACTION_PICK);
		intentPick.setType("*/*");

		String[] mimetypes = {"image/*", "video/*"};	
		intentPick.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);

		PackageManager packageManager = m_MainAC.getPackageManager();
		List activities = packageManager.queryIntentActivities(intentPick, PackageManager.MATCH_DEFAULT_ONLY);
		boolean isIntentSafe = activities.size() > 0;

		// Start an activity if it's safe
		if (isIntentSafe)
		{
			m_MainAC.startActivityForResult(intentPick, RequestCodes.TWITTER_SHARE_REQUEST_CODE);     
		}		
	}

	/**
	 * Finds the MIME type first from the URI's extension and then from the ContentResolver, since
	 * content URIs often carry no extension; images and videos go to ShareV2 with an empty link,
	 * and other types are ignored.
	 */
	private void ShareFromAlbumResult(Uri selectedFile)
	{
		if (selectedFile == null) 
		{
			Log.d(TAG, "selectedFile is null");
			XlUtil.showMsgDialog(m_MainAC, TWITTER_SHARE_ERR_NOTFOUND);
			return;
		}

		String extension = MimeTypeMap.getFileExtensionFromUrl(selectedFile.toString());
		String fileType  = null;

		if (extension != null) 
		{
			fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);				
		}

		Log.d(TAG, "selectedFile type: " + fileType);
		if (fileType == null) 
		{
			fileType = m_MainAC.getContentResolver().getType(selectedFile);
		}

		if (fileType == null) 
		{
			Log.d(TAG, "File invalid. Path: " + selectedFile.toString()); 
			XlUtil.showMsgDialog(m_MainAC, TWITTER_SHARE_ERR_INVALIDFILE);
			return;
		}

		if (fileType.startsWith("image"))
		{
				final String content = m_Content;
				// ShareV2 opens the media with java.io.File, so it needs a path rather than a URI.
				final String path = kotlinUtil.Companion.uriToFilePath(m_MainAC, selectedFile);
				ShareV2(SHARE_URL_IMG, content, "", path);
		} 
		else if (fileType.startsWith("video")) 
		{
				final String content = m_Content;
				final String path = kotlinUtil.Companion.uriToFilePath(m_MainAC, selectedFile);
				ShareV2(SHARE_PICK, content, "", path);

		}
	}

	/**
	 * Static and relies on m_MainAC being set; the Confirm button only dismisses the dialog.
	 */
	static void OnUploadFailed()
	{
		String  Message = "";
		String  Title   = "Tweet upload Failed.";

		XlUtil.GetDialog(m_MainAC, Message, Title)
		.setPositiveButton("Confirm", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1) {} 
		}).show();				
	}

}

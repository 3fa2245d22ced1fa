/*
 * Wraps the Facebook SDK for one host Activity: login, profile lookup, game-request invites, and
 * link, photo, video and album shares, with outcomes reported through a single event listener. The
 * constructor wires a shared CallbackManager to the login, share and invite dialogs, so the host
 * must forward onActivityResult here for any callback to fire. If the configured Facebook app id
 * equals the package name, setup stops before m_MainAC is assigned, and every public method that
 * checks it then returns without doing anything. Link sharing can start a login first and resume
 * after it succeeds, and album sharing is split across an Activity round trip.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.xl.sdk.RequestCodes;
import com.xl.sdk.XlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FacebookHandler {
	/**
	 * Receives events by name, with extra arguments: EVENT_FB_LOGIN has none, EVENT_FB_INVITE has
	 * the joined recipient ids, and EVENT_FB_SHARE_SUCCESS has the post id or an empty string.
	 */
	public interface OnEventListener{
		void onEventCall(String eventName, Object... args);
	}

	final static String TAG = "FacebookHandler";
	public static final int RESULT_LOAD_IMG = 0;
	/**
	 * The share kinds that ShareHandle dispatches on.
	 */
	public static final int SHARE_URL = 0;
	public static final int SHARE_IMG = 1;
	public static final int SHARE_PICK = 2;
	/**
	 * Stays null when Facebook is disabled, and every method that checks it treats null as "do
	 * nothing".
	 */
	public Activity m_MainAC = null;
	public Button m_FBLoginBtn;
	public CallbackManager m_CallbackManager;

	public String m_FBID =""; // 使用者FBID
	public String m_FBToken =""; // 使用者access token

	/**
	 * Set when LinkShare has to log in first; the login callback then replays the share from the
	 * three m_Temp fields below.
	 */
	private boolean m_bToLinkShare = false;
	private String m_TempUrl = "";
	private String m_TempHashTag = "";
	private String m_TempDescrition = "";
	
	/**
	 * Holds only one listener; a later setOnEventListener replaces the earlier one.
	 */
	OnEventListener m_OnEventListener = null;

	public final static String EVENT_FB_LOGIN = "FBLogin";
	public final static String EVENT_FB_INVITE = "FBInviteData";
	public final static String EVENT_FB_SHARE_SUCCESS = "FBShareSuccess";
	public final static String FB_SHARE_ERR_INVALIDFILE = "File not supported.";
	public final static String FB_SHARE_ERR_NOTFOUND = "File not found.";

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	static FacebookHandler m_Inst;

	LoginManager m_LoginManager;
	ShareDialog m_ShareDialog;
	ShareHashtag m_ShareHashtag;
	AccessTokenTracker m_AccessTokenTracker;
	ProfileTracker m_ProfileTracker;

	/**
	 * Construction order matters: the key hash is logged even when Facebook is disabled, while the
	 * SDK calls and callback wiring run only when it is enabled.
	 */
	FacebookHandler(Activity currentAC){
		String fb_app_id = XlUtil.getStringMetaData(currentAC, "com.facebook.sdk.ApplicationId");
		Log.i(TAG, "Facebook ApplicationId: " + fb_app_id);

		CheckKeyHash(currentAC);

		// A manifest app id equal to the package name marks Facebook as disabled, and the return
		// leaves m_MainAC null.
		if( fb_app_id.contentEquals(currentAC.getPackageName())) {
			Log.i(TAG, "Facebook Disable!");
			return;
		}

		FacebookSdk.sdkInitialize(currentAC);
		FacebookSdk.setAutoInitEnabled(true);
		FacebookSdk.setAutoLogAppEventsEnabled(true);
		FacebookSdk.setAdvertiserIDCollectionEnabled(true);

		m_MainAC = currentAC;

		JFBAppEvent.Init(currentAC);

		// 初始化facebook登入
		m_CallbackManager = CallbackManager.Factory.create();
		m_LoginManager = LoginManager.getInstance();
		// This single login callback serves both Login and the login that LinkShare starts, and
		// the m_bToLinkShare flag tells them apart.
		m_LoginManager.registerCallback(m_CallbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				if (m_bToLinkShare) { // 從連結分享點進來且不是登入狀態
					Log.i(TAG, "skip callback");
					m_bToLinkShare = false;
					// The replayed share sees that the user is now logged in, so it goes straight
					// to the dialog; LoginProcess and EVENT_FB_LOGIN are skipped on this path.
					LinkShare(m_TempUrl, m_TempHashTag, m_TempDescrition);
				} else {
					Log.i(TAG, "Login Success");
					if (loginResult.getAccessToken() != null) {
						LoginProcess();
					} else {
						Log.i(TAG, "Login Success! But AccessToken = null!");
					}
				}
			}

			@Override
			public void onCancel() {
				Log.i(TAG, "Login cancel");
				m_bToLinkShare = false;
			}

			@Override
			public void onError(FacebookException exception) {
				Log.i(TAG, "Login error: " + exception.getLocalizedMessage());
				m_bToLinkShare = false;
			}
		});

		// Both trackers have empty handlers, and onDestroy stops them.
		m_AccessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
			}
		};

		m_ProfileTracker = new ProfileTracker(){ // 大頭貼nickname 變更

			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
			}
			
		};

		// The result of the deferred deep-link fetch is only logged.
		AppLinkData.fetchDeferredAppLinkData(m_MainAC, new AppLinkData.CompletionHandler() {
			@Override
			public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
				if (appLinkData != null) {
					Log.i(TAG, "FB appLinkData: " + appLinkData.toString());
				}
			}
		});

		Log.i(TAG, "Facebook Init! Version: " + FacebookSdk.getSdkVersion() + " FAN version: 6.21.0");
	}

	public void setOnEventListener(OnEventListener onEventListener){
		if (m_OnEventListener != null){
			m_OnEventListener = null;
		}
		m_OnEventListener = onEventListener;
	}

	/**
	 * Events raised while no listener is set are dropped.
	 */
	void notifyOnEventListener(String eventName, Object... args){
		if(m_OnEventListener != null) {
			m_OnEventListener.onEventCall(eventName, args);
		}
	}
	
	/**
	 * Only the first call's Activity is used; later arguments are ignored once the instance
	 * exists.
	 */
	public static FacebookHandler getInstance(Activity currentAC){
		if(m_Inst == null){
			m_Inst = new FacebookHandler(currentAC);
		}
		
		return m_Inst;
	}

	
	/**
	 * Every login, share and invite callback in this class runs from here, through the shared
	 * CallbackManager.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(m_MainAC == null){
			return;
		}

		Log.i(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));
		if (m_CallbackManager == null){
			Log.i(TAG, "m_CallbackManager == null");
			return;
		}

		try {
			m_CallbackManager.onActivityResult(requestCode, resultCode, data);
		}catch (Exception e){
			XlUtil.GetDialog(m_MainAC,"","Binding success, please try again.")
					.setPositiveButton("ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();

			Log.i(TAG, e.getLocalizedMessage());
		}

		// 6012: album pick request started by ShareFromAlbum
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.FB_SHARE_REQUEST_CODE) {
			// The picked item's Uri comes back in the Intent and is handed to
			// ShareFromAlbumResult, which uses the hashtag stored by ShareFromAlbum.
			Uri selectedFile = data.getData();
			ShareFromAlbumResult(selectedFile);
		}
	}

	public void onDestroy() {
		if (m_MainAC == null) {
			return;
		}

		if (m_AccessTokenTracker != null) {
			m_AccessTokenTracker.stopTracking();
		}

		if (m_ProfileTracker != null) {
			m_ProfileTracker.stopTracking();
		}
	}
	
	/**
	 * Copies the current token and user id into the public fields, then raises EVENT_FB_LOGIN with
	 * no arguments.
	 */
	public void LoginProcess(){
		if(m_MainAC == null){
			return;
		}
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null){
			Log.i(TAG, "LoginProcess() accesstoken = null");
		}
		else {
			m_FBToken = accessToken.getToken();
			m_FBID = accessToken.getUserId();

			Log.i(TAG, "access token received");
			Log.i(TAG, "user id:" + m_FBID);
			notifyOnEventListener(EVENT_FB_LOGIN);
		}
	}

	// 登入
	public void Login() {
		if(m_MainAC == null){
			return;
		}
		// An existing token skips the login UI, but the listener still gets EVENT_FB_LOGIN.
		if( isLogin()){ // 已登入
			Log.i(TAG, "FB Login!");
			LoginProcess();
			return;
		}
		List<String> fb_permission = Arrays.asList("public_profile");
		// An optional string-array resource named x_fb_permission_array replaces the default
		// public_profile permission list, and id 0 means no such resource exists.
		int id = m_MainAC.getResources().getIdentifier("x_fb_permission_array", "array", m_MainAC.getPackageName());
		if (id != 0) {
			String[] permission = m_MainAC.getResources().getStringArray(id);
			fb_permission = Arrays.asList(permission);
		}

		// 取得讀取權限
		m_LoginManager.logIn(m_MainAC, fb_permission);
		// 執行權限申請，先登入在取得權限
		Log.i(TAG, "FB logInWithReadPermissions! " + fb_permission.size());
	}

	public void LogOut(){
		if(m_MainAC == null){
			return;
		}
		
		Log.i(TAG, "FB Logout!");
		if(m_LoginManager != null){
			m_LoginManager.logOut();
		}
		
	}

	/**
	 * True whenever a current token exists; its expiry is not checked.
	 */
	public boolean isLogin(){
		if(m_MainAC == null){
			return false;
		}
		return (AccessToken.getCurrentAccessToken() != null);
	}

	// 取得使用者資訊
	public void GetPersionData(){
		if(m_MainAC == null){
			return;
		}
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken == null){
			return;
		}

		// The request runs asynchronously, asks only for the id, name and link fields, and only
		// logs them.
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {


			@Override
			public void onCompleted(JSONObject data, GraphResponse response) {
				if (data == null) {
					return;
				}
				Log.i(TAG, data.optString("name"));
				Log.i(TAG, data.optString("link"));
				Log.i(TAG, data.optString("id"));
			}

		});
		
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,link");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Each call builds a new dialog and registers it on the shared CallbackManager, so the result
	 * arrives through onActivityResult.
	 */
	public void AppInvitesRequest(String dialogTitle, String dialogMessage) {
		if(m_MainAC == null){
			return;
		}
		GameRequestDialog requestDialog = new GameRequestDialog(m_MainAC);
		requestDialog.registerCallback(m_CallbackManager,
				new FacebookCallback<GameRequestDialog.Result>() {
					@Override
					public void onSuccess(GameRequestDialog.Result result) {
						Log.i(TAG, "AppInvitesRequest - onSuccess!");

						List<String> fbids = result.getRequestRecipients();

						String strFBID = "";
						Iterator<String> it = fbids.iterator();

						// Joins the ids with a trailing separator: recipients ["11","22"] give
						// "11:22:".
						while (it.hasNext()) {
							strFBID += it.next();
							strFBID += ":";
						}

						Log.i(TAG, "fbid=" + strFBID);
						notifyOnEventListener(EVENT_FB_INVITE, strFBID);
					}

					@Override
					public void onCancel() {
						Log.i(TAG, "AppInvitesRequest - onCancel!");
					}

					@Override
					public void onError(FacebookException error) {
						Log.i(TAG, "AppInvitesRequest - onError: " + error.getLocalizedMessage());
					}
				});

		GameRequestContent content = new GameRequestContent.Builder().setTitle(dialogTitle)
				.setMessage(dialogMessage).build();
		requestDialog.show(content);
	}

	public void ShareHandle(int id, String imgUrl, String linkUrl, String hashtag,String Content){
		if(m_MainAC == null){
			return;
		}

		// The hashtag always gets a "#" prefix here, so "fun" becomes "#fun", and callers should
		// pass it without one.
		hashtag = "#" + hashtag;

		if (id == SHARE_URL) {
			LinkShare(linkUrl, hashtag, Content);
		} else if (id == SHARE_IMG) {
			ImgShare(imgUrl, hashtag);
		} else if (id == SHARE_PICK) {
			ShareFromAlbum(hashtag);
		}
	}

	/**
	 * Built once and reused by every share method; a share success sends the post id, or "" when
	 * the SDK returns none.
	 */
	private void newShareDialog(){
		if(m_MainAC == null) {
			return;
		}
		m_ShareDialog = new ShareDialog(m_MainAC);
		m_ShareDialog.registerCallback(m_CallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				Log.i(TAG, "ShareDialog onSuccess. PostID: " + result.getPostId());
				if (result.getPostId() == null){
					notifyOnEventListener(EVENT_FB_SHARE_SUCCESS,"");
				}else {
					notifyOnEventListener(EVENT_FB_SHARE_SUCCESS,result.getPostId());
				}

			}

			@Override
			public void onCancel() {
				Log.i(TAG, "ShareDialog onCancel.");
			}

			@Override
			public void onError(FacebookException error) {
				Log.i(TAG, "ShareDialog onError: " + error.getLocalizedMessage());
			}
		});
	}
	
	public void LinkShare(String url,String hashtag,String Content){
		if(m_MainAC == null){
			return;
		}
		
		// 尚未登入
		if(!isLogin()){
			Log.i(TAG, "do login first.");
			
			// Saves the request so the login callback can replay it; a cancel or error clears only
			// the flag.
			m_bToLinkShare = true;
			m_TempUrl = url;
			m_TempHashTag = hashtag;
			m_TempDescrition = Content;
			
			List<String> fb_permission = Arrays.asList("public_profile");
			m_LoginManager.logIn(m_MainAC, fb_permission);
			return;
		}

		if (m_ShareDialog == null){
			newShareDialog();
		}

		// Falls back to a localized message resource, and nothing is shown if that resource is
		// missing.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			m_ShareHashtag = new ShareHashtag.Builder().setHashtag(hashtag).build();
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(url))
					.setQuote(Content)
					.setShareHashtag(m_ShareHashtag)
					.build();
			// FEED mode shows the web feed dialog.
			m_ShareDialog.show(linkContent, ShareDialog.Mode.FEED);
			return;
		}else{
			int resId = XlUtil.GetResourseIdByName(m_MainAC,"string", "x_fb_install_app_msg");
			if(resId != 0) {
				ShowShareDialogErr(m_MainAC.getResources().getString(resId));
			}
		}
	}
	
	public void ImgShare(String path, String hashtag){
		if(m_MainAC == null){
			return;
		}
		if (m_ShareDialog == null){
			newShareDialog();
		}
		if (ShareDialog.canShow(SharePhotoContent.class)) {
			Log.i(TAG, "ImgShare." + path);
			Bitmap image;
			try {
				// The file is decoded to a Bitmap in memory before sharing, and the stream is
				// closed even when decoding throws.
				FileInputStream in = new FileInputStream(new File(path));
				try {
					image = BitmapFactory.decodeStream(in);
				} finally {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
			} catch (FileNotFoundException e) {
				Log.i(TAG, "ImgShare file not found. path:" + path);
				ShowShareDialogErr(FB_SHARE_ERR_NOTFOUND);

				e.printStackTrace();
				return;
			}

			SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
			m_ShareHashtag = new ShareHashtag.Builder().setHashtag(hashtag).build();
			SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo)
					.setShareHashtag( m_ShareHashtag).build();
			m_ShareDialog.show(content);
		}else{
			int resId = XlUtil.GetResourseIdByName(m_MainAC,"string", "x_fb_install_app_msg");
			if(resId != 0) {
				ShowShareDialogErr(m_MainAC.getResources().getString(resId));
			}
		}
	}

	public void VideoShare(String path, String hashtag){
		if(m_MainAC == null){
			return;
		}
		if (m_ShareDialog == null){
			newShareDialog();
		}
		if (ShareDialog.canShow(ShareVideoContent.class)) {
			Log.i(TAG, "VideoShare . path:" + path);
			Uri localUrl = null;

			try {
				localUrl = Uri.fromFile(new File(path));
				ShareVideo video = new ShareVideo.Builder().setLocalUrl(localUrl).build();
				m_ShareHashtag = new ShareHashtag.Builder().setHashtag(hashtag).build();

				ShareVideoContent content = new ShareVideoContent.Builder().setVideo(video)
						.setShareHashtag(m_ShareHashtag).build();
				m_ShareDialog.show(content);
			}
			catch (java.lang.NullPointerException e){
				Log.i(TAG, "VideoShare file not found. path:" + path);
				ShowShareDialogErr(FB_SHARE_ERR_NOTFOUND);
				e.printStackTrace();
				return;
			}
		}else{
			int resId = XlUtil.GetResourseIdByName(m_MainAC,"string", "x_fb_install_app_msg");
			if(resId != 0) {
				ShowShareDialogErr(m_MainAC.getResources().getString(resId));
			}
		}
	}

	/**
	 * Only opens the picker; the hashtag is kept in m_ShareHashtag for ShareFromAlbumResult, and
	 * any share started before the pick returns overwrites it.
	 */
	public void ShareFromAlbum(String hashtag) {
		if(m_MainAC == null){
			return;
		}

		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
		// check allowed external app supplies images
		List <ResolveInfo> resInfos= m_MainAC.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// With no app able to handle the pick intent, nothing happens and no error is shown.
		if(resInfos.size() > 0){
			m_ShareHashtag = new ShareHashtag.Builder().setHashtag(hashtag).build();
			// 開啟外部app的HOME-MENU，使用者選擇app
			m_MainAC.startActivityForResult(intent, RequestCodes.FB_SHARE_REQUEST_CODE);
		}
	}

	/**
	 * Decides between photo and video from the MIME type of the picked Uri, and anything else gets
	 * the invalid-file dialog.
	 */
	public void ShareFromAlbumResult(Uri selectedFile){
		if(m_MainAC == null){
			return;
		}

		if (selectedFile == null){
			Log.i(TAG, "selectedFile is null");
			ShowShareDialogErr(FB_SHARE_ERR_NOTFOUND);

			return;
		}

		if (m_ShareDialog == null) {
			newShareDialog();
		}

		String type = null;
		// The extension comes from the Uri text: ".../clip.mp4" gives "mp4" and then "video/mp4".
		String extension = MimeTypeMap.getFileExtensionFromUrl(selectedFile.toString());
		if (extension != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}

		Log.i(TAG, "selectedFile type: " + type);

		// Content Uris usually have no extension, so the content resolver is asked for the type
		// instead.
		if (type == null) {
			type = m_MainAC.getContentResolver().getType(selectedFile);
		}
		if (type == null) {
			Log.i(TAG, "File invalid. Path: " + selectedFile.toString());
			ShowShareDialogErr(FB_SHARE_ERR_INVALIDFILE);

			return;
		}

		// Only the top-level type is checked: "image/png" shares a photo and "video/mp4" a video.
		if (type.startsWith("image")) {
			// picked image
			if (ShareDialog.canShow(SharePhotoContent.class)) {
				SharePhoto photo = new SharePhoto.Builder().setImageUrl(selectedFile).build();
				SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo)
						.setShareHashtag(m_ShareHashtag).build();
				m_ShareDialog.show(content);
			}else{
				int resId = XlUtil.GetResourseIdByName(m_MainAC,"string", "x_fb_install_app_msg");
				if(resId != 0) {
					ShowShareDialogErr(m_MainAC.getResources().getString(resId));
				}
			}
		}else if (type.startsWith("video")) {
			// picked video
			if (ShareDialog.canShow(ShareVideoContent.class)) {
				ShareVideo video = new ShareVideo.Builder().setLocalUrl(selectedFile).build();
				ShareVideoContent content = new ShareVideoContent.Builder().setVideo(video)
						.setShareHashtag(m_ShareHashtag).build();
				m_ShareDialog.show(content);
			}else{
				int resId = XlUtil.GetResourseIdByName(m_MainAC,"string", "x_fb_install_app_msg");
				if(resId != 0) {
					ShowShareDialogErr(m_MainAC.getResources().getString(resId));
				}
			}
		}else{
			Log.i(TAG, "File invalid. Path: " + selectedFile.toString());
			ShowShareDialogErr(FB_SHARE_ERR_INVALIDFILE);

		}
	}

	private void ShowShareDialogErr(final String errMsg) {

		if (m_MainAC == null) {
			return;
		}
		// Posted to the UI thread because the callers include SDK callbacks that may not run on
		// it.
		m_MainAC.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						XlUtil.GetDialog(m_MainAC,
								"", errMsg).setPositiveButton("OK",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int id) {
										// Do nothing
								}
							}).show();
					}
				});

	}

	/**
	 * Logs the Base64 SHA digest of each signing certificate, the value registered as a key hash
	 * in the Facebook app settings; failures are only logged.
	 */
	public void CheckKeyHash(Activity currentAC)
	{
		try {
			if (currentAC != null){
				PackageInfo info = currentAC.getPackageManager().getPackageInfo(currentAC.getPackageName(), PackageManager.GET_SIGNATURES);
				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());

					// Flag 0 is Base64.DEFAULT, which adds a trailing newline to the logged text.
					Log.i(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), 0));
				}
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.i(TAG, "KeyHash NameNotFoundException:" + e.getLocalizedMessage());
		}
		catch (NoSuchAlgorithmException e) {
			Log.i(TAG, "KeyHash NoSuchAlgorithmException: " + e.getLocalizedMessage());
		}
	}
}

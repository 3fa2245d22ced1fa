/*
 * Declares the bridge contract an SDK implementation must provide to the game. It covers login
 * state, web and in-app payment orders, push and local notifications, cloud storage, event
 * logging, ads, social sharing, video, asset packs, and forwarding of Activity callbacks.
 * Everything is instance methods with no defaults, so an implementing class must supply every
 * member, including each overload. Results come back either as return values or, for methods
 * returning void, only through whatever channel the implementation uses.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.json.JSONObject;

public interface JXLSDKInterface {
	/**
	 * Returns a boolean, unlike the other order methods, so a caller can see whether starting the
	 * order succeeded before calling Web_OrderFinish with the same olid.
	 */
	public boolean		Web_OrderStart( String filename, String olid ,String currencyCode);
	public void 		Web_OrderFinish( String encodedReceipt, String olid );
	public void			Web_OrderVerify();
	public void			Web_OrderRetry();
	public boolean		IsFBLogined();
	public boolean		IsPlayGamesLogined();
	/**
	 * The two overloads differ only by the trailing charUID, so both must be implemented.
	 */
	public void			OnCallGameStart(String charName,String lastChannelID,String bssid,String ssid);
	public void			OnCallGameStart(String charName,String lastChannelID,String bssid,String ssid,String charUID);
	public void			OnAutoLogin(int iLevel);
	public void			OnShowPayRuleView();
	public void			OnShowAgreeView();
	public void			OnShowAgeView(String param1,String param2,String param3,String param4,String param5);
	public void			OnLogin();
	public void			OnLogout(int iLevel);
	public void			OnEnablePush();
	public void			OnDisablePush();
	public String		GetDeviceLanguage(int itype);
	public String		GetSessionID();
	public String		GetUserID();
	public String		GetWorldid();
	public String		GetCharid();
	/**
	 * GetChannel and getChannel differ only in letter case. Java treats them as separate methods,
	 * so an implementation must define both.
	 */
	public String		GetChannel();
	public String		getChannel();
	public String		GetAppid();
	public String		GetADID();
	public int			GetLoginStatus();
	/**
	 * Uploads raw bytes with an int type and a storage path. The download, URL and delete calls
	 * identify the item by the same path string.
	 */
	public void			Storage_UploadData(byte[] binary,int iType,String strPath);
	public void			Storage_DownloadData(String strPath);
	public void			Storage_DownloadUrl(String strPath,int iType);
	public void			Storage_Delete(String strPath);
	public void			LanguageTranslate(String strKey,String strLanguage);
	public void			SetLanguage(String strLanguage);
	public void			HideLoadingProgress();
	public void			ShowLoadingProgress(String strMsg);
	public void		    SetLoadingProgressMsg(String strMsg);
	public void		    SetLoadingProgressMsgColor(String strColor);
	public void		    SetLoadingProgressBarColor(String strColor);
	public void		    FirstViewLogined();
	public void			NativeCrash(String strMsg);
	public void			ANR_Test();
	/**
	 * The four printGameEventLog overloads differ only in parameter count and types: (int,
	 * String), (int, String, String), (String, String) and (String, String, String). Java picks
	 * one at compile time from the static argument types.
	 */
	public void			printGameEventLog( int WorldID, String WorldName );
	public void			printGameEventLog( int param1, String param2, String param3 );
	public void			printGameEventLog( String param1, String param2 );
	public void			printGameEventLog( String param1, String param2, String param3 );
	public String		SaveLog( String strLog,String strPath );
	public String		GetQueryData( int iLevel,String strKey );
	public String		getDeviceID();
	public void			SaveUserID( String strUserid );
	/**
	 * Receives the host Activity and a ViewGroup, so an implementation can attach views to the
	 * caller's layout.
	 */
	public void			Inits(Activity pac, ViewGroup vgroup);
	public void			FirstView();
	public void			FirstViewPatched();
    public void			SetSubmittal(int types);
	/**
	 * Has the same parameter list as Activity.onActivityResult, so the host can pass its results
	 * through unchanged.
	 */
	public void			onActivityResult(int requestCode, int resultCode, Intent data);
	public void			sendPushTokenToXLSDKUrl(String strToken);
	
	public void 		openStoreComment(boolean isInApp);

	//Open Browser View
	public void 		OpenBrowserView(String strURL);

	public void			showAPIConnectionErrDialog(Activity aContext, String strTitle, JSONObject obj);

	//get SDK Version
	public String		getSDKVersion();
	/**
	 * The longer overload also takes a Sound and a channelName. Both overloads are keyed by an int
	 * Id, which LocalPushClear uses to remove a single entry.
	 */
	public void 		LocalPushAdd(int Id, String Msg,String Msg2,String Time,String Sound,String channelName,boolean AutoDelete);
	public void 		LocalPushAdd(int Id, String Msg,String Msg2,String Time,boolean AutoDelete);
	public void 		LocalPushClear(int Id);
	public void 		LocalPushClearAll();
	
	public boolean 		IsPushEnable();
	public int 			getUserOpenAppStatus();
	public void 		saveUserOpenAppStatus();

	//Get api Connection Info
	public void		    SetNetworkCheckHostAddress(String strIP);
	public void			SetUploadLogPath(String strPath);

	public String 		GetIAPStoreList();
	/**
	 * The final on count has no effect on implementers, because parameter modifiers are not part
	 * of a Java method signature.
	 */
	public boolean		IAP_OrderStart( String productid, String orderid ,final int count);
	public void 		IAP_OrderFinish( String encodedReceipt, String productid );
	public void			IAP_OrderRetry();
	public String		IAP_GetSubscribe();
	public String		IAP_GetSubscribeReceipt();

	public String 		getUrlScheme();
	public void 		EventLog_ClickCreateCharacter();
	public void 		EventLog_ClickEnterWorld(String world_name);
	public void 		EventLog_CreateCharacterSucceed(String world,String chara);

	public void 		EventLog_patch_end(String param1,String param2,String param3);
	public void 		EventLog_patch_start(String param1);
	//tap to start
	public void 		EventLog_TapToStart();
	//patch error
	public void 		EventLog_patch_error(String param1,String param2,String param3);

	public void 		EventLog_ShowServerList();
	public void 		EventLog_GetCharacterList();
	public void 		EventLog_SelectServer();
	public void 		EventLog_EnterMainScene();
	//leavelup
	public void 		EventLog_levelup(int param);

	public void 		EventLog_xlTutorial_begin(String param);
	public void 		EventLog_xlTutorial_complete(String param);

	public void 		EventLog_purchase_showlist(final String productid);
	/**
	 * Checkout, completion and spent credits use the same parameter lists as the checkout,
	 * purchase and spent-credits helpers in JFBAppEvent.
	 */
	public void 		EventLog_purchase_checkout(float value,final String productid,final String currency);
	public void 		EventLog_purchase_complete(float value,final String productid,final String currency);
	public void 		EventLog_SpentCredits(int value,final String type,final String contentID);

	public void 		Performance_TraceStart(String strTrace, String strInfo);
	public void 		Performance_TraceStop(String strTrace);
	public void 		PerformanceTraceMetric(String strTrace, String strInfo, int nCount);

	public void 		EventLog_ShowAnnounce();

	//イベントログ有効・無効化
	public void 		EventLog_SetEnable(int isDebugLog);

	public void 		OpenWebView(String strURL);
	public void 		OpenWebView(String strURL, String strParam);
	
	/**
	 * These lifecycle hooks share names with Activity callbacks. onDestroy alone receives the
	 * Activity explicitly.
	 */
	public void 		onStart();
	public void 		onStop();
	public void 		onPause();
	public void 		onResume();
	public void 		onDestroy(Activity act);
	public void 		onNewIntent(Intent intent);

	public void 		LineShare(int type, String url, String title);

	public void 		TwitterShare(int type, String param1, String param2, String param3);

	public void 		FBShare(int type, String param1, String param2, String param3, String param4);

	public boolean 		isFragment();

	public void 		SetCrashCustomLog(String param1, String param2);

	public void         CopyInstallTimePackToSDCard(String strPath);
	public void			SetPatchProgress(int iStatus);
	/**
	 * Asset packs are named by string. GetAssetPackDownloadInfo instead takes an int selector and
	 * returns a String.
	 */
	public String 		GetAssetPackPath(String strAssetName);
	public void 		DownloadAssetPack(String strAssetName);
	public void 		RemoveAssetPack(String strAssetName);
	public String 		GetAssetPackDownloadInfo(int nType);

	public void         PlayGamesLogin();
	public void         PlayGamesLogout();
	public void 		FBLogout();
	public void 		FBLogin();
	public void         ShowBannerAd(String unitid);
	public void         ShowRewardAd(String unitid);
	public void         ShowInterstitialAd(String unitid);
	public void         ShowNativeAd(String unitid);

	/**
	 * Has the same shape as Activity.onRequestPermissionsResult, so results can be passed through
	 * unchanged.
	 */
	public void 		onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults);
	public void			savePictureToAlbum(byte[] buf_,int isize);
	public void 		PermissionStartup();
	public void 		PermissionRequest(String strMsg);

	public void 		Analytics_SetUserPropety(String strPropety, String strPropetyVal);

	public void			SetRemotoConfigData(JSONObject json);

	public String       getMobileRedirUrl(String strUrl);

	public void			ShowFBInterstitialAd(String adID);
	public void			ShowFBBannerAd(String adID);
	public void			ShowFBRewardAd(String adID);

	public void			SendFBInvite(final String strTitle, final String Msg);

	//EU consent
	public void			SaveEUConsentMode(String strMode);
	public String		GetEUConsentMode();

	public void 		WalletConnect(String strUniv, String strQR);
	public void 		WalletTransfer(String from, String boat, String token, String nftID, String price, String network, String paymentType);

	public void 		SocialShare(String Title, String Msg, String Url);
	public void 		OpenSocialApp(String Title, String Msg);

	public void			ShowFloatingBall(int _x, int _y);
	public boolean 		IsFloatingBallShow();
	public void			ShowAIHelp();
	public void			Recaptcha(int iType);
	/**
	 * Returns the bytes directly instead of through a callback, so the caller waits until the
	 * implementation returns.
	 */
	public byte[] 		HttpsDownload(String url);
	/**
	 * The second overload adds an explicit position and size (iX, iY, Width, Height) before the
	 * subtitle.
	 */
	public void			PlayVideo(String name, int volume,boolean pause,String subtitle,int height);
	public void 		PlayVideo(String name, int volume,boolean pause,int iX,int iY,int Width,int Height,String subtitle,int height);
	public void			StopVideo();

	public void 		Wemix_Init(String untiyName);
	/**
	 * The overload with a callback takes the nested callback type of WemixSDK, so an
	 * implementation can report results to that listener.
	 */
	public void 		Wemix_Init(String untiyName,WemixSDK.IWemixSDKCallBack callback);
	public void 		Wemix_Login();
	public void 		Wemix_Balance(String contract, String address, String userdata);
	public void 		Wemix_SignTx(String contract, String signature, String tx, String gas, String address, String userdata);
	public void 		Wemix_QueryNFTs(String address, String contract, String userdata);


	public void 		XSolla_Init(int merch_id, String api_key, String language);
	/**
	 * As with Wemix_Init, the second overload only adds a callback of the nested XSollaSDK type.
	 */
	public void 		XSolla_Init(int merch_id, String api_key, String language, XSollaSDK.IXSollaSDKCallBack callback);

	public String 		getAgeList();
	public void 		callAccountNotifyOnEventListener(String eventName, String data);

	public void			setIsLogging(boolean isLogging);

	public void 		XSolla_Payment(boolean isSandbox, String token);
	/**
	 * Differs from XSolla_Payment only by the extra winOpen string.
	 */
	public void         XSolla_StorePayment(boolean isSandbox, String token,String winOpen);
}

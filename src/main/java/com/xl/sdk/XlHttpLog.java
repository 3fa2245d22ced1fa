/*
 * Collects analytics events into JSON records and uploads them by HTTP POST from one background
 * scheduler thread. Init stores the URL, mode and Activity, and starts the scheduler only when a
 * URL is set and logging is enabled. It then sends the start-client event, plus the open-app event
 * on a first run. The XlEvent_ and EventLog_ helpers build a remark object and pass the same event
 * to OnEventLog, Firebase and JFBAppEvent. OnEventLog stamps each record with a sequence number
 * and shared device, user and session fields, and Queue appends it to m_kLogs. Each tick runs
 * Dequeue, which posts the oldest record alone or all queued records as one JSON array, removing
 * records only after a 200 response so failures are resent later.
 */
package com.xl.sdk;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.xl.sdk.ibridge.Firebase;
import com.xl.sdk.ibridge.JFBAppEvent;
import com.xl.sdk.ibridge.JXLSDKMgr;
import com.xl.sdk.ibridge.NetworkHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so one queue, one scheduler and one sequence counter serve the whole
 * process.
 */
final public class XlHttpLog
{
	// 事件消息  count 类型 int ,自增序列号。
	// 事件消息  eventID 类型 int 或 string，事件ID
	// 事件消息 ，deviceid 设备ID
	// 事件消息 ，accountid UserID
	// 事件消息 ，cid 角色ID
	// 事件消息 ，sid serverid 
	// 事件消息 ，timestamp 时间戳
	// 事件消息 ，appid 
	// 事件消息 ，platform 类型 string, 平台
	// 事件消息 ，channel 渠道 
	// 事件消息 ，sessionid 
	// 事件消息 ，cy 由 XlUtil.getDeviceLanguage(2) 获取
	// 事件消息 ，lang 当前语言
	// 事件消息 ，kREMARK 类型 string, 为空时为 kNULL_REMARK
	static final String TAG = "XlHttpLog";
	/**
	 * Used in milliseconds for both the connect and the read timeout, so each phase of an upload
	 * waits about one second before the attempt fails with a result of 0.
	 */
	static final int nTimeOut = 1000;
	static final public String kCOUNT = "count";
	static final public String kEVENTID = "eventID";
	static final public String kDEVICEID = "deviceid";
	static final public String kACCOUNTID = "accountid";
	static final public String kCHARACTERID = "cid";
	static final public String kSERVERID = "sid";
	static final public String kTIMESTAMP = "timestamp";
	static final public String kAPPID = "appid";
	static final public String kPLATFORM = "platform";
	static final public String kCHANNEL = "channel";
	static final public String kSESSIONID = "sessionid";
	static final public String kCOUNTRY = "cy";
	static final public String kLANGUAGE = "lang";
	static final public String kREMARK = "remark";
	static final public String kNULL_REMARK = "{}";
	
	/**
	 * Event IDs are written as plain integers into the eventID field of each record.
	 */
	static final public int EVENT_DEBUG_LOG = -1;
	static final public int EVENT_OPEN_APP = 0;
	static final public int EVENT_START_CLIENT = 1;					// 启动客户端
	static final public int EVENT_TAP_TO_START = 3;					// 点击开始进入游戏
	static final public int EVENT_SHOW_LOGIN_VIEW = 4;				// 显示登录界面
	
	static final public int EVENT_ACCOUNT_MAKE_TRY = 5;				// 账号尝试建立
	static final public int EVENT_ACCOUNT_MAKE_OK = 6;				// 账号建立成功
	static final public int EVENT_ACCOUNT_FIRST_MAKE = 7;			// 账号第一次建立
	
	static final public int EVENT_LOGIN_SUCCEEDED_TOGAME = 14;		// 成功登录游戏

	
	static final public int EVENT_PATCH_START = 101;				// 开始Patch
	static final public int EVENT_PATCH_ERROR = 102;				// Patch时发生错误啦~
	static final public int EVENT_PATCH_END = 109;					// 更新结束.
	
	
	
	static final public int EVENT_SHOW_ANNOUNCE = 15;				// 显示公告界面
	static final public int EVENT_SHOW_SERVER_LIST = 16;			// 显示服务器列表
	static final public int EVENT_SELECT_SERVER = 17;				// 选择完服务器
	static final public int EVENT_CLICK_ENTER_WORLD = 18;			// 点击进入世界
	static final public int EVENT_GET_CHARACTER_LIST = 19;			// 获取角色列表
	static final public int EVENT_CLICK_CREATE_CHARACTER = 20;		// 点击创建角色
	static final public int EVENT_CREATE_CHARACTER_SUCCEEDED = 21;	// 角色创建成功
	static final public int EVENT_ENTER_MAIN_SCENE = 24;			// 进入主界面
	
	static final public int EVENT_ADS_CALL = 110;					// 广告调用
	static final public int EVENT_ADS_FINISH = 111;					// 广告播放完成
	
	static final public int EVENT_PAY_SHOW_LIST = 900;				// 显示付款
	static final public int EVENT_PAY_CALL = 902;					// 发送付款消息
	static final public int EVENT_PAY_CANCEL = 903;					// 取消付款
	static final public int EVENT_PAY_SUCCESS = 904;				// 付款成功
	static final public int EVENT_PAY_DONE = 905;					// 付款完成
	static final public int EVENT_PAY_RETRY = 906;					// 补单
	static final public int EVENT_PAY_CONSUME_SUCCESS = 907;		// 通知服务器消耗成功
	static final public int EVENT_PAY_CONSUME_FAIL = 908;			// 通知服务器消耗失败
	static final public int EVENT_PAY_CHECKOUT = 901;				// 请求收货
	
	
	private static int m_nLogMode = 0; // 1：逐条发送, 其他：批量发送

	/**
	 * Upload endpoint; while it is empty newScheduledExecutorService creates nothing, so no event
	 * is ever queued.
	 */
	private static String m_kUrlString = "";
	/**
	 * Only the value 1 lets Init start the scheduler and send its startup events; SetEnable writes
	 * it.
	 */
	private static int m_nEnable = 1;
	/**
	 * With delay 1 in milliseconds and scheduleWithFixedDelay counting from the end of each run, a
	 * Dequeue that spends 800 ms on a request is followed by the next one 1 ms later, and runs
	 * never overlap.
	 */
	private static long m_nUpload_Schedule_InitialDelay = 0;
	private static long m_nUpload_Schedule_Period = 1;
	private static TimeUnit m_kUpload_Schedule_TimeUnit = TimeUnit.MILLISECONDS;
	/**
	 * Null before Init, after Shutdown, or when no URL is set; OnEventLog, Queue, Dequeue and
	 * SendLogObject all test it and do nothing while it is null.
	 */
	private static ScheduledExecutorService m_kScheduledExecutorService = null;
	
	/**
	 * Supplies the device ID, stored language and application info; XlEvent_StartClient returns at
	 * once while it is null.
	 */
	static private Activity m_kMainAc;
	// 发送队列
	private static List<XlLogObject> m_kLogs = Collections
			.synchronizedList(new ArrayList<XlLogObject>());
	
	// 已发送队列
	private static List<XlLogObject> m_kLogsSended = new ArrayList<XlLogObject>();
	/**
	 * Last sequence number handed out; nextLogCount pre-increments it, so the first record gets 1.
	 */
	static public int m_nLogCount = 0;
	private static final Object m_kLogCountLock = new Object();
	/**
	 * Space-separated counts of the batch being sent, e.g. "3 4 5 ", filled by getLogsSendedString
	 * and used only in debug logs; Dequeue resets it after every batch.
	 */
	private static String m_kLogEventCounts = "";

	/**
	 * Ignores null and empty input, so such a call keeps the previous URL. It starts no scheduler
	 * by itself, but http and httpS read the field on every request, so a new URL applies to the
	 * next upload.
	 */
	static public void SetLogUrl(String destString) // 上报地址设置
	{
		if (null != destString && !destString.isEmpty()) {
			m_kUrlString = destString;
			Log.i(TAG, "SetLogUrl " + m_kUrlString);
		}
	}

	/**
	 * Must run before events are logged, because OnEventLog drops them until the scheduler exists;
	 * the URL is stored first since the private Init only creates a scheduler for a non-empty URL.
	 */
	public static void Init(Activity kMainAc, String platform, String destString) {
		SetLogUrl(destString);
		Init(kMainAc, platform);
	}

	static private void Init(Activity kMainAc, String platform)
	{
		// Any resource value other than 1 selects batch mode.
		m_nLogMode = XlUtil.GetIntResourceByName(kMainAc, "xlhttplog_mode");
		int open = JXLSDKMgr.GetUserOpenApp();
		Log.i(TAG, String.format("Init mode: %s open: %d", m_nLogMode, open));
		m_kMainAc = kMainAc;
		// When a scheduler already exists, a repeated Init only refreshes the mode and Activity
		// and sends no startup events.
		if(null == m_kScheduledExecutorService 
				&& m_nEnable == 1) {
			newScheduledExecutorService();
			// OnEventLog drops events while the scheduler is null, so these events are logged only
			// after it is created. EVENT_OPEN_APP is logged only when GetUserOpenApp returned 0
			// and a scheduler was made, and the flag is saved first.
			if(open == 0 && null != m_kScheduledExecutorService) {
				JXLSDKMgr.SaveUserOpenApp();
				OnEventLog(EVENT_OPEN_APP, null);
				Firebase.logEvent(EVENT_OPEN_APP, null);
				JFBAppEvent.logEvent(EVENT_OPEN_APP, null);
			}
			// Also runs when no scheduler could be made; its record is then dropped by OnEventLog
			// and only the Firebase and JFBAppEvent calls are reached.
			XlEvent_StartClient(platform);
		}
	}
	/**
	 * Callers check the field for null first, so a second scheduler is never started over a
	 * running one.
	 */
	private static void newScheduledExecutorService() {
		if(!m_kUrlString.isEmpty()) {
			m_kScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			m_kScheduledExecutorService.scheduleWithFixedDelay(new UploadTask(),
					m_nUpload_Schedule_InitialDelay, m_nUpload_Schedule_Period,
					m_kUpload_Schedule_TimeUnit);
		}
	}
	/**
	 * Runs on the scheduler thread, so Dequeue, the HTTP calls and m_kLogsSended are only touched
	 * from that one thread.
	 */
	static private class UploadTask implements Runnable
	{
		@Override
		public void run()
		{
			XlHttpLog.Dequeue();
		}
	}
	
	/**
	 * shutdownNow attempts to interrupt an upload in progress and stops further ticks; m_kLogs is
	 * not cleared, so queued records wait until Init or SetEnable(1) makes a new scheduler.
	 */
	public static void Shutdown()
	{
		if (null == m_kScheduledExecutorService)
			return;
		m_kScheduledExecutorService.shutdownNow(); 
		m_kScheduledExecutorService = null;
	}
	
	/**
	 * Appends to m_kLogs, so records go out in the order of these calls, which can differ from
	 * count order when threads race between nextLogCount and this call.
	 */
	static private void Queue(String eventMsg, int count) // 把事件放入队列
	{
		if (null == m_kScheduledExecutorService)
			return;
		XlLogObject object = new XlLogObject(eventMsg, count);
		m_kLogs.add(object);
		Log.d(TAG, eventMsg);
	}
	
	/**
	 * In mode 1 each tick posts one record, so a backlog of 50 records needs 50 successful
	 * requests; otherwise one request carries everything queued at the moment of copying.
	 */
	static private void Dequeue()  // 从队列移除事件
	{
		if (null == m_kScheduledExecutorService)
			return;
		if (m_kLogs.size() == 0)
			return;
		if(m_nLogMode == 1) {
			// The oldest record is read without removal, so a non-200 status or an exception
			// leaves it at the head to be retried next tick, ahead of all later records.
			XlLogObject object = m_kLogs.get(0);
			int code = SendLogObject(object);
			if (code == 200)
				m_kLogs.remove(object);
		} else {
			// Holds the batch copied for the request in progress; it is emptied after every send
			// whatever the response.
			if(m_kLogsSended.size() > 0) {
				Log.i(TAG, "wait batch http connect finish");
				return;
			}
			// 拷贝
			for(int i=0; i<m_kLogs.size(); i++) {
				// This snapshot fixes which records the request carries; records queued by other
				// threads during the send stay in m_kLogs for the next tick.
				m_kLogsSended.add(m_kLogs.get(i)); 
			}
			// A null argument makes http and httpS build the body from m_kLogsSended instead of
			// from a single record.
			int code = SendLogObject(null);
			if (code == 200) {
				// 移除
				for(int i=0; i<m_kLogsSended.size(); i++) {
					// remove compares by identity, as XlLogObject does not override equals, so
					// only the copied objects are dropped even if another record holds the same
					// JSON text.
					m_kLogs.remove(m_kLogsSended.get(i));
				}
				m_kLogsSended.clear();
				m_kLogEventCounts = "";
			} else { // 出错处理
				// On failure only the copy is discarded; m_kLogs keeps every record, so the next
				// tick resends the whole batch plus any newer records.
				m_kLogsSended.clear();
				m_kLogEventCounts = "";
			}
		}
	}
	/**
	 * A stored string that fails to parse is logged and left out of the array, but its count is
	 * still listed and the record is still removed on success: counts 3, 4, 5 with 4 unparsable
	 * give a two-element array and "3 4 5 ".
	 */
	private static String getLogsSendedString() {
		m_kLogEventCounts = "";
		JSONArray array = new JSONArray();
		for (int i = 0; i < m_kLogsSended.size(); i++) {
			try {
				JSONObject object = new JSONObject(m_kLogsSended.get(i).m_kJsonLog);
				array.put(object);
			} catch (Exception e) {
				Log.i(TAG, String.format("exception %s json_string: %s", e.getLocalizedMessage(), m_kLogsSended.get(i).m_kJsonLog));
			}
			m_kLogEventCounts += m_kLogsSended.get(i).m_nLogCount + " ";
		}
		return array.toString();
	}
	/**
	 * Returns the HTTP status, or 0 when there is no scheduler or the request threw before a
	 * status was read; Dequeue treats only 200 as success.
	 */
	static private int SendLogObject(XlLogObject object)
	{
		if(null == m_kScheduledExecutorService) {
			Log.d(TAG, "SendLogObject fail, ScheduledExecutorService is null");
			return 0;
		}
		// The connection class is picked by the URL's scheme.
		if (m_kUrlString.startsWith("https:")) {
			return httpS(object);
		} else {
			return http(object);
		}
	}

	/**
	 * Posts one record's JSON object, or for a null argument the whole batch as a JSON array, and
	 * returns the status code; any exception is printed and leaves the result at 0.
	 */
	private static int http(XlLogObject object) {
		HttpURLConnection conn = null;
		int iHttpCode = 0;
		try {
			URL url = new URL(m_kUrlString); // 把字符串转换为URL请求地址
			conn = (HttpURLConnection) url.openConnection();// 打开连接
			conn.setReadTimeout(nTimeOut); // 设置读取数据超时
			conn.setConnectTimeout(nTimeOut);// 设置连接网络超时
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestMethod("POST"); // 设置通过POST方式传输
			conn.setDoOutput(true); // 设置是否向connection输出
			conn.setDoInput(true);
			conn.setUseCaches(false);
			OutputStream out = conn.getOutputStream();
			String jsonString = object == null ? getLogsSendedString() : object.m_kJsonLog;
			// Must follow the body line above, because in batch mode getLogsSendedString is what
			// refills m_kLogEventCounts for this request.
			String json_string_count = object == null ? m_kLogEventCounts : (object.m_nLogCount + "");
			Log.d(TAG, String.format("connect %s send: %s", json_string_count, jsonString));
			out.write(jsonString.getBytes());
			out.flush();
			out.close();
			// Reading the status completes the request; HTTP_OK is 200, the same value Dequeue
			// checks.
			iHttpCode = conn.getResponseCode();
			if (iHttpCode == HttpURLConnection.HTTP_OK) {
				Log.d(TAG, String.format("connect %s send success: %s", json_string_count, conn.getResponseMessage()));
			} else {
				Log.d(TAG, String.format("connect %s send fail: %s", json_string_count, iHttpCode));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The input stream is closed before disconnect; for an error status getInputStream can
			// throw IOException, which is only printed here.
			if (conn != null) {
				try {
					conn.getInputStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				conn.disconnect();
			}
		}
		return iHttpCode;

	}
	/**
	 * Sends the same request as http over HttpsURLConnection and differs only in logging
	 * exceptions with Log.i; the cast holds because SendLogObject calls this only for an https:
	 * URL.
	 */
	private static int httpS(XlLogObject object) {
		HttpsURLConnection conn = null;
		int resCode = 0;
		try {
			URL url = new URL(m_kUrlString); // 把字符串转换为URL请求地址
			// 打开连接
			conn = (HttpsURLConnection) url.openConnection();
			// 设置读取数据超时
			conn.setReadTimeout(nTimeOut);
			// 设置连接网络超时
			conn.setConnectTimeout(nTimeOut);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json");
			// 设置通过POST方式传输
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);// 设置是否向connection输出
			conn.setDoInput(true);
			conn.setUseCaches(false);
			OutputStream out = conn.getOutputStream();
			
			String jsonString = object == null ? getLogsSendedString() : object.m_kJsonLog;
			// Read after the body is built, for the same reason as in http.
			String json_string_count = object == null ? m_kLogEventCounts : (object.m_nLogCount + "");
			Log.d(TAG, String.format("connect %s send: %s", json_string_count, jsonString));
			out.write(jsonString.getBytes());
			out.flush();
			out.close();
			
			resCode = conn.getResponseCode();
		    if (resCode == HttpURLConnection.HTTP_OK) {
		    	Log.d(TAG, String.format("connect %s send success: %s", json_string_count, conn.getResponseMessage()));
		    } else {
		    	Log.d(TAG, String.format("connect %s send fail: %s", json_string_count, resCode));
		    }
		} catch (Exception e) {
			Log.i(TAG, String.format("connect exception: %s", e.getLocalizedMessage()));
		} finally {
			if (conn != null) {
				try {
					conn.getInputStream().close();
				} catch (IOException e) {
					Log.i(TAG, String.format("connect exception: %s", e.getLocalizedMessage()));
				}
				conn.disconnect();
			}
		}
		return resCode;
	}	

	/** Raises the per-process sequence number under a lock, so two threads never share a count. */
	private static int nextLogCount() {
		synchronized (m_kLogCountLock) {
			return ++m_nLogCount;
		}
	}
	/*
	 * 事件日志发送
	 */
	static public void OnEventLog(int eventID, JSONObject remark) {
		// Nothing is buffered and no sequence number is used up while there is no scheduler, so
		// events logged before Init, after Shutdown or after SetEnable(0) are lost.
		if (null == m_kScheduledExecutorService)
			return;
		JSONObject object = new JSONObject();
		// The number is taken before the fields are filled, so it is consumed even when a put
		// below throws.
		int count = nextLogCount();
		try {
			object.put(XlHttpLog.kCOUNT, count);
			object.put(XlHttpLog.kEVENTID, eventID);
			object.put(XlHttpLog.kDEVICEID, XlUtil.getDeviceID(m_kMainAc));
			object.put(XlHttpLog.kACCOUNTID, JXLSDKMgr.GetUserID());
			object.put(XlHttpLog.kCHARACTERID, JXLSDKMgr.GetCharid());
			object.put(XlHttpLog.kSERVERID, JXLSDKMgr.GetWorldid());
			object.put(XlHttpLog.kTIMESTAMP, XlUtil.getTimeStamp());
			object.put(XlHttpLog.kAPPID, JXLSDKMgr.GetAppid());
			object.put(XlHttpLog.kPLATFORM, "android");
			object.put(XlHttpLog.kCHANNEL, JXLSDKMgr.GetChannel());
			object.put(XlHttpLog.kSESSIONID, JXLSDKMgr.GetSessionID());
			object.put(XlHttpLog.kCOUNTRY, XlUtil.getDeviceLanguage(2));
			object.put(XlHttpLog.kLANGUAGE, XlUtil.loadLanguage(m_kMainAc));

			// A null or empty remark becomes the text {}; otherwise the remark is stored as its
			// serialized text, a string value rather than a nested object.
			if (null != remark && remark.length() != 0)
				object.put(XlHttpLog.kREMARK, remark.toString());
			else 
				object.put(XlHttpLog.kREMARK, XlHttpLog.kNULL_REMARK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Queued even if a put above threw, in which case the record lacks the failing field and
		// those after it.
		XlHttpLog.Queue(object.toString(), count);
	}
	
	/**
	 * Builds the same record as the int overload; only the JSON type of the eventID value differs.
	 */
	static public void OnEventLog(String eventID, JSONObject remark) {
		if (null == m_kScheduledExecutorService)
			return;
		JSONObject object = new JSONObject();
		int count = nextLogCount();
		try {
			object.put(XlHttpLog.kCOUNT, count);
			object.put(XlHttpLog.kEVENTID, eventID);
			object.put(XlHttpLog.kDEVICEID, XlUtil.getDeviceID(m_kMainAc));
			object.put(XlHttpLog.kACCOUNTID, JXLSDKMgr.GetUserID());
			object.put(XlHttpLog.kCHARACTERID, JXLSDKMgr.GetCharid());
			object.put(XlHttpLog.kSERVERID, JXLSDKMgr.GetWorldid());
			object.put(XlHttpLog.kTIMESTAMP, XlUtil.getTimeStamp());
			object.put(XlHttpLog.kAPPID, JXLSDKMgr.GetAppid());
			object.put(XlHttpLog.kPLATFORM, "android");
			object.put(XlHttpLog.kCHANNEL, JXLSDKMgr.GetChannel());
			object.put(XlHttpLog.kSESSIONID, JXLSDKMgr.GetSessionID());
			object.put(XlHttpLog.kCOUNTRY, XlUtil.getDeviceLanguage(2));
			object.put(XlHttpLog.kLANGUAGE, XlUtil.loadLanguage(m_kMainAc));

			if (null != remark && remark.length() != 0)
				object.put(XlHttpLog.kREMARK, remark.toString());
			else 
				object.put(XlHttpLog.kREMARK, XlHttpLog.kNULL_REMARK);
		}catch(Exception e) {
			e.printStackTrace();
		}
		XlHttpLog.Queue(object.toString(), count);
	}
	
	
	/*
	 * 启动客户端
	 */
	static public void XlEvent_StartClient(final String platform) {
		// Needs the Activity from Init for application info and available memory.
		if (null == m_kMainAc)
			return;
		// Device facts are gathered on a new thread and the event is logged from there, so events
		// the caller logs meanwhile can get lower counts than this one.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject data = new JSONObject();
				try {
					data.put("sdkver", platform);
					data.put("osversion", Build.VERSION.RELEASE);
					data.put("osapi", Build.VERSION.SDK_INT);
					data.put("minapi", m_kMainAc.getApplicationInfo().minSdkVersion);
					data.put("targetapi", m_kMainAc.getApplicationInfo().targetSdkVersion);
					data.put("hardware", XlUtil.getDeviceModel());
					data.put("memory", XlUtil.getMemoryAvailable(m_kMainAc) + "(M)");
					data.put("storage", XlUtil.getExternalStorageAvailable() + "(M)");
					data.put("adid", JXLSDKMgr.GetADID());
					data.put("emulator", XlUtil.isEmulator() == true ? "1" : "0");
					data.put("emulatorName", XlUtil.getEmulator());
					data.put("abis", XlUtil.getABIs());
					data.put("timezone", XlUtil.GetTimeZone());
					// 网络类型
					data.put("netype", NetworkHandler.getInstance().GetNetworkTypeString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				XlHttpLog.OnEventLog(XlHttpLog.EVENT_START_CLIENT, data);
				Firebase.FirebaseEvent(XlHttpLog.EVENT_START_CLIENT, data);
				JFBAppEvent.FBEvent(XlHttpLog.EVENT_START_CLIENT, data);
			}
		}).start();
	}
	
	/**
	 * Each of these helpers sends one event with the same data to three sinks, the HTTP queue,
	 * Firebase and JFBAppEvent; only the first is gated by the scheduler.
	 */
	static public void XlEvent_AccountMakeTry(String platform) {
		JSONObject data = new JSONObject();
		try {
			data.put("method", platform);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_ACCOUNT_MAKE_TRY, data);
		Firebase.FirebaseEvent(XlHttpLog.EVENT_ACCOUNT_MAKE_TRY, data);
		JFBAppEvent.FBEvent(XlHttpLog.EVENT_ACCOUNT_MAKE_TRY, data);
	}
	
	static public void XlEvent_AccountMakeOk(String platform) {
		JSONObject data = new JSONObject();
		try {
			data.put("method", platform);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_ACCOUNT_MAKE_OK, data);
		Firebase.FirebaseEvent(XlHttpLog.EVENT_ACCOUNT_MAKE_OK, data);
		JFBAppEvent.FBEvent(XlHttpLog.EVENT_ACCOUNT_MAKE_OK, data);
	}
	
	static public void XlEvent_AccountFirstMake(String method) {
		JSONObject data = new JSONObject();
		try {
			data.put("method", method);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_ACCOUNT_FIRST_MAKE, data);
		Firebase.FirebaseEvent(XlHttpLog.EVENT_ACCOUNT_FIRST_MAKE, data);
		JFBAppEvent.FBEvent(XlHttpLog.EVENT_ACCOUNT_FIRST_MAKE, data);
	}
	/*
	 * 登录成功
	 */
	static public void XlEvent_LoginSuccessToGame() {
		// With no remark the record gets {} and the other two sinks are called through logEvent
		// rather than FirebaseEvent and FBEvent.
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_LOGIN_SUCCEEDED_TOGAME, null);
		Firebase.logEvent(XlHttpLog.EVENT_LOGIN_SUCCEEDED_TOGAME, null);
		JFBAppEvent.logEvent(XlHttpLog.EVENT_LOGIN_SUCCEEDED_TOGAME, null);
	}
	static public void EventLog_purchase_retry(final String productid, final String orderid,
			final String payload) {
		JSONObject data = new JSONObject();
		try {
			data.put("productId", productid);
			data.put("orderId", orderid);
			data.put("payload", payload);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_PAY_RETRY, data);
		Firebase.FirebaseEvent(XlHttpLog.EVENT_PAY_RETRY, data);
		JFBAppEvent.FBEvent(XlHttpLog.EVENT_PAY_RETRY, data);
	}
	/*
	 * 广告统计
	 */
	static public void EventLog_Ads_Call(final String type, final String uid) {
		// The type argument is stored under the key unitid.
		JSONObject data = new JSONObject();
		try {
			data.put("unitid", type);
			data.put("uid", uid);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_ADS_CALL, data);
		Firebase.FirebaseEvent(XlHttpLog.EVENT_ADS_CALL, data);
		JFBAppEvent.FBEvent(XlHttpLog.EVENT_ADS_CALL, data);
	}
	static public void EventLog_Ads_Finish(final String type, final String uid, final String status) {
		JSONObject data = new JSONObject();
		try {
			data.put("unitid", type);
			data.put("uid", uid);
			data.put("status", status);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_ADS_FINISH, data);
		Firebase.FirebaseEvent(XlHttpLog.EVENT_ADS_FINISH, data);
		JFBAppEvent.FBEvent(XlHttpLog.EVENT_ADS_FINISH, data);
	}
	
	
	/**
	 * One queued record: its serialized JSON text and the sequence number shown in debug logs.
	 */
	static class XlLogObject 
	{
		public String m_kJsonLog;
		public int m_nLogCount;
		public int m_nExecuteCount = 0;
		
		XlLogObject(String cmd, int count) 
		{
			m_kJsonLog = cmd;
			m_nLogCount = count;
		}
		
		public void IncExecuteCount() 
		{
			m_nExecuteCount ++;
		}
	}
	/*
	 * @param: enable 1 is enable, 0 is disable(kill Log ScheduledExecutorService) 
	 */
	static public void SetEnable(int enable) {
		// The value is stored before acting, so it also governs a later Init; values other than 0
		// and 1 are stored but start or stop nothing.
		m_nEnable = enable;
		if(enable == 1) {
			// Restarts uploads only if a URL was set, and unlike Init it sends no startup events.
			if(null == m_kScheduledExecutorService) {
				newScheduledExecutorService();
				Log.d(XlHttpLog.TAG, "HttpLog Start");
			}
		} else if(enable == 0) {
			// Records already queued stay in m_kLogs and go out once logging is enabled again.
			Shutdown();
			Log.d(XlHttpLog.TAG, "HttpLog Stop");
		}
	}
}

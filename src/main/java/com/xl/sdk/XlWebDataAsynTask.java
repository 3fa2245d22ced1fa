package com.xl.sdk;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP client behind the mobile.* calls. Follows the AsyncTask callback order: onPreExecute on
 * the caller's thread, doInBackground on a worker, and onPostExecute on the UI thread. A network
 * failure gives the listener "".
 */
public class XlWebDataAsynTask
{
	final static String TAG = "XlWebDataAsynTask";
	/**
	 * 30000 ms, applied to both the connect timeout and the read timeout.
	 */
	final int nTimeOut = 30 * 1000;

	/**
	 * Java_Get takes (url); Java_Post takes (url, form body "a=b&c=d").
	 */
	public enum eMethodType
	{
		// 0
		Java_Get,
		// 1
		Java_Post
	}

	Activity mAC;
	eMethodType mHttpMethodType;
	boolean m_bShowProgress;
	XlProgressDialog m_ProgressDialog = null;

	/**
	 * The https defaults are wrapped once per process; every later connection picks them up.
	 */
	static boolean m_bSSLChecked = false;

	public XlWebDataAsynTask(Activity ac) {
		this(ac, eMethodType.Java_Get, true);
	}

	public XlWebDataAsynTask(Activity ac, boolean bShowProgress) {
		this(ac, eMethodType.Java_Get, bShowProgress);
	}

	public XlWebDataAsynTask(Activity ac, eMethodType HttpMethodType, boolean bShowProgress) {
		this.mAC = ac;
		this.mHttpMethodType = HttpMethodType;
		this.m_bShowProgress = bShowProgress;
	}

	// -------------------------------------------------
	// Register Listener
	OnLoginTaskListener m_OnLoginTaskListener;

	public interface OnLoginTaskListener
	{
		void onCompleted(String result);
	}

	public void setOnLoginTaskListener(OnLoginTaskListener onLoginTaskListener)
	{
		this.m_OnLoginTaskListener = onLoginTaskListener;
	}

	/**
	 * Reached on the UI thread through onPostExecute.
	 */
	void notifyOnLoginTaskListener(String result)
	{
		if(m_OnLoginTaskListener != null)
		{
			m_OnLoginTaskListener.onCompleted(result);
		}
	}
	// -------------------------------------------------

	/**
	 * Callers may be on a non-UI thread, so the progress dialog is built and shown on the UI
	 * thread. It is dismissed there before the listener runs.
	 */
	protected void onPreExecute() {
		if(!m_bShowProgress || mAC == null)
			return;

		XlUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(mAC.isFinishing())
					return;
				try {
					int nStyle = XlUtil.GetResourseIdByName(mAC, "style", "xlRealTimeDialog");
					m_ProgressDialog = new XlProgressDialog(mAC, nStyle);
					int nMsgID = XlUtil.GetResourseIdByName(mAC, "string", "x_connecting_msg");
					if(nMsgID != 0)
						m_ProgressDialog.setMessage(mAC.getResources().getString(nMsgID));
					m_ProgressDialog.show();
				} catch (Exception e) {
					Log.e(TAG, "progress dialog: " + e);
					m_ProgressDialog = null;
				}
			}
		});
	}

	/**
	 * An I/O failure becomes an empty string.
	 */
	protected String doInBackground(String... params) {
		try {
			return RunHttpMehod(params);
		} catch(Exception e) {
			Log.e(TAG, "request failed: " + e);
			return "";
		}
	}

	protected void onPostExecute(String result) {
		if(m_ProgressDialog != null)
		{
			try {
				m_ProgressDialog.dismiss();
			} catch (Exception e) {
				Log.e(TAG, "progress dialog: " + e);
			}
			m_ProgressDialog = null;
		}
		notifyOnLoginTaskListener(result);
	}

	// Runs the request on a background thread and delivers the result on the UI thread
	public void execute(final String... _params) {
		onPreExecute();
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final String result = doInBackground(_params);
				XlUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
		// The worker ends once this one request is done.
		executor.shutdown();
	}

	private String RunHttpMehod(String... params) throws IOException {
		if(params == null || params.length == 0)
			return "";

		switch(this.mHttpMethodType)
		{
			case Java_Post:
				return POST(params[0], params.length > 1 ? params[1] : "");
			case Java_Get:
			default:
				return GET(params[0]);
		}
	}

	HttpURLConnection openConnection(String _url) throws IOException {
		if(_url.startsWith("https") && !m_bSSLChecked) {
			m_bSSLChecked = true;
			new disableSSL().disableSSLVerification();
		}
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(_url).openConnection();
		urlConnection.setReadTimeout(nTimeOut /* milliseconds */);
		urlConnection.setConnectTimeout(nTimeOut /* milliseconds */);
		urlConnection.setUseCaches(false);
		return urlConnection;
	}

	private String GET(String _url) throws IOException {
		Log.i(TAG, String.format("GET url: %s", _url == null ? "" : _url.split("\\?", 2)[0]));
		if (_url == null || _url.isEmpty())
			return "";

		HttpURLConnection urlConnection = openConnection(_url);
		urlConnection.setRequestMethod("GET");
		urlConnection.setDoInput(true);
		try {
			return readResponse(urlConnection);
		} finally {
			urlConnection.disconnect();
		}
	}

	private String POST(String _url, String _content) throws IOException {
		Log.i(TAG, String.format("POST url: %s", _url));
		if (_url == null || _url.isEmpty())
			return "";

		HttpURLConnection urlConnection = openConnection(_url);
		urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		urlConnection.setRequestMethod("POST");
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		try {
			// Sent as UTF-8 bytes, so non-ASCII text in the body is kept whole.
			byte[] body = (_content == null ? "" : _content).getBytes(StandardCharsets.UTF_8);
			OutputStream os = urlConnection.getOutputStream();
			os.write(body);
			os.flush();
			os.close();
			return readResponse(urlConnection);
		} finally {
			urlConnection.disconnect();
		}
	}

	/**
	 * An error status still hands back the server's body, which carries the status the callers
	 * read.
	 */
	String readResponse(HttpURLConnection urlConnection) throws IOException {
		int nCode = urlConnection.getResponseCode();
		Log.i(TAG, "response code: " + nCode);
		InputStream is = (nCode >= 200 && nCode < 300) ? urlConnection.getInputStream() : urlConnection.getErrorStream();
		return convertStreamToString(is);
	}

	// Reads an InputStream and converts it to a String.
	public String convertStreamToString(InputStream stream) throws IOException {
		if (stream == null)
			return "";

		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		try (Reader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		}
		return writer.toString();
	}
}

package com.xl.sdk;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads the bytes of a URL: DownloadFile waits for them, execute hands them to the listener
 * on the UI thread. A failure gives an empty array, never null.
 */
public class XlHttpDownloadAsynTask
{
	final static String TAG = "XlHttpDownloadAsynTask";
	/**
	 * 30000 ms, applied to both the connect timeout and the read timeout.
	 */
	final int nTimeOut = 30 * 1000;

	/**
	 * The listener is called on the main thread; the activity is not needed for that.
	 */
	public XlHttpDownloadAsynTask(Activity ac) {
	}

	// -------------------------------------------------
	// Register Listener
	OnTaskListener m_OnTaskListener;

	public interface OnTaskListener
	{
		void onCompleted(byte[] body);
	}

	public void setOnTaskListener(OnTaskListener onTaskListener)
	{
		this.m_OnTaskListener = onTaskListener;
	}
	// -------------------------------------------------

	/**
	 * Blocks the caller until the download ends. The request itself runs on a worker, so a call
	 * from the UI thread does not do network work there.
	 */
	public byte[] DownloadFile(final String _url) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			Future<byte[]> future = executor.submit(new Callable<byte[]>() {
				@Override
				public byte[] call() {
					return doInBackground(_url);
				}
			});
			return future.get();
		} catch (Exception e) {
			Log.e(TAG, "DownloadFile failed: " + e);
			return new byte[0];
		} finally {
			executor.shutdown();
		}
	}

	public void execute(final String _url) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final byte[] body = doInBackground(_url);
				XlUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if(m_OnTaskListener != null)
							m_OnTaskListener.onCompleted(body);
					}
				});
			}
		});
		executor.shutdown();
	}

	byte[] doInBackground(String _url) {
		Log.i(TAG, "download url: " + _url);
		if(_url == null || _url.isEmpty())
			return new byte[0];

		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) new URL(_url).openConnection();
			urlConnection.setReadTimeout(nTimeOut);
			urlConnection.setConnectTimeout(nTimeOut);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);

			int nCode = urlConnection.getResponseCode();
			if(nCode < 200 || nCode >= 300) {
				Log.e(TAG, "download failed, response code: " + nCode);
				return new byte[0];
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream is = urlConnection.getInputStream()) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = is.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			}
			Log.i(TAG, "downloaded bytes: " + out.size());
			return out.toByteArray();
		} catch (IOException e) {
			Log.e(TAG, "download failed: " + e);
			return new byte[0];
		} finally {
			if(urlConnection != null)
				urlConnection.disconnect();
		}
	}
}

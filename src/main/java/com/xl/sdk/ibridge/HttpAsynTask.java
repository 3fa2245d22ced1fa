/*
 * Runs one HTTP request off the UI thread and hands the response body to a listener on the UI
 * thread, in the onPreExecute, doInBackground, onPostExecute pattern. The method type chosen at
 * construction decides how execute's string arguments are read. Get uses a URL and an optional
 * Authorization value; Post uses a URL and a JSON body; Post_Auth adds an Authorization value.
 * Every path sends Content-Type application/json, uses 30-second connect and read timeouts, and
 * disconnects in a finally block. An IOException reaches the listener as an empty string, the same
 * as an empty URL.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

class HttpAsynTask
{
	final static String TAG = "HttpAsynTask";
	/**
	 * In milliseconds: 30 * 1000 = 30000, or 30 s, used for both the connect and the read timeout.
	 */
	final int nTimeOut = 30 * 1000;
	
	enum eMethodType
	{
		// 0
		Get,
		// 1
		Post,
		// 2
		Post_Auth
	};
	
    /**
     * Used to post the result back with runOnUiThread, so it must be non-null before execute.
     */
    Activity mAC;
    
    public eMethodType mHttpMethodType = eMethodType.Get;
    
    public HttpAsynTask(Activity ac) {
        this.mAC = ac;
        this.mHttpMethodType = eMethodType.Get;
    }
    
    public HttpAsynTask(Activity ac, eMethodType HttpMethodType) {
        this.mAC = ac;
        this.mHttpMethodType = HttpMethodType;
    }
    
	// -------------------------------------------------
	// Register Listener
	OnTaskListener m_OnTaskListener;
	
	public interface OnTaskListener
	{
		void onCompleted(String JsonData);
	}
	
	public void setOnTaskListener(OnTaskListener onTaskListener)
	{
		this.m_OnTaskListener = onTaskListener;
	}
	
	void notifyOnTaskListener(String JsonData)
	{
		if(m_OnTaskListener != null)
		{
			m_OnTaskListener.onCompleted(JsonData);
		}
	}
	// -------------------------------------------------
	
    protected void onPreExecute() {
    }
    
    protected String doInBackground(String... urls) {
    	try {
    		// Only IOException is turned into an empty string here; other exceptions are not
    		// caught.
    		return RunHttpMehod(urls);
        } catch(IOException e) {
        	e.printStackTrace();
        	return "";
        }
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    protected void onPostExecute(String result) {
    	notifyOnTaskListener(result);
    }
    
    // Runs the request on a background thread and delivers the result on the UI thread
    public void execute(final String... _urls) {
        onPreExecute();
        // A new single-thread executor is made on each call, so separate execute calls can run at
        // the same time.
        Executor executor = Executors.newSingleThreadExecutor(); 
        executor.execute(new Runnable() { 
            @Override 
            public void run() { 
                final String result = doInBackground(_urls);
                // As a result, onPostExecute, and with it the listener, runs on the Activity's UI
                // thread.
                mAC.runOnUiThread(new Runnable() { 
                    @Override 
                    public void run() {
                        onPostExecute(result);
                    } 
                });
            } 
        }); 
    }
    
    /**
     * Argument layout by type: Get reads params[0] as the URL and params[1] as the token; Post
     * reads the URL and the JSON body; Post_Auth reads the URL, the JSON body and the token. Fewer
     * arguments throw ArrayIndexOutOfBoundsException.
     */
    private String RunHttpMehod(String... params) throws IOException {
    	
    	switch(this.mHttpMethodType)
    	{
    		case Get:
    			return GET(params[0],params[1]);
    		case Post:
    			return POST(params[0],params[1]);
    		case Post_Auth:
    			return POST_Auth(params[0],params[1],params[2]);
    		default:
    			return "";
    	}
    }

    private String GET(String _url, String _token) throws IOException {
		InputStream is = null;
		HttpURLConnection urlConnection = null;
		
		Log.i(TAG, String.format("GET url: %s", _url));
		
		if (_url == null || _url.isEmpty())
		{
		    return "";
		}
		
		URL url = new URL(_url);
		// Both branches keep the connection as an HttpURLConnection; the HTTPS cast only checks
		// the type that the URL returned.
		if("https".equalsIgnoreCase(url.getProtocol())) {
			urlConnection = (HttpsURLConnection) url.openConnection();
		}
		else{
			urlConnection = (HttpURLConnection) url.openConnection();
		}
		
		urlConnection.setReadTimeout(nTimeOut /* milliseconds */);
		urlConnection.setConnectTimeout(nTimeOut /* milliseconds */);

		// Set parameters 
		urlConnection.setRequestProperty("Content-Type", "application/json");
		// The token is sent in Authorization unchanged, so the caller must include any scheme
		// prefix; a null or empty token leaves the header out.
		if(_token != null && !_token.isEmpty())
			urlConnection.setRequestProperty("Authorization", _token);
		urlConnection.setRequestMethod("GET");
		urlConnection.setDoInput(true);
		
		// getInputStream throws IOException for HTTP error statuses, so in this and both POST
		// paths a 4xx or 5xx response reaches the listener as "" instead of the error body.
		try {
		// Starts the query
		urlConnection.connect();
		
		// Reads the response.
		is = urlConnection.getInputStream();
		String contentAsString = convertStreamToString(is);
		
		return contentAsString;
		} finally {
			urlConnection.disconnect();
		}
    }
    
    private String POST(String _url, String _json) throws IOException {    	
    	Log.i(TAG, String.format("POST url: %s content: %s", _url, _json));

		HttpURLConnection urlConnection = null;
		DataOutputStream wr = null;
		InputStream is = null;
		
		if (_url == null || _url.isEmpty())
		{
		    return "";
		}
		
		URL url = new URL(_url);
		if("https".equalsIgnoreCase(url.getProtocol())) {
			urlConnection = (HttpsURLConnection) url.openConnection();
		}
		else{
			urlConnection = (HttpURLConnection) url.openConnection();
		}
		try {
		urlConnection.setReadTimeout(nTimeOut /* milliseconds */);
		urlConnection.setConnectTimeout(nTimeOut /* milliseconds */);

		urlConnection.setRequestProperty("Content-Type", "application/json");
		urlConnection.setRequestMethod("POST");
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.setUseCaches (false);
		
		// Send request
        OutputStream outputStream = urlConnection.getOutputStream();
        
        wr = new DataOutputStream (outputStream);
        // _json must be non-null; it is written as UTF-8 bytes before the response is read.
        wr.write(_json.getBytes("UTF-8"));
		
        wr.flush();
        wr.close();
        outputStream.close();
		
		// Reads the response.
		is = urlConnection.getInputStream();
		String contentAsString = convertStreamToString(is);
		
		return contentAsString;
		} finally {
			urlConnection.disconnect();
		}
    }
    
    private String POST_Auth(String _url, String _json, String _token) throws IOException {    	
    	Log.i(TAG, String.format("POST_Auth url: %s content: %s", _url, _json));

		HttpURLConnection urlConnection = null;
		DataOutputStream wr = null;
		InputStream is = null;
		
		if (_url == null || _url.isEmpty())
		{
		    return "";
		}
		
		URL url = new URL(_url);
		if("https".equalsIgnoreCase(url.getProtocol())) {
			urlConnection = (HttpsURLConnection) url.openConnection();
		}
		else{
			urlConnection = (HttpURLConnection) url.openConnection();
		}
		try {
		urlConnection.setReadTimeout(nTimeOut /* milliseconds */);
		urlConnection.setConnectTimeout(nTimeOut /* milliseconds */);

		urlConnection.setRequestProperty("Content-Type", "application/json");
		// Unlike GET, this sets the header without checking whether the token is empty.
		urlConnection.setRequestProperty("Authorization", _token);
		urlConnection.setRequestMethod("POST");
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.setUseCaches (false);
		
		// Send request
        OutputStream outputStream = urlConnection.getOutputStream();
        
        wr = new DataOutputStream (outputStream);
        wr.write(_json.getBytes("UTF-8"));
		
        wr.flush();
        wr.close();
        outputStream.close();
		
		// Reads the response
		is = urlConnection.getInputStream();
		String contentAsString = convertStreamToString(is);
		
		return contentAsString;
		} finally {
			urlConnection.disconnect();
		}
    }

    // Reads an InputStream and converts it to a String.
    public String convertStreamToString(InputStream stream) throws IOException {
    	// Decodes as UTF-8 in 1024-char chunks until read returns -1 and closes the stream even if
    	// reading throws; a null stream yields "".
    	if (stream != null) {
            Writer writer = new StringWriter();
    
            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(stream, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
            	stream.close();
            }
            return writer.toString();
        } else {
            return "";
        }
    }
}

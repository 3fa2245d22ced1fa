/*
 * Runs one HTTP GET or POST on a background thread and hands the response body, as a string, to a
 * listener on the Activity's UI thread. A caller picks the method and POST content type through
 * the constructor, registers an OnTaskListener, then calls execute with the URL followed by the
 * body or Authorization value. execute starts a one-shot executor whose worker calls
 * doInBackground, which dispatches on the method type to GET, POST or POST_Auth. Their result, or
 * an empty string after an IOException, is posted back via runOnUiThread to onPostExecute and from
 * there to the listener.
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
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

class ZCoreHttpAsynTask {
    final String TAG = "ZCoreHttpAsynTask";

    /**
     * Timeout in milliseconds (30 s), applied separately to connecting and to reading.
     */
    final int nTimeOut = 30 * 1000;
    /**
     * Chooses the POST Content-Type. A null value, as left by the one-argument constructor, falls
     * into the JSON branch in POST.
     */
    public ePostContentType mPostContentType;
    /**
     * Needed to reach the UI thread. It must be non-null before execute, or the worker throws
     * before the listener is called.
     */
    Activity mAC;
	public eMethodType mHttpMethodType;

    // Interface
    public interface OnTaskListener {
        void onCompleted(String result);
    }

    OnTaskListener m_OnTaskListener;
    public void setOnTaskListener(OnTaskListener onTaskListener) {
        m_OnTaskListener = onTaskListener;
    }

    /**
     * The listener is optional; with none set, the result is discarded.
     */
    void notifyOnTaskListener(String param)
    {
        if (m_OnTaskListener != null)
        {
            m_OnTaskListener.onCompleted(param);
        }
    }
	
	// Enum
	enum eMethodType
	{
		Get,
		Post,
		Post_Auth,
	}

	enum ePostContentType {
        json,
        urlencoded,
    }

    /**
     * Defaults to GET and leaves the content type unset.
     */
    public ZCoreHttpAsynTask(Activity ac) {
        mAC = ac;
        mHttpMethodType = eMethodType.Get;
    }

    /**
     * The content type defaults to JSON.
     */
    public ZCoreHttpAsynTask(Activity ac, eMethodType medType) {
        mAC = ac;
        mHttpMethodType = medType;
        mPostContentType = ePostContentType.json;
    }

    public ZCoreHttpAsynTask(Activity ac, eMethodType medType, ePostContentType postContentType) {
        mAC = ac;
        mHttpMethodType = medType;
        mPostContentType = postContentType;
    }



    // This is run in a background thread
    protected String doInBackground(String... params) {
        // Only IOException is caught, turning network failures into an empty string. Runtime
        // exceptions, such as an index error from too few parameters, escape on the worker thread
        // and the listener is never called.
        try {
            String ret = RunHttpMehod(params);
            return ret;
        } catch (IOException e) {
            // Error
            Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
            return "";
        }
    }

    /**
     * Runs synchronously on the caller's thread before the background work is queued.
     */
    protected void onPreExecute() {
    }

    /**
     * Runs on the UI thread because execute posts it through mAC.runOnUiThread.
     */
    protected void onPostExecute(String strResult) {
        //Here, the result string is passed to the listener
        notifyOnTaskListener(strResult);
    }

    /**
     * Index 0 is the URL. Index 1 is the access token for Get or the body for Post and Post_Auth.
     * Index 2 is the Authorization value for Post_Auth.
     */
    public void execute(final String... _urls)
    {
        // A fresh single-thread executor is created for each call, so separate tasks run
        // concurrently and one slow request does not delay another.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        onPreExecute();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final String result = doInBackground(_urls);
                // Activity's runOnUiThread method runs the Runnable object
                // in the main thread to process the result

                mAC.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        // shutdown refuses new submissions but lets the queued request finish, after which the
        // executor's thread ends.
        executorService.shutdown();
    }

    private String RunHttpMehod(String... _urls) throws IOException {
        String result = "";
        // Get and Post read two parameters and Post_Auth reads three; fewer parameters throw
        // ArrayIndexOutOfBoundsException.
        if (mHttpMethodType == eMethodType.Get) {
            result = GET(_urls[0], _urls[1]);
        } else if (mHttpMethodType == eMethodType.Post) {
            result = POST(_urls[0], _urls[1]);
        } else if (mHttpMethodType == eMethodType.Post_Auth) {
            result = POST_Auth(_urls[0], _urls[1], _urls[2]);
        }

        return result;
    }

    /**
     * Sends the Authorization header only for a non-empty token. A null or empty URL returns an
     * empty string without any request.
     */
    private String GET(String strUrl, String _accessToken) throws IOException {
        Log.i(TAG, String.format("GET url: %s", strUrl));
        if(strUrl == null || strUrl.isEmpty()) {
            return "";
        }

        URL url = new URL(strUrl);
        HttpURLConnection connection = null;

        // The HTTPS cast only checks the connection type; both branches then use the
        // HttpURLConnection API.
        if ("https".equalsIgnoreCase(url.getProtocol())) {
            connection = (HttpsURLConnection) url.openConnection();
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }

        try {
        connection.setReadTimeout(nTimeOut);
        connection.setConnectTimeout(nTimeOut);
        connection.setRequestProperty("Content-Type", "application/json");
        if (_accessToken != null && !_accessToken.isEmpty()) {
            connection.setRequestProperty("Authorization", _accessToken);
        }
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.connect();

        // A non-2xx status makes getInputStream throw IOException, which doInBackground turns into
        // an empty result. POST differs here: it returns the error body.
        String result = convertStreamToString(connection.getInputStream());

        return result;
        } finally {
            // Runs on both success and exception, so the connection is always released.
            connection.disconnect();
        }
    }

    private String POST(String strUrl, String _content) throws IOException {
        Log.i(TAG, String.format("POST url: %s content: %s", strUrl, _content));
        if(strUrl == null || strUrl.isEmpty()) {
            return "";
        }

        URL url = new URL(strUrl);
        HttpURLConnection connection = null;

        if ("https".equalsIgnoreCase(url.getProtocol())) {
            connection = (HttpsURLConnection) url.openConnection();
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }

        try {
        connection.setReadTimeout(nTimeOut);
        connection.setConnectTimeout(nTimeOut);
        // Form encoding is used only when the constructor asked for urlencoded; otherwise the body
        // is sent as JSON.
        if (mPostContentType == ePostContentType.urlencoded) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        } else {
            connection.setRequestProperty("Content-Type", "application/json");
        }
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);

        OutputStream os = connection.getOutputStream();
        DataOutputStream os2 = new DataOutputStream(os);

        String json = _content;

        // The body must be written and the stream closed before getResponseCode, which sends the
        // request and waits for the status.
        os2.write(json.getBytes(StandardCharsets.UTF_8));
        os2.flush();
        os2.close();
        os.close();

        int responseCode = connection.getResponseCode();

        String result = "";
        // Any 2xx returns the normal body. Other statuses return the error body, or an empty
        // string when the server sent none, so callers must inspect the text to tell success from
        // failure.
        if (responseCode >= 200 && responseCode < 300) {
            result = convertStreamToString(connection.getInputStream());
        } else {
            result = convertStreamToString(connection.getErrorStream());
        }

        return result;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Follows the same flow as POST, but the body is always sent as JSON and the given
     * Authorization header is always set.
     */
    private String POST_Auth(String strUrl, String _content, String _accessToken) throws IOException {
        Log.i(TAG, String.format("POST_Auth url: %s content: %s", strUrl, _content));
        if(strUrl == null || strUrl.isEmpty()) {
            return "";
        }

        URL url = new URL(strUrl);
        HttpURLConnection connection = null;

        if ("https".equalsIgnoreCase(url.getProtocol())) {
            connection = (HttpsURLConnection) url.openConnection();
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }

        try {
        connection.setReadTimeout(nTimeOut);
        connection.setConnectTimeout(nTimeOut);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Authorization", _accessToken);
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);

        OutputStream os = connection.getOutputStream();
        DataOutputStream os2 = new DataOutputStream(os);

        String json = _content;

        os2.write(json.getBytes(StandardCharsets.UTF_8));
        os2.flush();
        os2.close();
        os.close();

        int responseCode = connection.getResponseCode();

        String result = "";
        if (responseCode >= 200 && responseCode < 300) {
            result = convertStreamToString(connection.getInputStream());
        } else {
            result = convertStreamToString(connection.getErrorStream());
        }

        return result;
        } finally {
            connection.disconnect();
        }
    }


    // Need to convert Stream into String
    public String convertStreamToString(InputStream is) throws IOException {
        // A null stream, which getErrorStream returns when there is no error body, yields an empty
        // string.
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            // Decodes as UTF-8 in chunks of up to 1024 chars. try-with-resources closes the reader
            // and, with it, the underlying stream.
            try (Reader reader = new BufferedReader(
                new InputStreamReader(is, StandardCharsets.UTF_8))) {
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            }
            return writer.toString();
        } else {
            return "";
        }
    }
}

/*
 * Runs one HTTP request off the UI thread and hands the response body to a listener on the UI
 * thread; the request can be a GET, a JSON or form POST, or a POST with an Authorization header.
 * The constructor fixes the method and the POST content type. execute takes the request arguments
 * as strings, runs doInBackground on a new single-thread executor, and posts onPostExecute back
 * through the Activity. An IOException during the request is logged and becomes an empty string,
 * so the listener sees "" for such a failure.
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
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

class NutakuHttpAsynTask {

    public interface OnTaskListener {
        void onCompleted(String responseMsg);
    }

    /**
     * Used to post the result to the UI thread, so it must be non-null before execute.
     */
    Activity mAC = null;
    OnTaskListener m_OnTaskListener;

    public void setOnTaskListener(OnTaskListener l) {
        m_OnTaskListener = l;
    }

    /**
     * Called on the UI thread from onPostExecute; with no listener set the result is dropped.
     */
    void notifyOnTaskListener(String responseMsg) {
        if (m_OnTaskListener != null) {
            m_OnTaskListener.onCompleted(responseMsg);
        }
    }

    protected void onPreExecute() {
    }

    /**
     * Only IOException is caught here, leaving the result as ""; any other exception is not caught
     * at this point.
     */
    protected String doInBackground(String... urls) {
        String responseStr = "";
        try{
            responseStr = RunHttpMehod(urls);
        }
        catch (IOException ioException){
            Log.i("NutakuHttpAsynTask", String.valueOf(ioException.getLocalizedMessage()));
        }
        return responseStr;
    }

    protected void onPostExecute(String responseMsg) {
        notifyOnTaskListener(responseMsg);
    }

    /**
     * onPreExecute runs on the caller's thread. Each call makes its own single-thread executor,
     * whose thread hands the result to the UI thread through runOnUiThread.
     */
    public void execute(String... _urls) {
        onPreExecute();

        final String[] urls = _urls;

        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String result = doInBackground(urls);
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
     * Dispatches on mHttpMethodType. A urls array shorter than the chosen method needs throws
     * ArrayIndexOutOfBoundsException, which is not an IOException and so is not caught in
     * doInBackground.
     */
    private String RunHttpMehod(String... urls) throws IOException {
        switch (mHttpMethodType) {
            case Get:
                return GET(urls[0], urls[1]); //url, accessToken

            case Post:
                return POST(urls[0], urls[1]); //url, Json params

            case Post_Auth:
                return POST_Auth(urls[0], urls[1], urls[2]); //url, Json params, accessToken
        }
        return "";
    }

    /**
     * Sends a GET with connect and read timeouts of 30 * 1000 = 30000 ms, and adds Authorization
     * only for a non-empty token. For a status of 400 or above, getInputStream throws, so the
     * caller gets "" rather than the error body.
     */
    private String GET(String url, String accessToken) throws IOException {
        Log.i("NutakuHttpAsynTask", String.format("GET url: %s", url));

        if(url == null || url.isEmpty()) return "";

        InputStream inputStream = null;
        String result = "";
        final int nTimeOut = 30 * 1000;

        URL url_request = new URL(url);
        HttpURLConnection connection;
        if ("https".equals(url_request.getProtocol())) {
            connection = (HttpsURLConnection) url_request.openConnection();
        } else {
            connection = (HttpURLConnection) url_request.openConnection();
        }
        connection.setReadTimeout(nTimeOut);
        connection.setConnectTimeout(nTimeOut);
        connection.setRequestProperty("Content-Type","application/json");
        if(accessToken != null && accessToken.isEmpty() == false)
            connection.setRequestProperty("Authorization", accessToken);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        try {
            connection.connect();
            inputStream = connection.getInputStream();
            result = convertStreamToString(inputStream);
        } finally {
            connection.disconnect();
        }

        return result;
    }

    /**
     * Chooses the Content-Type header that POST sends; POST_Auth always sends JSON.
     */
    enum ePostContentType{
        json,
        urlencoded
    }
    public ePostContentType mPostContentType;

    /**
     * Writes DATA as the body, then reads the normal stream only for status 200 and the error
     * stream for any other status. For example, a 201 reply goes to getErrorStream, which can
     * return null and then gives "".
     */
    private String POST(String url, String DATA) throws IOException {
        Log.i("NutakuHttpAsynTask", String.format("POST url: %s content: %s", url, DATA));

        if(url == null || url.isEmpty()) return "";

        String result = "";
        final int nTimeOut = 30 * 1000;

        URL url_request = new URL(url);
        HttpURLConnection connection;
        if (url.contains("https")) {
            connection = (HttpsURLConnection) url_request.openConnection();
        } else {
            connection = (HttpURLConnection) url_request.openConnection();
        }
        connection.setReadTimeout(nTimeOut);
        connection.setConnectTimeout(nTimeOut);
        switch (mPostContentType){
            case urlencoded:
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                break;
            case json:
                connection.setRequestProperty("Content-Type","application/json");
                break;
        }
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);

        OutputStream outputStream = connection.getOutputStream();
        DataOutputStream wr = new DataOutputStream(outputStream);
        // writeBytes keeps only the low eight bits of each char, so DATA must already be ASCII or
        // percent-encoded to arrive intact.
        wr.writeBytes(DATA);
        wr.flush();
        wr.close();
        outputStream.close();

        int responseCode = connection.getResponseCode();
        InputStream inputStream = null;
        if (responseCode == 200) {
            inputStream = connection.getInputStream();
            result = convertStreamToString(inputStream);
        } else {
            InputStream errorStream = connection.getErrorStream();
            result = convertStreamToString(errorStream);
        }
        connection.disconnect();
        return result;
    }

    /**
     * Same flow as POST, but the body is always sent as JSON and Authorization is always set to
     * accessToken.
     */
    private String POST_Auth(String url, String DATA, String accessToken) throws IOException {
        Log.i("NutakuHttpAsynTask", String.format("POST_Auth url: %s content: %s", url, DATA));

        if(url == null || url.isEmpty()) return "";

        String result = "";
        final int nTimeOut = 30 * 1000;

        URL url_request = new URL(url);
        HttpURLConnection connection;
        if (url.contains("https")) {
            connection = (HttpsURLConnection) url_request.openConnection();
        } else {
            connection = (HttpURLConnection) url_request.openConnection();
        }
        connection.setReadTimeout(nTimeOut);
        connection.setConnectTimeout(nTimeOut);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Authorization", accessToken);
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);

        OutputStream outputStream = connection.getOutputStream();
        DataOutputStream wr = new DataOutputStream(outputStream);
        wr.writeBytes(DATA);
        wr.flush();
        wr.close();
        outputStream.close();

        int responseCode = connection.getResponseCode();
        InputStream inputStream = null;
        if (responseCode == 200) {
            inputStream = connection.getInputStream();
            result = convertStreamToString(inputStream);
        } else {
            InputStream errorStream = connection.getErrorStream();
            result = convertStreamToString(errorStream);
        }
        connection.disconnect();
        return result;
    }

    enum eMethodType {
        Get,
        Post,
        Post_Auth
    }

    /**
     * Set by the constructors and read on the worker thread by RunHttpMehod.
     */
    public eMethodType mHttpMethodType;

    /**
     * Defaults to GET and leaves mPostContentType unset.
     */
    public NutakuHttpAsynTask(Activity Ac) {
        mAC = Ac;
        mHttpMethodType = eMethodType.Get;
    }
    public NutakuHttpAsynTask(Activity Ac, eMethodType methodType) {
        mAC = Ac;
        mHttpMethodType = methodType;
        mPostContentType = ePostContentType.json;
    }
    public NutakuHttpAsynTask(Activity Ac, eMethodType methodType,ePostContentType postContentType){
        mAC=Ac;
        mHttpMethodType=methodType;
        mPostContentType=postContentType;
    }

    /**
     * Reads the whole stream as UTF-8 in chunks of up to 1024 chars. The try-with-resources closes
     * the reader and with it the stream. A null stream, such as a missing error stream, gives "".
     */
    public String convertStreamToString(java.io.InputStream inputStream) throws IOException {
        if (inputStream != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try (Reader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            }
            return writer.toString();
        }
        else {
            return "";
        }
    }
}

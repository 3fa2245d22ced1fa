/*
 * Runs one HTTP request on a background thread and delivers the response body as a string to a
 * listener on the UI thread. The caller picks GET, POST or POST with an Authorization header
 * through the constructor, sets a listener, then calls execute with positional string arguments
 * whose meaning depends on that method. The flow mirrors AsyncTask: onPreExecute on the calling
 * thread, doInBackground on a new single-thread executor, and onPostExecute posted back through
 * the activity. An IOException is printed and becomes an empty result, so the listener gets "" for
 * failures and empty bodies alike.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

class XSollaHttpAsynTask
{
	static final String TAG = "XSollaHttpAsynTask";

    Activity mAC;
    /**
     * Decides which request RunHttpMehod builds.
     */
    public eMethodType mHttpMethodType;
    /**
     * The one-argument constructor leaves this null; only POST reads it.
     */
    public ePostContentType mPostContentType;

    // <editor-fold name="Event">
    public interface OnTaskListener {
        void onCompleted(String res);
    }
    /**
     * Called on the UI thread, after onPostExecute.
     */
    OnTaskListener m_OnTaskListener;
    public void setOnTaskListener(OnTaskListener listener) {
        m_OnTaskListener = listener;
    }
    void notifyOnTaskListener(String res) {
        if (m_OnTaskListener != null) {
            m_OnTaskListener.onCompleted(res);
        }
    }
    // </editor-fold>

    enum ePostContentType
    {
        json,
        urlencoded,
    }

    /**
     * Get and Post read urls[0] and urls[1]; Post_Auth also reads urls[2] as the Authorization
     * value.
     */
    enum eMethodType
    {
        Get,
        Post,
        Post_Auth
    }

    // <editor-fold name="Constructor">
    public XSollaHttpAsynTask(Activity ac) 
    {
        this.mAC = ac;
        this.mHttpMethodType = eMethodType.Get;
    }

    public XSollaHttpAsynTask(Activity ac, eMethodType type)
    {
        this.mAC = ac;
        this.mHttpMethodType = type;
        this.mPostContentType = ePostContentType.json; //default
    }

    public XSollaHttpAsynTask(Activity ac, eMethodType type, ePostContentType contentType)
    {
        this.mAC = ac;
        this.mHttpMethodType = type;
        this.mPostContentType = contentType;
    }
    // </editor-fold>

    final int nTimeOut = 30 * 1000;

    /**
     * Each call makes its own executor and shuts it down right after submitting, which lets the
     * queued task finish and then ends the thread; the activity must still be alive to post the
     * result.
     */
    public void execute(final String... _urls) 
    {
        onPreExecute();

        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() 
        {
            @Override
            public void run() 
            {
                final String result = doInBackground(_urls);

                mAC.runOnUiThread(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        onPostExecute(result);
                    }
                });
            }
        });
        executor.shutdown();
    }

    protected void onPreExecute() 
    {
    }

    /**
     * Only IOException is caught here; the result then stays "".
     */
    protected String doInBackground(String... urls) 
    {
        String result = "";

        try 
        {
            result = RunHttpMehod(urls);
        }
        catch (IOException e) 
        {
            e.printStackTrace();
        }

        return result;
    }

    protected void onProgressUpdate(Integer... progress)
    {
    }

    protected void onPostExecute(String result) 
    {
        notifyOnTaskListener(result);
    }

    /**
     * urls[0] is always the URL; urls[1] is the JWT for Get and the body for Post and Post_Auth.
     */
    private String RunHttpMehod(String... urls) throws IOException 
    {
        String result = "";

        switch (mHttpMethodType) 
        {
            case Get:
                result = GET(urls[0], urls[1]);
                break;
            case Post:
                result = POST(urls[0], urls[1]);
                break;
            case Post_Auth:
                result = POST_Auth(urls[0], urls[1], urls[2]);
                break;
            default:
                break;
        }

        return result;
    }

    private String GET(String _strUrl, String strJWT) throws IOException 
    {

        Log.i(TAG, String.format("GET url: %s", _strUrl));

        // An empty or null URL returns "" without any request.
        if (_strUrl == null || _strUrl.isEmpty()) 
        {
            return "";
        }

        URL url = new URL(_strUrl);
        HttpURLConnection conn;

        // The HTTPS cast only checks the type; both branches then use the same base-class setters.
        if ("https".equals(url.getProtocol())) 
        {
            conn = (HttpsURLConnection) url.openConnection();
        } 
        else 
        {
            conn = (java.net.HttpURLConnection) url.openConnection();
        }

        conn.setReadTimeout(nTimeOut);
        conn.setConnectTimeout(nTimeOut);
        conn.setRequestProperty("Content-Type", "application/json");

        // The header is sent only for a non-empty token and carries the value as given, with no
        // scheme prefix added.
        if (strJWT != null && !strJWT.isEmpty()) {
            conn.setRequestProperty("Authorization", strJWT);
        }

        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();

        String response;
        try
        {
            // For a status of 400 or above getInputStream throws an IOException, which
            // doInBackground turns into "".
            response = convertStreamToString(conn.getInputStream());
        }
        finally
        {
            // Disconnects in finally so the connection is released even when reading throws.
            conn.disconnect();
        }

        return response;

    }

    private String POST(String _strUrl, String content) throws IOException 
    {
        Log.i(TAG, String.format("POST url: %s content: %s", _strUrl, content));

        if (_strUrl == null || _strUrl.isEmpty()) 
        {
            return "";
        }

        URL url = new URL(_strUrl);
        HttpURLConnection conn;

        if ("https".equals(url.getProtocol())) 
        {
            conn = (HttpsURLConnection) url.openConnection();
        } 
        else 
        {
            conn = (java.net.HttpURLConnection) url.openConnection();
        }

        conn.setReadTimeout(nTimeOut); // milliseconds
        conn.setConnectTimeout(nTimeOut); // milliseconds

        // The header follows mPostContentType; content must already be in that format, as it is
        // sent unchanged.
        switch (mPostContentType)
        {
            case json:
                conn.setRequestProperty("Content-Type", "application/json");
                break;

            case urlencoded:
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                break;

            default:
                break;
        }

        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        // Output must be enabled before getOutputStream can be called.
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        // Send request
        OutputStream os = conn.getOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        // The body is sent as UTF-8 bytes.
        dos.write(content.getBytes("UTF-8"));

        dos.flush();
        dos.close();
        os.close();

        String response = "";

        // Reading the status completes the exchange and picks which stream holds the body.
        int nHttpResponseCode = conn.getResponseCode();
        // Any 2xx code counts as success; every other code reads the error stream,
        // which can be null and then gives "".
        if (nHttpResponseCode >= 200 && nHttpResponseCode < 300) 
        {
            response = convertStreamToString(conn.getInputStream());
        } else 
        {
            response = convertStreamToString(conn.getErrorStream());
        }

        conn.disconnect();

        return response;
    }

    /**
     * Unlike POST, always sends JSON and an Authorization header, and treats only status 200 as
     * success; any other 2xx reads the error stream, which is null then and gives "".
     */
    private String POST_Auth(String _strUrl, String content, String strJWT) throws IOException 
    {
        Log.i(TAG, String.format("POST_Auth url: %s content: %s", _strUrl, content));

        if (_strUrl == null || _strUrl.isEmpty()) 
        {
            return "";
        }

        URL url = new URL(_strUrl);
        HttpURLConnection conn;

        if ("https".equals(url.getProtocol())) 
        {
            conn = (HttpsURLConnection) url.openConnection();
        } 
        else 
        {
            conn = (java.net.HttpURLConnection) url.openConnection();
        }

        conn.setReadTimeout(nTimeOut); // milliseconds
        conn.setConnectTimeout(nTimeOut); // milliseconds
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Authorization", strJWT);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        // Send request
        OutputStream os = conn.getOutputStream();
        DataOutputStream dos = new DataOutputStream(os);

        // writeBytes writes one byte per char, its low eight bits, while POST encodes the body as
        // UTF-8.
        dos.writeBytes(content);

        dos.flush();
        dos.close();
        os.close();

        String response = "";

        int nHttpResponseCode = conn.getResponseCode();
        if (nHttpResponseCode == HttpsURLConnection.HTTP_OK) 
        {
            response = convertStreamToString(conn.getInputStream());
        } else 
        {
            response = convertStreamToString(conn.getErrorStream());
        }

        conn.disconnect();

        return response;

    }

    /**
     * Decodes the stream as UTF-8 in 1024-char chunks and always closes it; a null stream returns
     * "".
     */
    public String convertStreamToString(java.io.InputStream is) throws IOException 
    {
        if (is != null) 
        {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try 
            {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) 
                {
                    writer.write(buffer, 0, n);
                }
            } 
            finally 
            {
                is.close();
            }

            return writer.toString();
        } 
        else 
        {
            return "";
        }
    }

}

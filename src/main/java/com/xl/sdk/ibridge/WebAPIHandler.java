/*
 * Wraps one shared OkHttpClient in a lazily created singleton that sends asynchronous GET, JSON
 * POST and form POST requests and reports each result to an OnTaskListener as body text or a
 * Throwable. Failover variants copy the shared base-URL list, begin at the base that last
 * succeeded, and on each failure call themselves again from the callback with the next offset
 * until every base has been tried. fetchConfigsSerially adds an outer loop, sending each config
 * URL through the GET failover path until one returns a non-empty config array. Builder settings
 * apply only if initWithBuilder runs before the first getInstance.
 */
package com.xl.sdk.ibridge;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WebAPIHandler - singleton HTTP client with Authorization header support.
 *
 * <p>
 * Usage:
 * 
 * <pre>
 * // Initialize once at app startup
 * WebAPIHandler.initWithBuilder(
 *         new WebAPIHandler.Builder()
 *                 .setTimeoutMs(60_000)
 *                 .setInitialBaseUrls(List.of("https://api.dev.example.com/")));
 * 
 * // Per-request API calls
 * WebAPIHandler.getInstance().executeGet(url, headers, accessToken, listener);
 * WebAPIHandler.getInstance().executePostJson(url, headers, accessToken, jsonBody, listener);
 * WebAPIHandler.getInstance().executePostForm(url, headers, accessToken, formFields, listener);
 * 
 * // Try config URLs one after another
 * WebAPIHandler.getInstance().fetchConfigsSerially(urls, handler);
 * </pre>
 */
public class WebAPIHandler {

    private static final String TAG = "WebAPIHandler";
    /**
     * Read without a lock in getInstance; volatile makes a fully built instance visible to that
     * unlocked read.
     */
    private static volatile WebAPIHandler sInstance = null;

    /**
     * One client, with its timeouts and header interceptor, serves every request this class sends,
     * direct and failover alike.
     */
    private final OkHttpClient okHttpClient;
    // Failover / base URL handling
    private final List<String> baseUrls = new ArrayList<>();
    /**
     * Index into baseUrls of the last base that answered successfully; failover runs start here
     * and take it modulo the list size, so a value left over after the list shrinks still lands in
     * range, e.g. 4 with two bases starts at 0.
     */
    private final AtomicInteger currentIndex = new AtomicInteger(0);
    /**
     * Set only from the Builder; when true, each failover attempt logs per-call and built-request
     * headers with Authorization masked, and fetchConfigsSerially logs full config bodies.
     */
    final boolean debugLogging;

    /**
     * Applies the same timeoutMs to connect, read and write, and picks one of two interceptors
     * depending on whether a TokenProvider was set; the initial base URLs are copied into this
     * instance's own list.
     */
    private WebAPIHandler(Builder builder) {
        int timeoutMs = builder.timeoutMs;
        debugLogging = builder.debugLogging;
        // Build OkHttpClient with timeouts and an interceptor for default headers.
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                .connectTimeout(builder.timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(builder.timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(builder.timeoutMs, TimeUnit.MILLISECONDS);

        // Attach interceptor depending on token provider.
        if (builder.tokenProvider != null) {
            // If token provider provided, add Authorization header for every request.
            okHttpBuilder.addInterceptor(chain -> {
                // Runs for every request, including every failover attempt, so getAccessToken is
                // called once per attempt on the thread OkHttp uses for that call.
                Request origin = chain.request();
                Request.Builder rb = origin.newBuilder();

                // Add Accept header so responses are expected as JSON
                rb.header("Accept", "application/json");

                // header() replaces rather than appends, so a token returned here takes the place
                // of any Authorization value already on the request, including the Bearer value
                // the execute methods set; a null or empty token leaves the request's own value in
                // place.
                String token = builder.tokenProvider.getAccessToken();
                if (token != null && !token.isEmpty()) {
                    rb.header("Authorization", token);
                }

                // If request has body but no content type, set JSON content type by default
                RequestBody body = origin.body();
                // Only bodies without a media type get the JSON default; the bodies built in this
                // class all carry one, either a JSON type or the form type.
                if (body != null) {
                    MediaType ct = body.contentType();
                    if (ct == null) {
                        rb.header("Content-Type", "application/json; charset=utf-8");
                    }
                }

                Request modified = rb.build();

                return chain.proceed(modified);
            });
        } else {
            // Without a token provider only Accept is forced; Authorization then comes solely from
            // what each call sets.
            okHttpBuilder.addInterceptor(chain -> {
                Request origin = chain.request();
                Request.Builder rb = origin.newBuilder();

                // Add Accept header here as well so it's present even when no token provider
                rb.header("Accept", "application/json");

                Request modified = rb.build();
                return chain.proceed(modified);
            });
        }

        okHttpClient = okHttpBuilder.build();

        // Initialize baseUrls from builder (if any)
        if (builder.initialBaseUrls != null) {
            // Locked on the list itself, the same monitor every other reader and writer of
            // baseUrls uses.
            synchronized (baseUrls) {
                baseUrls.clear();
                baseUrls.addAll(builder.initialBaseUrls);
            }
        }
    }

    /**
     * Builds the singleton under the class lock the first time; on later calls only the builder's
     * base URL list is applied, through setBaseUrls, which also resets the rotation index, while
     * timeout, token provider and debug flag are ignored.
     */
    public static void initWithBuilder(Builder b) {
        synchronized (WebAPIHandler.class) {
            if (sInstance == null) {
                sInstance = b.build();
            } else {
                if (b.initialBaseUrls != null) {
                    sInstance.setBaseUrls(b.initialBaseUrls);
                }
            }
        }
    }

    /**
     * Creates an instance with default settings (30 000 ms timeouts, no token provider, no base
     * URLs) if none exists yet; initWithBuilder rechecks under its lock, so two threads racing
     * here still build only one instance.
     */
    public static WebAPIHandler getInstance() {
        if (sInstance == null) {
            initWithBuilder(new Builder());
        }

        return sInstance;
    }

    //
    // Public API - per-request explicit token and method
    //

    /**
     * Execute GET with dynamic headers and Bearer token.
     */
    public void executeGet(String url, Map<String, String> headers, String accessToken, OnTaskListener listener) {
        // A null or empty URL is reported through onFailed synchronously on the caller's thread;
        // every other outcome arrives later on an OkHttp callback thread.
        if (url == null || url.isEmpty()) {
            if (listener != null)
                listener.onFailed(new IllegalArgumentException("url is null or empty"));
            return;
        }

        Request.Builder rb = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() == null)
                    continue;
                // addHeader appends instead of replacing; the Authorization set below uses
                // header(), so it replaces any Authorization entry that came from the map.
                rb.addHeader(e.getKey(), e.getValue() != null ? e.getValue() : "");
            }
        }
        if (accessToken != null && !accessToken.isEmpty()) {
            rb.header("Authorization", "Bearer " + accessToken);
        }

        Request request = rb.get().build();

        // Listener methods run on an OkHttp callback thread, and each request reaches the listener
        // once, either through onFailure or through one branch of onResponse.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null)
                    listener.onFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // string() reads the whole body and closes it; when there is no body the
                    // literal text "null" is passed on, not a null reference.
                    body = response.body() != null ? response.body().string() : "null";
                } catch (Exception ex) {
                    if (listener != null)
                        listener.onFailed(ex);
                    return;
                }
                // Any non-2xx status becomes an IOException whose message holds the code and body,
                // e.g. a 404 with body "missing" gives "HTTP 404 : missing".
                if (response.isSuccessful()) {
                    if (listener != null)
                        listener.onCompleted(body);
                } else {
                    if (listener != null)
                        listener.onFailed(new IOException("HTTP " + response.code() + " : " + body));
                }
            }
        });
    }

    /**
     * Execute POST with JSON body, dynamic headers and Bearer auth token.
     */
    public void executePostJson(String url, Map<String, String> headers, String accessToken, String jsonBody,
            OnTaskListener listener) {
        if (url == null || url.isEmpty()) {
            if (listener != null)
                listener.onFailed(new IllegalArgumentException("url is null or empty"));
            return;
        }
        // A null body is rejected up front here, whereas buildAndEnqueuePostJson sends an empty
        // body instead.
        if (jsonBody == null) {
            if (listener != null)
                listener.onFailed(new IllegalArgumentException("jsonBody is null"));
            return;
        }

        // The body carries this media type, so the interceptor's Content-Type default never
        // applies to these requests.
        okhttp3.MediaType JSON = okhttp3.MediaType.get("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(jsonBody, JSON);

        Request.Builder rb = new Request.Builder().url(url).post(body);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() == null)
                    continue;
                rb.addHeader(e.getKey(), e.getValue() != null ? e.getValue() : "");
            }
        }
        if (accessToken != null && !accessToken.isEmpty()) {
            rb.header("Authorization", "Bearer " + accessToken);
        }

        Request request = rb.build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null)
                    listener.onFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result;
                // try-with-resources closes the body even if string() throws; the catch then
                // reports that exception and skips the status check.
                try (ResponseBody rbody = response.body()) {
                    result = rbody != null ? rbody.string() : "null";
                } catch (Exception ex) {
                    if (listener != null)
                        listener.onFailed(ex);
                    return;
                }
                if (response.isSuccessful()) {
                    if (listener != null)
                        listener.onCompleted(result);
                } else {
                    if (listener != null)
                        listener.onFailed(new IOException("HTTP " + response.code() + " : " + result));
                }
            }
        });
    }

    /**
     * Execute POST as application/x-www-form-urlencoded with dynamic headers and
     * Bearer token.
     */
    public void executePostForm(String url, Map<String, String> headers, String accessToken,
            Map<String, String> formFields, OnTaskListener listener) {
        if (url == null || url.isEmpty()) {
            if (listener != null)
                listener.onFailed(new IllegalArgumentException("url is null or empty"));
            return;
        }

        FormBody.Builder fb = new FormBody.Builder();
        // Null form keys are skipped and null values sent as empty strings; a null map still
        // produces a POST, with an empty form body.
        if (formFields != null) {
            for (Map.Entry<String, String> e : formFields.entrySet()) {
                if (e.getKey() == null)
                    continue;
                fb.add(e.getKey(), e.getValue() != null ? e.getValue() : "");
            }
        }
        FormBody formBody = fb.build();

        Request.Builder rb = new Request.Builder().url(url).post(formBody);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() == null)
                    continue;
                rb.addHeader(e.getKey(), e.getValue() != null ? e.getValue() : "");
            }
        }
        if (accessToken != null && !accessToken.isEmpty()) {
            rb.header("Authorization", "Bearer " + accessToken);
        }

        Request request = rb.build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null)
                    listener.onFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result;
                try (ResponseBody rbody = response.body()) {
                    result = rbody != null ? rbody.string() : "null";
                } catch (Exception ex) {
                    if (listener != null)
                        listener.onFailed(ex);
                    return;
                }
                if (response.isSuccessful()) {
                    if (listener != null)
                        listener.onCompleted(result);
                } else {
                    if (listener != null)
                        listener.onFailed(new IOException("HTTP " + response.code() + " : " + result));
                }
            }
        });
    }

    //
    // Failover methods (handles arbitrary Map headers / form / json)
    //

    public FailoverCall executePostFormWithFailover(String urlPathOrFull,
            Map<String, Object> formFields,
            OnTaskListener listener) {
        // Overload for callers with no per-call headers.
        return executePostFormWithFailover(urlPathOrFull, null, formFields, listener);
    }

    public FailoverCall executePostFormWithFailover(String urlPathOrFull,
            Map<String, Object> headers,
            Map<String, Object> formFields,
            OnTaskListener listener) {
        // Returned before any response arrives; its activeCall is replaced as each attempt starts,
        // so cancel() reaches whichever attempt is in flight.
        FailoverCall fcall = new FailoverCall();

        List<String> snapshot;
        // Works on a copy, so setBaseUrls or addBaseUrl during a run changes neither which bases
        // this run tries nor how many.
        synchronized (baseUrls) {
            snapshot = new ArrayList<>(baseUrls);
        }

        // With no bases the input is used as given, so it has to be a full URL here, and the
        // caller's listener is wired directly without the rotation wrapper.
        if (snapshot.isEmpty()) {
            // No base urls - just use provided urlPathOrFull directly (may be full or path)
            fcall.activeCall = buildAndEnqueuePostForm(urlPathOrFull, headers, formFields, listener);
            return fcall;
        }

        int total = snapshot.size();
        // Example: currentIndex 4 with 3 bases starts at index 1, then tries 2 and 0.
        int start = Math.max(0, currentIndex.get() % total);

        // originalPathOrFull is the caller-provided value which may be a full URL or a path.
        String originalPathOrFull = urlPathOrFull;
        // Decided once per run so every attempt treats the input the same way.
        boolean inputIsFullUrl = isFullUrl(urlPathOrFull);

        attemptPostFormWithIndex(fcall, snapshot, start, 0, total, originalPathOrFull, inputIsFullUrl, headers,
                formFields, listener);

        return fcall;
    }

    public FailoverCall executeGetWithFailover(String urlPathOrFull,
            Map<String, Object> headers,
            OnTaskListener listener) {
        FailoverCall fcall = new FailoverCall();

        List<String> snapshot;
        synchronized (baseUrls) {
            snapshot = new ArrayList<>(baseUrls);
        }

        if (snapshot.isEmpty()) {
            // No rotation: this single GET's result goes straight to the caller's listener.
            fcall.activeCall = buildAndEnqueueGet(urlPathOrFull, headers, listener);
            return fcall;
        }

        int total = snapshot.size();
        int start = Math.max(0, currentIndex.get() % total);
        
        // originalPathOrFull is the caller-provided value which may be a full URL or a path.
        String originalPathOrFull = urlPathOrFull;
        boolean inputIsFullUrl = isFullUrl(urlPathOrFull);

        attemptGetWithIndex(fcall, snapshot, start, 0, total, originalPathOrFull, inputIsFullUrl, headers, listener);

        return fcall;
    }

    public FailoverCall executePostJsonWithFailover(String urlPathOrFull,
            Map<String, Object> headers,
            String jsonBody,
            OnTaskListener listener) {
        FailoverCall fcall = new FailoverCall();

        List<String> snapshot;
        synchronized (baseUrls) {
            snapshot = new ArrayList<>(baseUrls);
        }

        if (snapshot.isEmpty()) {
            // Unlike the GET and form paths, the JSON builder receives the FailoverCall, so
            // enqueueCall registers and clears activeCall itself.
            fcall.activeCall = buildAndEnqueuePostJson(urlPathOrFull, headers, jsonBody, listener, fcall);
            return fcall;
        }

        int total = snapshot.size();
        int start = Math.max(0, currentIndex.get() % total);

        // originalPathOrFull is the caller-provided value which may be a full URL or a path.
        String originalPathOrFull = urlPathOrFull;
        boolean inputIsFullUrl = isFullUrl(urlPathOrFull);

        attemptPostJsonWithIndex(fcall, snapshot, start, 0, total, originalPathOrFull, inputIsFullUrl, headers,
                jsonBody, listener);

        return fcall;
    }

    //
    // Internal failover helpers (handle Map<String,Object>)
    //

    /**
     * Core attempt routine for POST (x-www-form-urlencoded) with Map headers and
     * form fields (headers = null when none).
     */
    private void attemptPostFormWithIndex(final FailoverCall fcall,
            final List<String> snapshot,
            final int startIndex,
            final int attemptOffset,
            final int total,
            final String originalPathOrFull,
            final boolean inputIsFullUrl,
            final Map<String, Object> headers,
            final Map<String, Object> formFields,
            final OnTaskListener listener) {
        // Checked before every attempt; once cancelled, the run stops without calling the caller's
        // listener at all.
        if (fcall.isCancelled())
            return;
        // Once every base has been tried, the run ends with a log line and the listener receives
        // onFailed.
        if (attemptOffset >= total) {
            Log.i(TAG, String.format(
                    "attemptPostFormWithIndex All baseUrls failed! apiurls: %s originalPathOrFull: %s ", snapshot,
                    originalPathOrFull));
            // The final error names only the original input; the individual failures from each
            // base are not passed on.
            if (listener != null)
                listener.onFailed(new IOException("All base URLs failed for " + originalPathOrFull));
            return;
        }

        // Example with total 3 and startIndex 2: offsets 0, 1, 2 map to indexes 2, 0, 1, and
        // offset 3 ends the run.
        final int idx = (startIndex + attemptOffset) % total;
        final String base = snapshot.get(idx);

        // Use the helper to compute full URL for this attempt
        final String fullUrl = getAttemptUrl(base, originalPathOrFull, inputIsFullUrl, attemptOffset);

        // This first log has no built request yet and prints "<not-built-yet>"; the builder logs
        // again with the final headers.
        if (debugLogging) {
            logHeaders(headers, null);
        }

        Call call = buildAndEnqueuePostForm(fullUrl, headers, formFields, new OnTaskListener() {
            @Override
            public void onCompleted(String responseText) {
                // Only a success moves the shared index, so the next failover run from any thread
                // begins at this base.
                currentIndex.set(idx);
                if (listener != null)
                    listener.onCompleted(responseText);
            }

            @Override
            public void onFailed(Throwable t) {
                // cancel() aborts the in-flight call, which surfaces here as a failure; this check
                // keeps that failure from starting the next base.
                if (fcall.isCancelled())
                    return;
                // The next attempt is started from the finished call's callback and enqueued
                // asynchronously, so the stack does not deepen as attempts accumulate.
                attemptPostFormWithIndex(fcall, snapshot, startIndex, attemptOffset + 1, total, originalPathOrFull,
                        inputIsFullUrl, headers, formFields, listener);
            }
        });

        // Register the active call for cancellation support
        fcall.activeCall = call;
    }

    /**
     * Core attempt routine for GET with Map headers.
     */
    private void attemptGetWithIndex(final FailoverCall fcall,
            final List<String> snapshot,
            final int startIndex,
            final int attemptOffset,
            final int total,
            final String originalPathOrFull,
            final boolean inputIsFullUrl,
            final Map<String, Object> headers,
            final OnTaskListener listener) {
        if (fcall.isCancelled())
            return;
        if (attemptOffset >= total) {
            Log.i(TAG, String.format(
                    "attemptGetWithIndex All baseUrls failed! apiurls: %s originalPathOrFull: %s ", snapshot,
                    originalPathOrFull));
            if (listener != null)
                listener.onFailed(new IOException("All base URLs failed for " + originalPathOrFull));
            return;
        }

        // Same rotation as the form variant, e.g. total 2 with startIndex 1 tries index 1, then 0,
        // then reports failure.
        final int idx = (startIndex + attemptOffset) % total;
        final String base = snapshot.get(idx);

        // Use the helper to compute full URL for this attempt
        final String fullUrl = getAttemptUrl(base, originalPathOrFull, inputIsFullUrl, attemptOffset);

        if (debugLogging) {
            logHeaders(headers, null);
        }

        Call call = buildAndEnqueueGet(fullUrl, headers, new OnTaskListener() {
            @Override
            public void onCompleted(String responseText) {
                // Recording idx here means later GET, form and JSON failover runs all start from
                // this base.
                currentIndex.set(idx);
                if (listener != null)
                    listener.onCompleted(responseText);
            }

            @Override
            public void onFailed(Throwable t) {
                if (fcall.isCancelled())
                    return;
                attemptGetWithIndex(fcall, snapshot, startIndex, attemptOffset + 1, total, originalPathOrFull,
                        inputIsFullUrl, headers, listener);
            }
        });

        fcall.activeCall = call;
    }

    /**
     * Core attempt routine for POST JSON with Map headers.
     */
    private void attemptPostJsonWithIndex(final FailoverCall fcall,
            final List<String> snapshot,
            final int startIndex,
            final int attemptOffset,
            final int total,
            final String originalPathOrFull,
            final boolean inputIsFullUrl,
            final Map<String, Object> headers,
            final String jsonBody,
            final OnTaskListener listener) {
        if (fcall.isCancelled())
            return;
        if (attemptOffset >= total) {
            Log.i(TAG, String.format(
                    "attemptPostJsonWithIndex All baseUrls failed! apiurls: %s originalPathOrFull: %s ", snapshot,
                    originalPathOrFull));
            if (listener != null)
                listener.onFailed(new IOException("All base URLs failed for " + originalPathOrFull));
            return;
        }

        final int idx = (startIndex + attemptOffset) % total;
        final String base = snapshot.get(idx);

        // Use the helper to compute full URL for this attempt
        final String fullUrl = getAttemptUrl(base, originalPathOrFull, inputIsFullUrl, attemptOffset);

        if (debugLogging) {
            logHeaders(headers, null);
        }

        // The FailoverCall is passed down so enqueueCall registers the call before it is enqueued.
        Call call = buildAndEnqueuePostJson(fullUrl, headers, jsonBody, new OnTaskListener() {
            @Override
            public void onCompleted(String responseText) {
                currentIndex.set(idx);
                if (listener != null)
                    listener.onCompleted(responseText);
            }

            @Override
            public void onFailed(Throwable t) {
                // Logged for every failed attempt, including the one produced by cancel(), because
                // the cancellation check comes after.
                Log.i(TAG, "attemptPostJsonWithIndex onFailed: " + t.getLocalizedMessage());
                if (fcall.isCancelled())
                    return;
                attemptPostJsonWithIndex(fcall, snapshot, startIndex, attemptOffset + 1, total, originalPathOrFull,
                        inputIsFullUrl, headers, jsonBody, listener);
            }
        }, fcall);

        fcall.activeCall = call;
    }

    //
    // Internal enqueue builders (handle Map headers)
    //

    private Call enqueueCall(Call call, final OnTaskListener listener, final FailoverCall fcallOrNull) {
        // Registering before enqueue means a cancel() arriving right after applies to this call.
        if (fcallOrNull != null) {
            fcallOrNull.activeCall = call;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (fcallOrNull != null) {
                    try {
                        // Cleared before the listener runs, because a failover listener starts the
                        // next attempt from inside onFailed and that attempt registers its own
                        // call, which must not then be wiped.
                        fcallOrNull.activeCall = null;
                    } catch (Exception ignored) {
                    }
                }
                if (listener != null)
                    listener.onFailed(e);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                try {
                    // Closing the Response releases the connection whether or not the body was
                    // read.
                    try (Response resp = response) {
                        String body = "";
                        // A missing body yields "" here, unlike the direct execute methods which
                        // pass "null".
                        if (resp.body() != null) {
                            body = resp.body().string();
                        }
                        if (resp.isSuccessful()) {
                            if (listener != null)
                                listener.onCompleted(body);
                        } else {
                            // Non-2xx responses fail with only the body text as the message; the
                            // status code is not included, e.g. a 500 with body "oops" gives an
                            // IOException with message "oops".
                            if (listener != null)
                                listener.onFailed(new IOException(body));
                        }
                    }
                } finally {
                    if (fcallOrNull != null) {
                        try {
                            // Only cleared if a retry started by the listener has not registered
                            // its own call.
                            if (fcallOrNull.activeCall == c)
                                fcallOrNull.activeCall = null;
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        });
        // Returns the same Call it was given so callers can store it for cancellation.
        return call;
    }

    /**
     * Build and enqueue GET request with arbitrary Map headers.
     */
    private Call buildAndEnqueueGet(String fullUrl, Map<String, Object> headers, OnTaskListener listener) {
        Request.Builder rb = new Request.Builder().url(fullUrl).get();
        applyHeaders(rb, headers);
        Request request = rb.build();
        if (debugLogging) {
            logHeaders(headers, request);
        }
        // No FailoverCall is passed, so the calling attempt method stores the returned Call
        // itself.
        return enqueueCall(okHttpClient.newCall(request), listener, null);
    }

    /**
     * Build and enqueue POST form using Map fields and Map headers.
     */
    private Call buildAndEnqueuePostForm(String fullUrl, Map<String, Object> headers,
            Map<String, Object> formFields,
            OnTaskListener listener) {
        FormBody.Builder fb = new FormBody.Builder();

        if (formFields != null) {
            for (Map.Entry<String, Object> e : formFields.entrySet()) {
                // Values go through toString(), so numbers and booleans are sent as their text and
                // null values as empty strings.
                fb.add(e.getKey(), e.getValue() == null ? "" : e.getValue().toString());
            }
        }
        FormBody body = fb.build();

        Request.Builder rb = new Request.Builder().url(fullUrl).post(body);
        applyHeaders(rb, headers);

        Request request = rb.build();
        if (debugLogging) {
            logHeaders(headers, request);
        }
        return enqueueCall(okHttpClient.newCall(request), listener, null);
    }

    /**
     * Build and enqueue POST JSON using Map headers. If Content-Type header is not
     * provided by caller,
     * set "application/json; charset=utf-8" by default. This is done by adding the
     * header on the
     * Request.Builder (explicit header) so that caller can override if needed.
     */
    private Call buildAndEnqueuePostJson(String fullUrl, Map<String, Object> headers, String jsonBody,
            OnTaskListener listener, FailoverCall fcallForCancel) {
        // A null JSON string becomes an empty body instead of a rejected call.
        MediaType mt = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(jsonBody == null ? "" : jsonBody, mt);
        Request.Builder rb = new Request.Builder().url(fullUrl).post(body);
        applyHeaders(rb, headers);

        // If caller didn't explicitly set Content-Type, set default JSON header.
        Request tmp = rb.build();
        // Header lookup on the built request is case-insensitive, so a caller key like
        // "content-type" counts as present and is left alone.
        boolean hasContentType = tmp.header("Content-Type") != null;
        if (!hasContentType) {
            rb.header("Content-Type", "application/json; charset=utf-8");
        }

        Request request = rb.build();
        if (debugLogging) {
            logHeaders(headers, request);
        }
        return enqueueCall(okHttpClient.newCall(request), listener, fcallForCancel);
    }

    /**
     * Apply Map<String,Object> headers to a Request.Builder.
     *
     * @param rb      Request.Builder to apply headers to
     * @param headers Map of header name -> value (String, Number, etc). Null
     *                values become empty string.
     */
    private void applyHeaders(Request.Builder rb, Map<String, Object> headers) {
        if (headers == null || headers.isEmpty())
            return;
        for (Map.Entry<String, Object> e : headers.entrySet()) {
            if (e.getKey() == null)
                continue;
            String name = e.getKey();
            String val = (e.getValue() == null) ? "" : e.getValue().toString();
            // header() replaces any earlier value with the same name, so among keys that differ
            // only in case the one iterated last is sent.
            rb.header(name, val);
        }
    }

    /**
     * Debug helper: print final Request headers and what we will attach. Use only
     * DEBUG.
     */
    private void logHeaders(Map<String, Object> perCallHeaders, Request request) {
        try {
            // Called with a null request from the attempt methods before building, and with the
            // built request from the builders.
            String url = (request == null) ? "<not-built-yet>" : request.url().toString();
            Log.i(TAG, "----- Request: " + (request == null ? "POST/GET" : request.method()) + " " + url + " -----");

            // Log per-call headers (masked)
            if (perCallHeaders != null && !perCallHeaders.isEmpty()) {
                for (Map.Entry<String, Object> e : perCallHeaders.entrySet()) {
                    String name = e.getKey();
                    // Values are cast to String; any other type throws here and the catch below
                    // logs a warning in place of the remaining headers.
                    String val = (String) e.getValue();
                    String masked = maskHeaderValue(name, val);
                    Log.i(TAG, "Per-call Header: " + name + " = " + masked);
                }
            } else {
                Log.i(TAG, "Per-call Headers: <none>");
            }

            // Log final headers in built Request (exact set that will be sent)
            if (request != null) {
                // These are the headers on the Request itself; headers the interceptor adds when
                // the call runs, such as Accept and the provider token, do not appear.
                Headers h = request.headers();
                if (h.size() == 0) {
                    Log.i(TAG, "Final Request Headers: <none>");
                } else {
                    for (int i = 0; i < h.size(); i++) {
                        String name = h.name(i);
                        String val = h.value(i);
                        String masked = maskHeaderValue(name, val);
                        Log.i(TAG, "Final Header: " + name + " = " + masked);
                    }
                }
            }
            Log.i(TAG, "---------------------------------------------");
        } catch (Exception ex) {
            // Logging errors are only reported as a warning, so they do not reach the request
            // path.
            Log.w(TAG, "logHeaders error: " + ex.getLocalizedMessage());
        }
    }

    private String maskHeaderValue(String name, String val) {
        if (name == null)
            return "";
        // Only Authorization, matched case-insensitively, is masked; every other header is
        // returned unchanged.
        if ("authorization".equalsIgnoreCase(name)) {
            if (val == null || val.isEmpty())
                return val == null ? "" : val;
            // Splits at the first space to keep the scheme: "Bearer abcdefghijkl" becomes "Bearer
            // abcdefgh...", while "Bearer abc" (a token of 8 or fewer characters) becomes "Bearer
            // <REDACTED>".
            int idx = val.indexOf(' ');
            // idx > 0 excludes a value that starts with a space, which is then masked as a whole
            // like a value with no scheme.
            if (idx > 0) {
                String scheme = val.substring(0, idx + 1);
                String tok = val.substring(idx + 1);
                if (tok.length() <= 8)
                    return scheme + "<REDACTED>";
                return scheme + tok.substring(0, 8) + "...";
            } else {
                // Without a scheme the same 8-character rule applies to the whole value.
                if (val.length() <= 8)
                    return "<REDACTED>";
                return val.substring(0, 8) + "...";
            }
        }
        return val == null ? "" : val;
    }

    //
    // Base URL / failover management
    //

    public void setBaseUrls(List<String> newBaseUrls) {
        // Replaces the list and resets the rotation index to 0 under one lock; runs already in
        // progress keep their own snapshot.
        synchronized (baseUrls) {
            baseUrls.clear();
            if (newBaseUrls != null) {
                baseUrls.addAll(newBaseUrls);
            }
            currentIndex.set(0);
        }
    }

    /**
     * Leaves currentIndex as it is; readers take it modulo the size once bases are added again,
     * and check for an empty list first.
     */
    public void clearBaseUrl() {
        synchronized (baseUrls) {
            baseUrls.clear();
        }
    }

    public void addBaseUrl(String baseUrl) {
        synchronized (baseUrls) {
            // Appends without a duplicate check, so a URL added twice is tried twice per run.
            baseUrls.add(baseUrl);
        }
    }

    public String getCurrentBaseUrl() {
        synchronized (baseUrls) {
            if (baseUrls.isEmpty())
                return null;
            // Returns the base the next failover run starts from, e.g. index 3 with 2 bases gives
            // the entry at 1.
            int idx = Math.max(0, currentIndex.get() % baseUrls.size());
            return baseUrls.get(idx);
        }
    }

    /**
     * Returns true if the given string starts with "http://" or "https://".
     */
    private boolean isFullUrl(String str) {
        if (str == null)
            return false;
        return str.startsWith("http://") || str.startsWith("https://");
    }

    /**
     * Extract the path + query from a full URL, returning "/" if none found.
     * Example: "https://example.com/api/v1/auth/firebase?x=1" -> "/api/v1/auth/firebase?x=1"
     */
    private String extractPathFromUrl(String fullUrl) {
        if (fullUrl == null) {
            return "/";
        }
        try {
            URL url = new URL(fullUrl);
            String file = url.getFile(); // includes path + query
            if (file == null || file.isEmpty()){
                return "/";
            }
            return file;
        } catch (MalformedURLException e) {
            // If parsing fails, fallback to returning original string (best-effort)
            return fullUrl;
        }
    }

    /**
     * Compute the URL to use for an attempt given the baseUrl snapshot and original input.
     * - If inputIsFullUrl and attemptOffset == 0 => return originalPathOrFull (full URL)
     * - Otherwise => compute path (full->path) and join with baseUrl
     */
    private String getAttemptUrl(String base, String originalPathOrFull, boolean inputIsFullUrl, int attemptOffset) {
        if(inputIsFullUrl) {
            if(attemptOffset == 0) {
                return originalPathOrFull;
            } else {
                String path = extractPathFromUrl(originalPathOrFull);
                return joinBaseAndPath(base, path);
            }
        } else {
            // A relative input such as "v1/x" becomes "/v1/x" and is joined to the base on every
            // attempt, including the first.
            String path = originalPathOrFull;

            if (!path.startsWith("/")) {
                path = "/" + path;
            }
            return joinBaseAndPath(base, path);
        }
    }

    private static String joinBaseAndPath(String base, String path) {
        // With no base the path is returned alone, which gives a relative URL.
        if (base == null)
            return path;
        String b = base;
        if (b.endsWith("/"))
            b = b.substring(0, b.length() - 1);
        String p = path;
        if (!p.startsWith("/"))
            p = "/" + p;
        return b + p;
    }

    /**
     * Build a final url string with query parameters from a base URL and a path.
     *
     * Example: buildUrlWithParams("https://example.com", "/api/v1/auth/firebase", params)
     */
    public static String buildUrlWithParams(String base, String path, Map<String, String> queryItems){
        String baseTrimmed = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        // HttpUrl.parse returns null for anything that is not an http or https URL, and this
        // method then returns an empty string.
        HttpUrl parsed = HttpUrl.parse(baseTrimmed + path);
        if(parsed == null) return "";
        HttpUrl.Builder builder = parsed.newBuilder();
        if(queryItems != null){
            for(Map.Entry<String, String> entry : queryItems.entrySet()){
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    //
    // Config diagnostics (serial try of all URLs)
    //

    public interface FetchConfigHandler {
        /**
         * Called once, with the first URL whose response held a non-empty "config" array and the
         * parsed object.
         */
        void onConfigLoaded(String url, JSONObject jsonObj);

        /**
         * Called when the URL list is null or empty, or when every URL has been tried without such
         * a response.
         */
        void onAllFailed();
    }

    /**
     * Try each URL in order, using executeGetWithFailover.
     */
    public void fetchConfigsSerially(List<String> urls, FetchConfigHandler handler) {
        // An empty or null list reports onAllFailed at once on the caller's thread.
        if (urls == null || urls.isEmpty()) {
            if (handler != null)
                handler.onAllFailed();
            return;
        }

        // Copied so the caller can change its own list while the chain runs.
        List<String> snapshot = new ArrayList<>(urls);
        int total = snapshot.size();

        // Shared by every SeqAttempt of this run: finished stops all later steps once a config
        // loads, and currentCallRef holds the FailoverCall of the latest request.
        AtomicReference<FailoverCall> currentCallRef = new AtomicReference<>(null);
        AtomicBoolean finished = new AtomicBoolean(false);

        // Start attempt at index 0
        new SeqAttempt(this, finished, total, handler, snapshot, currentCallRef).attemptIndex(0);
    }

    // One attempt of the serial config fetch; moves on to the next URL when the current one fails
    static class SeqAttempt {
        final WebAPIHandler owner;
        /**
         * The same flag object across all steps of one run; checked before each step so no new
         * request starts after a success.
         */
        final AtomicBoolean finished;
        final int total;
        final FetchConfigHandler handler;
        final List<String> urls;
        final AtomicReference<FailoverCall> currentCallRef;

        SeqAttempt(WebAPIHandler owner,
                AtomicBoolean finished,
                int total,
                FetchConfigHandler handler,
                List<String> urls,
                AtomicReference<FailoverCall> currentCallRef) {
            this.owner = owner;
            this.finished = finished;
            this.total = total;
            this.handler = handler;
            this.urls = urls;
            this.currentCallRef = currentCallRef;
        }

        /**
         * Each config URL goes through executeGetWithFailover, so with base URLs configured a full
         * config URL is tried as given first and then as its path on the remaining bases before
         * this loop moves on.
         */
        void attemptIndex(int index) {
            if (finished.get())
                return;
            // Reaching the end of the list reports onAllFailed; each step starts only from the
            // previous step's callback, so the index only grows.
            if (index >= total) {
                if (handler != null)
                    handler.onAllFailed();
                return;
            }

            final String configUrl = urls.get(index);

            Log.i(TAG, "Attempting config url [" + index + "]: " + configUrl);

            WebAPIHandler.FailoverCall fcall = owner.executeGetWithFailover(configUrl, null, new WebAPIHandler.OnTaskListener() {
                @Override
                public void onCompleted(String result) {
                    if (owner.debugLogging) {
                        Log.i(TAG, "Config fetch success Result: " + result);
                    }

                    if (finished.get())
                        return;

                    // Runs inline on the OkHttp callback thread, so handler methods are called on
                    // that thread too; finished is checked again inside.
                    Runnable r = () -> {
                        if (finished.get()) return;
                        boolean success = false;
                        try {
                            // Success needs a JSON object with a non-empty "config" array, e.g.
                            // {"config":[{}]}; a 2xx body like {"config":[]} or text that is not
                            // JSON counts as a failure and moves to the next URL.
                            if (result != null && !result.isEmpty()) {
                                JSONObject obj = new JSONObject(result);
                                JSONArray arr = obj.optJSONArray("config");
                                if (arr != null && arr.length() > 0) {
                                    success = true;
                                    // finished is set before the handler runs, so the handler is
                                    // reached once; an exception thrown by the handler is caught
                                    // below and logged as a parse error, and since success is
                                    // already true no further URL is tried.
                                    finished.set(true);
                                    if (handler != null) {
                                        handler.onConfigLoaded(configUrl, obj);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.i(TAG, "parse config error: " + (e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString()));
                        }

                        if (!success) {
                            // try next
                            new SeqAttempt(owner, finished, total, handler, urls, currentCallRef).attemptIndex(index + 1);
                        } else {
                            // cleanup any active call
                            FailoverCall prev = currentCallRef.getAndSet(null);
                            if (prev != null) {
                                try {
                                    prev.cancel();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    };
                    // run synchronously in callback thread (OkHttp callback thread)
                    r.run();
                }

                @Override
                public void onFailed(Throwable t) {
                    Log.i(TAG, "Config fetch failed for " + configUrl + " : " + t);
                    if (finished.get())
                        return;
                    // A URL that failed on all its bases moves the chain on to the next index with
                    // a fresh step carrying the same shared state.
                    new SeqAttempt(owner, finished, total, handler, urls, currentCallRef).attemptIndex(index + 1);
                }
            });

            // track current call for possible cancellation
            currentCallRef.set(fcall);
        }
    }
    //
    // Helper classes
    //

    /**
     * URLPathCollection: parse request URL or absolute/relative path to read query params.
     * - If input is a parsable URI -> extracts its query
     * - Otherwise the part after '?' (or the whole string when there is none) is parsed as a query
     */
    static class URLPathCollection {
        /**
         * Decoded query parameters by name; never null after construction.
         */
        private final Map<String, String> dict;

        private URLPathCollection(Map<String, String> dict) {
            // A null map becomes an immutable empty map.
            this.dict = dict == null ? Collections.emptyMap() : dict;
        }

        public static URLPathCollection parse(String urlOrPathString) {
            if (urlOrPathString == null || urlOrPathString.isEmpty()) {
                return new URLPathCollection(new HashMap<>());
            }

            // Try to parse as URI first
            try {
                // Most strings, including relative paths such as "/a?b=1", parse as URIs; text URI
                // rejects, such as one with spaces, takes the fallback below.
                URI uri = new URI(urlOrPathString);
                return parse(uri);
            } catch (URISyntaxException m) {
                // Not a valid URI. Attempt lightweight parsing of path?query
                int q = urlOrPathString.indexOf('?');
                String query = urlOrPathString;
                // If there is no '?' or it is the last character, the whole string is parsed as a
                // query, e.g. "a=1&b=2" gives a=1 and b=2.
                if (q >= 0 && q + 1 < urlOrPathString.length()) {
                    query = urlOrPathString.substring(q + 1);
                }
                return parseQueryString(query);
            }
        }

        private static URLPathCollection parse(URI uri) {
            String rawQuery = uri.getQuery();
            // A URI with no query, or an empty one, yields an empty collection.
            if (rawQuery == null || rawQuery.isEmpty()) {
                return new URLPathCollection(new HashMap<>());
            }
            return parseQueryString(rawQuery);
        }

        private static URLPathCollection parseQueryString(String rawQuery) {
            Map<String, String> map = new HashMap<>();
            if (rawQuery == null || rawQuery.isEmpty()) {
                return new URLPathCollection(map);
            }
            // split by '&'; parts without '=' are ignored
            String[] parts = rawQuery.split("&");
            for (String part : parts) {
                if (part == null || part.isEmpty())
                    continue;
                // The limit of 2 keeps any '=' after the first in the value: "t=a=b" gives t ->
                // "a=b", "a=" gives a -> "", and a repeated key keeps its last value.
                String[] kv = part.split("=", 2);
                if (kv.length == 2) {
                    String k = urlDecodeSafe(kv[0]);
                    String v = urlDecodeSafe(kv[1]);
                    // Pairs whose decoded key is empty, such as "=x", are dropped.
                    if (k != null && !k.isEmpty()) {
                        map.put(k, v);
                    }
                }
            }
            return new URLPathCollection(map);
        }

        private static String urlDecodeSafe(String s) {
            if (s == null)
                return "";
            try {
                // URLDecoder also turns '+' into a space, so "q=a+b" reads as "a b".
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // shouldn't happen for UTF-8
                return s;
            }
        }

        /**
         * Returns the parameter with the specified name, or the provided default if not present.
         */
        public String getValue(String name, String defaultValue) {
            // A null name returns the default without consulting the map.
            if (name == null)
                return defaultValue;
            String v = dict.get(name);
            return v != null ? v : defaultValue;
        }

        /**
         * Missing parameters read as an empty string, so this overload cannot tell an absent
         * parameter from an empty one.
         */
        public String getValue(String name){
            return getValue(name, "");
        }
    }

    /**
     * Callback interface for async responses.
     */
    public interface OnTaskListener {
        /**
         * Receives the raw response body text; the direct execute methods pass the string "null"
         * when there is no body, the failover paths an empty string.
         */
        void onCompleted(String responseString);

        /**
         * Receives IOExceptions for transport errors, cancellation and non-2xx statuses, and
         * IllegalArgumentException from the argument checks of the direct methods.
         */
        void onFailed(Throwable throwable);
    }

    /**
     * Token provider used by interceptor (optional).
     * If set, getAccessToken() is invoked for every outgoing request and its value is sent as the
     * Authorization header.
     */
    public interface TokenProvider {
        /**
         * Returns the current access token (null or empty if not available).
         */
        String getAccessToken();

        /**
         * Refreshes the token synchronously and returns it.
         */
        String refreshTokenSync();
    }

    /**
     * Builder for WebAPIHandler.
     */
    public static class Builder {
        /**
         * Applied separately to the connect, read and write timeouts; 30 000 ms unless set.
         */
        private int timeoutMs = 30_000;
        /**
         * Setting a provider switches the client to the interceptor that adds the provider's token
         * to every request.
         */
        private TokenProvider tokenProvider = null;
        /**
         * Left null, the base list starts empty and failover methods send the input URL unchanged.
         */
        private List<String> initialBaseUrls = null;
        private boolean debugLogging = false;

        public Builder setTimeoutMs(int ms) {
            this.timeoutMs = ms;
            return this;
        }

        public Builder setTokenProvider(TokenProvider provider) {
            this.tokenProvider = provider;
            return this;
        }

        /**
         * Optional initial base urls for failover.
         */
        public Builder setInitialBaseUrls(List<String> urls) {
            // The list is copied when the handler is built, not here, so changes made to it before
            // build() are seen.
            this.initialBaseUrls = urls;
            return this;
        }

        public Builder setDebugLogging(boolean debug) {
            debugLogging = debug;
            return this;
        }

        /**
         * Creates a standalone instance; only initWithBuilder makes one the shared singleton.
         */
        public WebAPIHandler build() {
            return new WebAPIHandler(this);
        }
    }

    /**
     * Returned by async calls to allow cancellation of the request (or the current in-flight attempt).
     */
    public static class FailoverCall {
        /**
         * Replaced by each new attempt and cleared by enqueueCall when a JSON attempt ends;
         * volatile so cancel() on any thread sees the latest value.
         */
        private volatile Call activeCall;
        private volatile boolean cancelled = false;

        public void cancel() {
            // The flag is set before the call is cancelled so the failure callback that
            // cancellation triggers sees it and does not start another base.
            cancelled = true;
            Call call = activeCall;
            // Null before the first attempt or between attempts; the flag alone then stops the
            // next attempt at its cancellation check.
            if (call != null) {
                call.cancel();
            }
        }
        public boolean isCancelled() {
            return cancelled;
        }
    }
}

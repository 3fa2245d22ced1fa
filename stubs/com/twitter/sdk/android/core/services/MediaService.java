// Stand-in for Twitter Kit's MediaService (Twitter Kit is not served; its upload server is not here).
// upload reads the media body and answers with a media id it makes; a session without a token gets HTTP 401.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Media;

import java.io.IOException;
import java.security.SecureRandom;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MediaService {
	static final String UPLOAD_URL = "https://upload.twitter.com/1.1/media/upload.json";
	static final SecureRandom RANDOM = new SecureRandom();

	final TwitterSession m_Session;

	public MediaService(TwitterSession session) {
		m_Session = session;
	}

	/**
	 * mediaData and additionalOwners are ignored and nothing is sent; only the media body's length
	 * decides the reply.
	 */
	public Call<Media> upload(RequestBody media, RequestBody mediaData, RequestBody additionalOwners) {
		return new UploadCall(m_Session, media);
	}

	static class UploadCall implements Call<Media> {
		final TwitterSession m_Session;
		final RequestBody m_Media;
		volatile boolean m_Executed;
		volatile boolean m_Canceled;

		UploadCall(TwitterSession session, RequestBody media) {
			m_Session = session;
			m_Media = media;
		}

		@Override
		public Response<Media> execute() throws IOException {
			// Repeated execute calls are allowed here, while a Retrofit call throws
			// IllegalStateException when executed twice.
			m_Executed = true;
			// Any non-empty token passes, while Twitter's server would check it.
			if (m_Session == null || m_Session.getAuthToken() == null
					|| m_Session.getAuthToken().token == null || m_Session.getAuthToken().token.isEmpty()) {
				return Response.error(401, ResponseBody.create(
					"{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}", MediaType.parse("application/json")));
			}
			long size = 0;
			if (m_Media != null) {
				Buffer buffer = new Buffer();
				m_Media.writeTo(buffer);
				size = buffer.size();
			}
			if (size == 0) {
				return Response.error(400, ResponseBody.create(
					"{\"errors\":[{\"code\":38,\"message\":\"media parameter is missing.\"}]}", MediaType.parse("application/json")));
			}
			long id = ((System.currentTimeMillis() - 1288834974657L) << 22) | (RANDOM.nextInt() & 0x3FFFFF);
			return Response.success(new Media(Long.toString(id)));
		}

		@Override
		public void enqueue(Callback<Media> callback) {
			Handler main = new Handler(Looper.getMainLooper());
			new Thread(() -> {
				try {
					Response<Media> response = execute();
					if (m_Canceled) {
						throw new IOException("Canceled");
					}
					main.post(() -> callback.onResponse(this, response));
				} catch (IOException e) {
					main.post(() -> callback.onFailure(this, e));
				}
			}).start();
		}

		@Override
		public boolean isExecuted() {
			return m_Executed;
		}

		@Override
		public void cancel() {
			m_Canceled = true;
		}

		@Override
		public boolean isCanceled() {
			return m_Canceled;
		}

		@Override
		public Call<Media> clone() {
			return new UploadCall(m_Session, m_Media);
		}

		@Override
		public Request request() {
			RequestBody body = m_Media == null ? RequestBody.create(new byte[0], null)
				: new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("media", "media", m_Media).build();
			return new Request.Builder().url(UPLOAD_URL).post(body).build();
		}

		@Override
		public Timeout timeout() {
			return Timeout.NONE;
		}
	}
}

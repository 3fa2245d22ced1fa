// Stand-in for Twitter Kit's Callback (Twitter Kit is not served; Twitter sign-in is a sign-in service).
// Like the real one it is also a retrofit2.Callback, so it can be handed to Call.enqueue.
package com.twitter.sdk.android.core;

import retrofit2.Call;
import retrofit2.Response;

public abstract class Callback<T> implements retrofit2.Callback<T> {
	public abstract void success(Result<T> result);

	public abstract void failure(TwitterException exception);

	@Override
	public final void onResponse(Call<T> call, Response<T> response) {
		if (response.isSuccessful()) {
			success(new Result<>(response.body()));
		} else {
			failure(new TwitterException("HTTP request failed, Status: " + response.code()));
		}
	}

	@Override
	public final void onFailure(Call<T> call, Throwable t) {
		failure(new TwitterException("Request Failure", t));
	}
}

// Stand-in for the LINE SDK's LineLoginApi (LINE SDK is not served; LINE login is a sign-in service).
// getLoginIntent starts the stand-in sign-in screen; getLoginResultFromIntent reads the result it returns.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public class LineLoginApi {
	public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
		ArrayList<String> scopes = new ArrayList<>();
		for (Scope scope : params.m_Scopes) {
			scopes.add(scope.getCode());
		}
		return new Intent(context, LineAuthenticationActivity.class)
			.putExtra(LineAuthenticationActivity.EXTRA_CHANNEL_ID, channelId)
			.putStringArrayListExtra(LineAuthenticationActivity.EXTRA_SCOPES, scopes);
	}

	public static LineLoginResult getLoginResultFromIntent(Intent intent) {
		if (intent == null) {
			return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, new LineApiError("Callback intent is null"));
		}
		String code = intent.getStringExtra(LineAuthenticationActivity.EXTRA_RESPONSE_CODE);
		// Every code but SUCCESS becomes INTERNAL_ERROR; the LINE SDK reports CANCEL and its other
		// codes as given.
		if (!LineApiResponseCode.SUCCESS.name().equals(code)) {
			String message = intent.getStringExtra(LineAuthenticationActivity.EXTRA_ERROR);
			return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, new LineApiError(message != null ? message : "No login result"));
		}
		LineCredential credential = new LineCredential(new LineAccessToken(intent.getStringExtra(LineAuthenticationActivity.EXTRA_TOKEN)));
		LineProfile profile = null;
		if (intent.hasExtra(LineAuthenticationActivity.EXTRA_USER_ID)) {
			// Picture Uri is always null; the LINE SDK gives the user's picture when one is set.
			profile = new LineProfile(intent.getStringExtra(LineAuthenticationActivity.EXTRA_USER_ID),
				intent.getStringExtra(LineAuthenticationActivity.EXTRA_DISPLAY_NAME), null);
		}
		return new LineLoginResult(LineApiResponseCode.SUCCESS, credential, profile, null);
	}
}

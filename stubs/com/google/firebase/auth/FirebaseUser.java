// Stand-in for Firebase Auth's FirebaseUser (see FirebaseAuth): a user with a uid made at sign-up, the
// providers linked to it, and an id token it makes (an unsigned JWT naming the uid, valid one hour).
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandInFirebase;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseUser {
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private final FirebaseAuth m_Auth;
	private final String m_Uid;
	final Set<String> m_Providers = new LinkedHashSet<>();
	String m_Email;
	private String m_IdToken;
	private long m_TokenExpiry;

	FirebaseUser(FirebaseAuth auth) {
		m_Auth = auth;
		SecureRandom random = new SecureRandom();
		StringBuilder uid = new StringBuilder();
		for (int i = 0; i < 28; i++) uid.append(CHARS.charAt(random.nextInt(CHARS.length())));
		m_Uid = uid.toString();
	}

	public String getUid() {
		return m_Uid;
	}

	public String getEmail() {
		return m_Email;
	}

	public String getDisplayName() {
		return null;
	}

	public Uri getPhotoUrl() {
		return null;
	}

	public String getPhoneNumber() {
		return null;
	}

	public boolean isEmailVerified() {
		return false;
	}

	/** Anonymous until a provider is linked. */
	public boolean isAnonymous() {
		return m_Providers.isEmpty();
	}

	/** The user record's provider, always "firebase". */
	public String getProviderId() {
		return "firebase";
	}

	/** The cached token unless forceRefresh is set or it has expired. */
	public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
		return StandInFirebase.later(() -> {
			long now = System.currentTimeMillis();
			if (forceRefresh || m_IdToken == null || now >= m_TokenExpiry) {
				m_TokenExpiry = now + 3600 * 1000;
				JSONObject claims = new JSONObject();
				claims.put("sub", m_Uid);
				claims.put("iat", now / 1000);
				claims.put("exp", m_TokenExpiry / 1000);
				claims.put("provider", isAnonymous() ? "anonymous" : m_Providers.iterator().next());
				m_IdToken = base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64(claims.toString()) + ".";
			}
			return new GetTokenResult(m_IdToken);
		});
	}

	public Task<AuthResult> linkWithCredential(AuthCredential credential) {
		return StandInFirebase.later(() -> {
			m_Auth.check(credential);
			FirebaseUser owner = m_Auth.m_Accounts.get(credential.key());
			if (owner != null && owner != this)
				throw new Exception("This credential is already associated with a different user account.");
			if (m_Providers.contains(credential.m_Provider))
				throw new Exception("User has already been linked to the given provider.");
			m_Auth.add(this, credential);
			return new AuthResult(this);
		});
	}

	private static String base64(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}
}

// Stand-in for Firebase Analytics: the real one needs Google Play services and does nothing here.
// It keeps the events and user properties it is given in public fields a test reads back; the user id,
// session timeout and consent only shape what the real one sends, so they are only accepted.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
	private static FirebaseAnalytics s_Instance;
	private final Context m_Context;

	// Logged events, in order: name and parameters (null when none were given).
	public final List<String> m_EventNames = new ArrayList<>();
	public final List<Bundle> m_EventParams = new ArrayList<>();
	public final Map<String, String> m_UserProperties = new HashMap<>();
	private boolean m_bCollectionEnabled = true;

	public enum ConsentType { ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }
	public enum ConsentStatus { GRANTED, DENIED }

	public static class Event {
		public static final String LEVEL_UP = "level_up";
		public static final String TUTORIAL_BEGIN = "tutorial_begin";
		public static final String TUTORIAL_COMPLETE = "tutorial_complete";
		public static final String BEGIN_CHECKOUT = "begin_checkout";
		public static final String ADD_PAYMENT_INFO = "add_payment_info";
		public static final String PURCHASE = "purchase";
		public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
	}

	public static class Param {
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_CATEGORY = "item_category";
		public static final String ITEM_NAME = "item_name";
		public static final String CURRENCY = "currency";
		public static final String PRICE = "price";
		public static final String QUANTITY = "quantity";
		public static final String VALUE = "value";
		public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";
	}

	private FirebaseAnalytics(Context context) {
		m_Context = context;
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (s_Instance == null || s_Instance.m_Context != app)
			s_Instance = new FirebaseAnalytics(app);
		return s_Instance;
	}

	public void setSessionTimeoutDuration(long milliseconds) {
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		m_bCollectionEnabled = enabled;
	}

	public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
	}

	public void setUserProperty(String name, String value) {
		if (value == null) m_UserProperties.remove(name);
		else m_UserProperties.put(name, value);
	}

	public void setUserId(String id) {
	}

	/** While collection is disabled, events are dropped. */
	public synchronized void logEvent(String name, Bundle params) {
		if (!m_bCollectionEnabled) return;
		m_EventNames.add(name);
		m_EventParams.add(params == null ? null : new Bundle(params));
	}
}

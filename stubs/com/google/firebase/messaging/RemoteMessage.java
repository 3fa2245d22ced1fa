// Stand-in for Firebase Cloud Messaging's RemoteMessage (the real one needs Google Play services).
// Built from a Bundle laid out as a delivered message: "from", "google.message_id",
// "gcm.notification.title", "gcm.notification.body"; every other key is a data entry.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Bundle m_Bundle;

	public RemoteMessage(Bundle bundle) {
		m_Bundle = new Bundle(bundle);
	}

	public String getFrom() {
		return m_Bundle.getString("from");
	}

	public String getMessageId() {
		return m_Bundle.getString("google.message_id");
	}

	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<>();
		for (String key : m_Bundle.keySet()) {
			if (key.equals("from") || key.startsWith("google.") || key.startsWith("gcm.")) continue;
			String value = m_Bundle.getString(key);
			if (value != null) data.put(key, value);
		}
		return data;
	}

	/** null when the message carries no notification part (a data-only message). */
	public Notification getNotification() {
		for (String key : m_Bundle.keySet())
			if (key.startsWith("gcm.notification.")) return new Notification(m_Bundle);
		return null;
	}

	public static class Notification {
		private final String m_Title;
		private final String m_Body;

		private Notification(Bundle bundle) {
			m_Title = bundle.getString("gcm.notification.title");
			m_Body = bundle.getString("gcm.notification.body");
		}

		public String getTitle() {
			return m_Title;
		}

		public String getBody() {
			return m_Body;
		}
	}
}

// Stand-in for Firebase Cloud Messaging's service base class (the real one needs Google Play services):
// the app's service overrides onNewToken / onMessageReceived; a test calls them with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
	public void onNewToken(String token) {
	}

	public void onMessageReceived(RemoteMessage message) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

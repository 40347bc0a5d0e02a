/*
 * Push messages: init creates the notification channel on which they are shown.
 */
package com.lanberix.funcell.sdk.push.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class ThirdPush {

	/**
	 * Id of the channel that init registers; the tests look the channel up by this same constant.
	 */
	public static final String CHANNEL_ID = "push";

	private static ThirdPush mInstance;

	/**
	 * Synchronized, so two threads making the first call at once still share one instance.
	 */
	public static synchronized ThirdPush Instance() {
		if (mInstance == null) mInstance = new ThirdPush();
		return mInstance;
	}

	public void init(Context context) {
		// NotificationChannel exists only from API 26, so older devices skip the registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
		}
	}
}

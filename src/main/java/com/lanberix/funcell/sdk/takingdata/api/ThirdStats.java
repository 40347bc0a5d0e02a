/*
 * The app's usage statistics, kept in its SharedPreferences: init counts a launch, onResume marks
 * when the app came to the front, and onPause adds the time since then to the total time in front.
 */
package com.lanberix.funcell.sdk.takingdata.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

public class ThirdStats {

	private static final String TAG = "ThirdStats";

	private static SharedPreferences mPreferences;
	private static long mResumedAt;

	public static void init(Context context) {
		mPreferences = context.getSharedPreferences("third_stats", Context.MODE_PRIVATE);
		int launches = mPreferences.getInt("launches", 0) + 1;
		mPreferences.edit().putInt("launches", launches).commit();
		Log.i(TAG, "launches = " + launches);
	}

	public static void onResume() {
		mResumedAt = SystemClock.elapsedRealtime();
	}

	public static void onPause() {
		long total = mPreferences.getLong("frontMillis", 0) + SystemClock.elapsedRealtime() - mResumedAt;
		mPreferences.edit().putLong("frontMillis", total).commit();
		Log.i(TAG, "time in front = " + total + " ms");
	}
}

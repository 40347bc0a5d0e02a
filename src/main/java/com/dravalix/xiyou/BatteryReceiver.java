/*
 * Receives ACTION_BATTERY_CHANGED and reports the charge to Unity as a percentage of the scale.
 */
package com.dravalix.xiyou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		MainActivity.setBatteryToUnity(level * 100 / scale);
	}
}

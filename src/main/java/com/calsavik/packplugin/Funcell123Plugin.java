/*
 * The packaged plugin as MainActivity and XiyouHandler call it: Funcell123PluginInterface's init
 * and lifecycle forwards, plus the memory clean.
 */
package com.calsavik.packplugin;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.dravalix.Funcell123PluginInterface;

import java.util.List;

public class Funcell123Plugin extends Funcell123PluginInterface {

	/**
	 * Kills the background processes of the other running apps that the user can't see, and
	 * spares this process and every visible one.
	 */
	public static void cleanMemory(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes == null) return;
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.pid != Process.myPid()
					&& process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
				for (String packageName : process.pkgList) {
					manager.killBackgroundProcesses(packageName);
				}
			}
		}
	}
}

/*
 * Crash reports: init installs an uncaught-exception handler that writes the thread's name and the
 * stack trace to a file in the app's files folder, then hands the exception on to the handler that
 * was there before.
 */
package com.lanberix.funcell.sdk.crash.api;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ThirdCrash implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "ThirdCrash";

	private static ThirdCrash mInstance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mPrevious;

	public static synchronized ThirdCrash Instance() {
		if (mInstance == null) mInstance = new ThirdCrash();
		return mInstance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mPrevious = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		File report = new File(mContext.getFilesDir(), "crash-" + System.currentTimeMillis() + ".txt");
		try (PrintWriter out = new PrintWriter(new FileWriter(report))) {
			out.println("thread: " + thread.getName());
			e.printStackTrace(out);
		} catch (IOException io) {
			Log.e(TAG, "the crash report was not written", io);
		}
		if (mPrevious != null) mPrevious.uncaughtException(thread, e);
	}
}

/*
 * Stand-in for the Baidu game SDK's activity analytics (com.baidu.gamesdk.ActivityAnalytics): it
 * sends nothing and only records each lifecycle call in BDGameSDK.CALLS.
 */
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAnalytics {
    public ActivityAnalytics(Activity activity) {
        BDGameSDK.CALLS.add("ActivityAnalytics created");
    }

    public void onResume() {
        BDGameSDK.CALLS.add("ActivityAnalytics.onResume");
    }

    public void onPause() {
        BDGameSDK.CALLS.add("ActivityAnalytics.onPause");
    }
}

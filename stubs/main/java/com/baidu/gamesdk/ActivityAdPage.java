/*
 * Stand-in for the Baidu game SDK's pause ad page (com.baidu.gamesdk.ActivityAdPage): it shows
 * nothing and only records each lifecycle call in BDGameSDK.CALLS.
 */
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAdPage {
    public interface Listener {
        void onClose();
    }

    public ActivityAdPage(Activity activity, Listener listener) {
        BDGameSDK.CALLS.add("ActivityAdPage created");
    }

    public void onResume() {
        BDGameSDK.CALLS.add("ActivityAdPage.onResume");
    }

    public void onPause() {
        BDGameSDK.CALLS.add("ActivityAdPage.onPause");
    }

    public void onStop() {
        BDGameSDK.CALLS.add("ActivityAdPage.onStop");
    }

    public void onDestroy() {
        BDGameSDK.CALLS.add("ActivityAdPage.onDestroy");
    }
}

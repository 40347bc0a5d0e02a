/*
 * The start command (see README), not a test: runs MainActivity in Robolectric with the shipped
 * config asset, calls findLoginType as the Unity game does once it has loaded, lets the main
 * looper run, prints what the app sent to Unity, then pauses, stops and destroys the activity.
 */
package com.dravalix.xiyou;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartMainActivity {
    @Test
    public void start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.findLoginType();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        System.out.println("Sent to Unity:");
        for (String message : UnityPlayer.MESSAGES) {
            System.out.println("  " + message);
        }
    }
}

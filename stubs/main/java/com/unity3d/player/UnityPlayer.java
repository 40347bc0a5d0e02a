/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). The real engine
 * renders the game through native code that can't run here. This view keeps only what the
 * activity calls: the lifecycle and input it is handed are recorded, and every message sent to
 * the game through UnitySendMessage is printed and kept in MESSAGES, one "object.method(arg)" text
 * each, for the start command and the tests to read.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<String>());

    /** The last lifecycle call, for example "resume", "pause" or "quit". */
    public String state = "created";
    public Configuration configuration;
    public final List<InputEvent> events = new ArrayList<InputEvent>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        String message = gameObject + "." + method + "(" + arg + ")";
        System.out.println("UnitySendMessage " + message);
        MESSAGES.add(message);
    }

    public Bundle getSettings() {
        return new Bundle();
    }

    public void quit() {
        state = "quit";
    }

    public void pause() {
        state = "pause";
    }

    public void resume() {
        state = "resume";
    }

    public void configurationChanged(Configuration newConfig) {
        configuration = newConfig;
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(InputEvent event) {
        events.add(event);
        return true;
    }
}

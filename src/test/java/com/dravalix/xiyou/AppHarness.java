package com.dravalix.xiyou;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.os.Looper;

import com.baidu.gamesdk.BDGameSDK;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: a clean slate, another config asset, the start, and the messages to Unity. */
public final class AppHarness {
    private AppHarness() {
    }

    /** Clears what the stand-ins kept from an earlier test. */
    public static void reset() {
        UnityPlayer.MESSAGES.clear();
        BDGameSDK.CALLS.clear();
        BDGameSDK.logout();
        BDGameSDK.loginResultCode = 0;
        BDGameSDK.payResultCode = -31;
    }

    /** Makes funcellconfig.xml read as xml for this test, as an asset package laid over the app's. */
    public static void useConfig(String xml) throws IOException {
        File apk = File.createTempFile("config", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/funcellconfig.xml"));
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        ApkAssets[] packages = assets.getApkAssets();
        ApkAssets[] more = Arrays.copyOf(packages, packages.length + 1);
        more[packages.length] = ApkAssets.loadFromPath(apk.getPath());
        assets.setApkAssets(more, true);
    }

    /** Starts MainActivity as the app starts, then calls findLoginType as the game does once loaded. */
    public static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.findLoginType();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The messages sent to Unity so far, waiting a little for those sent from other threads. */
    public static ArrayList<String> messages(int atLeast) throws InterruptedException {
        for (int i = 0; i < 500 && UnityPlayer.MESSAGES.size() < atLeast; i++) {
            Thread.sleep(10);
        }
        return new ArrayList<String>(UnityPlayer.MESSAGES);
    }
}

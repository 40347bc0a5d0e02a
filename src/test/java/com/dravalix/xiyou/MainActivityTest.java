/*
 * Robolectric tests of MainActivity as the Unity host. They cover its window and start-up
 * messages, how lifecycle calls reach the plugin, the BDGameSDK and the UnityPlayer, input gating
 * while a video plays, the battery and signal reports, the Xiaomi settings tip, the memory clean
 * and the static device queries the game calls. Most tests start through AppHarness.start, which
 * also runs findLoginType and idles the main looper so the listeners get registered. The helpers
 * at the end set the network, free memory and process list through Robolectric shadows.
 */
package com.dravalix.xiyou;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.gamesdk.BDGameSDK;
import com.calsavik.xiyou.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHarness.reset();
    }

    @Test
    public void startShowsUnityFullScreenAndStartsThePlugin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The UnityPlayer view must be the content frame's first child, and the window must keep
        // the screen on in full screen; a plain start sends one SetSDKSetting and applies the
        // asset's appId.
        assertEquals(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(FLAG_KEEP_SCREEN_ON | FLAG_FULLSCREEN, flags & (FLAG_KEEP_SCREEN_ON | FLAG_FULLSCREEN));
        assertEquals(Arrays.asList("SDK_Object.SetSDKSetting()"), UnityPlayer.MESSAGES);
        assertEquals(1000000, BDGameSDK.setting.appId);
    }

    @Test
    public void lifecycleReachesThePluginTheSdkAndUnity() {
        ActivityController<MainActivity> controller = AppHarness.start();
        MainActivity activity = controller.get();
        UnityPlayer unity = activity.mUnityPlayer;
        // There are two SetSDKSetting messages: one from the start and one from findLoginType.
        assertEquals(Arrays.asList("SDK_Object.SetSDKSetting()", "SDK_Object.SetSDKSetting()"), UnityPlayer.MESSAGES);
        assertEquals(1000000, BDGameSDK.setting.appId);
        BDGameSDK.CALLS.clear();
        UnityPlayer.MESSAGES.clear();

        controller.pause();
        assertEquals("pause", unity.state);
        controller.stop().restart().resume();
        assertEquals("resume", unity.state);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        assertEquals(landscape, unity.configuration);
        activity.onSaveInstanceState(new Bundle());
        activity.onNewIntent(new Intent());
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        activity.onLowMemory();
        activity.onBackPressed();
        controller.pause().stop().destroy();

        assertEquals("quit", unity.state);
        // Expected order: the ad page comes before analytics on pause and resume, stop and destroy
        // reach only the ad page, and destroy ends with closeFloatView and then the SDK's destroy.
        // Restart, configuration change, saved state, new intent and activity result add no SDK
        // calls.
        assertEquals(Arrays.asList("ActivityAdPage.onPause", "ActivityAnalytics.onPause", "ActivityAdPage.onStop",
                "ActivityAdPage.onResume", "ActivityAnalytics.onResume", "ActivityAdPage.onPause",
                "ActivityAnalytics.onPause", "ActivityAdPage.onStop", "ActivityAdPage.onDestroy", "closeFloatView",
                "destroy"), BDGameSDK.CALLS);
        // Low memory and the back press reach the game only as messages.
        assertEquals(Arrays.asList("SDK_Object.onLowMemory()", "SDK_Object.onBackPressed()"), UnityPlayer.MESSAGES);
        // After destroy, no battery receiver may stay registered. The last line destroys an
        // activity that never ran findLoginType, and so never registered one, and that must not
        // throw.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof BatteryReceiver));
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
    }

    @Test
    public void touchesWaitForTheFirstLiftAndInputReachesUnity() {
        MainActivity activity = AppHarness.start().get();
        List<?> events = activity.mUnityPlayer.events;
        // While the MP4 flag is set, touches are swallowed until the first lift. The down and the
        // up return false and reach no events, the up lets the next down through to Unity, and
        // setting the flag again blocks touches anew.
        MainActivity.setisMP4Playing(true);

        assertFalse(activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN)));
        assertFalse(activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP)));
        assertTrue(events.isEmpty());
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals(1, events.size());
        MainActivity.setisMP4Playing(true);
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals(1, events.size());

        // The key down, the back key up, the multi-character key event and the hover motion each
        // reach Unity, making five events in all; the back key also sends one onBackPressed
        // message.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "xy", 0, 0));
        activity.dispatchGenericMotionEvent(touch(MotionEvent.ACTION_HOVER_MOVE));
        assertEquals(5, events.size());
        assertEquals(Arrays.asList("SDK_Object.SetSDKSetting()", "SDK_Object.SetSDKSetting()",
                "SDK_Object.onBackPressed()"), UnityPlayer.MESSAGES);
    }

    @Test
    public void findLoginTypeSendsTheSettingThenRegistersTheListeners() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityPlayer.MESSAGES.clear();
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);

        // findLoginType sends the setting at once but registers the signal listener and the
        // battery receiver only when the main looper runs, so the listener is still null before
        // the idle.
        MainActivity.findLoginType();
        assertEquals(Arrays.asList("SDK_Object.SetSDKSetting()"), UnityPlayer.MESSAGES);
        assertNull(shadowOf(telephony).getListener());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS, shadowOf(telephony).getEventFlags());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof BatteryReceiver
                        && wrapper.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)));
    }

    @Test
    public void batteryChangeReachesUnityAsAPercentage() {
        MainActivity activity = AppHarness.start().get();
        UnityPlayer.MESSAGES.clear();

        // Level 45 on a scale of 50 gives 45 * 100 / 50 = 90, sent as {"battery":90}.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("SDK_Object.setBatteryToUnity({\"battery\":90})"), UnityPlayer.MESSAGES);
    }

    @Test
    public void signalChangeReachesUnityWithTheNetworkTypeAndLevel() {
        MainActivity activity = AppHarness.start().get();
        UnityPlayer.MESSAGES.clear();
        PhoneStateListener listener = shadowOf(activity.getSystemService(TelephonyManager.class)).getListener();
        SignalStrength gsm = SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Arrays.asList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build()))
                .build();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-85);
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

        // Expected: on Wi-Fi the type is 1 and the level comes from the Wi-Fi RSSI of -85, giving
        // 3, not from the GSM reading. On mobile, GSM RSSI -73 gives 4 and LTE RSRP -95 gives 2.
        // With no network the type is -1 and the level 0.
        network(activity, ConnectivityManager.TYPE_WIFI);
        listener.onSignalStrengthsChanged(gsm);
        network(activity, ConnectivityManager.TYPE_MOBILE);
        listener.onSignalStrengthsChanged(gsm);
        listener.onSignalStrengthsChanged(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Arrays.asList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build())).build());
        network(activity, -1);
        listener.onSignalStrengthsChanged(gsm);

        assertEquals(Arrays.asList("SDK_Object.setSignalStrength({\"type\":1,\"level\":3})",
                "SDK_Object.setSignalStrength({\"type\":0,\"level\":4})",
                "SDK_Object.setSignalStrength({\"type\":0,\"level\":2})",
                "SDK_Object.setSignalStrength({\"type\":-1,\"level\":0})"), UnityPlayer.MESSAGES);
        // gsmLevel stays at 4, the GSM reading's level, even though 2 and then 0 were reported
        // after it.
        assertEquals(4, activity.gsmLevel);
    }

    @Test
    public void dbmToLevelThresholds() {
        // Each pair straddles a boundary: -65 and above is 5, down to -80 is 4, down to -90 is 3,
        // down to -100 is 2, and anything lower is 1.
        int[] dbm = {-65, -66, -80, -81, -90, -91, -100, -101};
        int[] level = {5, 4, 4, 3, 3, 2, 2, 1};
        for (int i = 0; i < dbm.length; i++) {
            assertEquals("dBm " + dbm[i], level[i], MainActivity.dbmToLevel(dbm[i]));
        }
    }

    @Test
    public void settingsTipShowsOnXiaomiAtMostThreeTimesForTenSeconds() throws InterruptedException {
        ShadowBuild.setManufacturer("Xiaomi");
        // A stored count of 3 still lets the tip show. Clicking it opens the system settings and
        // raises the count to 4, a second init adds no second button, and the button must go away
        // by itself within the 12 seconds polled.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putInt("showTimes", 3).commit();
        MainActivity activity = AppHarness.start().get();
        List<Button> tips = overlayButtons();
        assertEquals(1, tips.size());

        assertEquals(activity.getString(R.string.settingTip), tips.get(0).getText().toString());
        tips.get(0).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(4, app.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("showTimes", 0));
        activity.init();
        assertEquals(tips, overlayButtons());

        for (int i = 0; i < 120 && !overlayButtons().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(overlayButtons().isEmpty());
    }

    @Test
    public void memoryCleanRunsBelow300MiBAndSparesVisibleApps() {
        ActivityManager appManager = app.getSystemService(ActivityManager.class);
        shadowOf(appManager).setProcesses(Arrays.asList(
                process("com.other.background", 9001, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED),
                process("com.other.visible", 9002, ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Free memory is set before setup, so the clean at start sees 299 MiB, below 300. Only the
        // cached process is killed; the visible one is spared.
        freeMemory(controller.get(), 299);
        controller.setup();
        assertEquals("com.other.background", shadowOf(appManager).getBackgroundPackage());

        shadowOf(appManager).setProcesses(Arrays.asList(
                process("com.third.background", 9003, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)));
        // At exactly 300 MiB, clearMemory kills nothing: the last killed package is still the
        // earlier one, although a new cached process is listed.
        freeMemory(controller.get(), 300);
        controller.get().clearMemory();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.other.background", shadowOf(appManager).getBackgroundPackage());
    }

    @Test
    public void deviceQueriesForTheGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        freeMemory(activity, 1234);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 512);
        ShadowBuild.setManufacturer("Xiaomi");

        assertEquals(1234, MainActivity.getSystemFreeMemory());
        // Free disk space is the 512 available blocks, not the 600 free ones, times the block
        // size, in MiB.
        assertEquals(512.0 * ShadowStatFs.BLOCK_SIZE / (1 << 20), MainActivity.GetFreeDiskspaceMByte(), 0);
        network(activity, -1);
        // With no active network the result is -1; otherwise it is the ConnectivityManager type.
        assertEquals(-1, MainActivity.getConnectedType());
        network(activity, ConnectivityManager.TYPE_WIFI);
        assertEquals(ConnectivityManager.TYPE_WIFI, MainActivity.getConnectedType());
        assertEquals("Xiaomi", MainActivity.getDeviceInfo());
        MainActivity.openWiFiSettingActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void firstRunDeletesThePackageFolderOnce() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getPackageName());
        assertTrue(new File(folder, "res/empty").mkdirs());
        new FileWriter(new File(folder, "res/data.bin")).append("x").close();

        // The first call deletes the folder with its nested folders and files. The second call
        // leaves the recreated folder alone, so the deletion happens only once.
        activity.delResOnFirstRun();
        assertFalse(folder.exists());
        assertTrue(folder.mkdirs());
        activity.delResOnFirstRun();
        assertTrue(folder.exists());
    }

    /**
     * The settings tip is added straight to the window manager, so its buttons are found there
     * rather than in the activity's views.
     */
    private List<Button> overlayButtons() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()
                .stream().filter(view -> view instanceof Button).map(view -> (Button) view).collect(Collectors.toList());
    }

    private static MotionEvent touch(int action) {
        return MotionEvent.obtain(0, 0, action, 10, 10, 0);
    }

    private static void network(Context context, int type) {
        // A negative type means no active network; otherwise the network info is connected and of
        // that type.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                0, true, NetworkInfo.State.CONNECTED);
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    private static void freeMemory(Context context, long mebibytes) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Shifting by 20 turns MiB into bytes, for example 300 << 20 = 314572800.
        info.availMem = mebibytes << 20;
        shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(info);
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, int pid, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid,
                new String[] {name});
        info.importance = importance;
        return info;
    }
}

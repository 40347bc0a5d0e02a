/*
 * Runs MainActivity under Robolectric to check how the funcellconfig.xml asset turns the stats,
 * crash and push modules on. With the packaged asset, one start and pause must count one launch,
 * add five seconds in front, create the push channel and install a crash handler that writes a
 * report and hands the throwable on. Other configs, laid over the asset by AppHarness.useConfig,
 * check that disabled modules leave no trace and that only an exact lowercase enable on the last
 * element of a kind starts a module.
 */
package com.calsavik.packplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dravalix.xiyou.AppHarness;
import com.dravalix.xiyou.MainActivity;
import com.lanberix.funcell.sdk.push.api.ThirdPush;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private final List<Throwable> handedOn = new ArrayList<Throwable>();

    @Before
    public void setUp() {
        AppHarness.reset();
        // Installed before each start, so a crash handler set up afterwards finds this one as the
        // handler to hand on to; tearDown puts the original back because the default handler is
        // process-wide.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void enabledModulesStartAndStatsCountTheTimeInFront() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling five seconds moves the Robolectric clock that elapsedRealtime reads, so the pause
        // adds about 5000 ms; the bound below 5100 leaves a small margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.pause();

        SharedPreferences stats = app.getSharedPreferences("third_stats", Context.MODE_PRIVATE);
        assertEquals(1, stats.getInt("launches", 0));
        long front = stats.getLong("frontMillis", 0);
        assertTrue(String.valueOf(front), front >= 5000 && front < 5100);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(ThirdPush.CHANNEL_ID));
        IllegalStateException crash = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        File[] reports = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
        String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
        assertTrue(report, report.startsWith("thread: " + Thread.currentThread().getName()));
        assertTrue(report, report.contains("java.lang.IllegalStateException: boom"));
        // The very same throwable must reach the collecting handler, so the report is written
        // first and the exception is then forwarded.
        assertSame(crash, handedOn.get(0));
    }

    @Test
    public void disabledModulesDoNotStartAndTheirForwardsAreSkipped() throws Exception {
        AppHarness.useConfig("<config><talkingdata status=\"disable\"/><crash status=\"disable\"/>"
                + "<push status=\"disable\"/></config>");
        // Read after the config change but before the start, so equality means the crash module
        // installed nothing.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Robolectric.buildActivity(MainActivity.class).setup().pause();

        assertTrue(app.getSharedPreferences("third_stats", Context.MODE_PRIVATE).getAll().isEmpty());
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
        assertNull(app.getSystemService(NotificationManager.class).getNotificationChannel(ThirdPush.CHANNEL_ID));
    }

    @Test
    public void onlyEnableTurnsAModuleOnAndTheLastElementWins() throws Exception {
        // talkingdata ends on off and stays off, crash's Enable differs in case and stays off, and
        // push ends on enable and starts.
        AppHarness.useConfig("<config><talkingdata status=\"enable\"/><talkingdata status=\"off\"/>"
                + "<crash status=\"Enable\"/><push status=\"disable\"/><push status=\"enable\"/></config>");
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Robolectric.buildActivity(MainActivity.class).setup();

        assertFalse(app.getSharedPreferences("third_stats", Context.MODE_PRIVATE).contains("launches"));
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(ThirdPush.CHANNEL_ID));
    }
}

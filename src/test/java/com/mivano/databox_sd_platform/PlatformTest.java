/*
 * Drives the platform plugins from the Dart side of a Robolectric-hosted Flutter engine through
 * DartEnd, using invoke for method-channel calls and pigeon for pigeon channels whose messages are
 * encoded with StandardMessageCodec. Each test starts its own DartEnd and then checks what the
 * native side did: flags on the host Activity's window, started intents, sent broadcasts,
 * registered receivers or messages sent back to Dart. Tests register a Dart-side handler with
 * onDart before reading what received collects for that channel. SdPlatformPlugin._activity is
 * static and a system property lasts for the whole JVM, so tests that depend on them set or reset
 * them before start.
 */
package com.mivano.databox_sd_platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.aliyun.pds.DartEnd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.StandardMessageCodec;

/** sd_platform_method, config, high_available, sd_tracker, sd_profile feedback and sd_platform_swift from the Dart end. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * Method channel name shared by getPlatformVersion, keepOn, the overlay call, gotoSettings,
     * install.apk and platform.init.
     */
    private static final String PLATFORM = "com.aliyun.pds/sd_platform_method";
    private static final StandardMessageCodec CODEC = new StandardMessageCodec();
    /**
     * CONFIG and FEEDBACK end in a dot because they are prefixes, and the method name is appended
     * to build each pigeon channel.
     */
    private static final String CONFIG = "dev.flutter.pigeon.sd_platform.MPConfigNativeApi.";
    private static final String CONFIG_CHANGE = "dev.flutter.pigeon.sd_platform.MPConfigFlutterApi.configChange";
    private static final String FEEDBACK = "dev.flutter.pigeon.sd_profile.FeedbackNativeApi.";
    private static final String UNREAD = "dev.flutter.pigeon.sd_profile.FeedbackFlutterApi.onUnreadCount";

    /**
     * JUnit deletes this folder after each test, so files made here never leak into another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a map from alternating key and value arguments, so map("a", 1) gives {a=1}. Keys must
     * be Strings, an odd count runs past the array, a repeated key keeps its last value, and no
     * arguments give an empty map, which some tests use to send a call with no "on" or "path"
     * entry.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * fail throws an AssertionError rather than a DartError, so a call that succeeds is not
     * swallowed by the catch and still fails the test.
     */
    private static void expectError(String code, Runnable call) {
        try {
            call.run();
            fail("expected " + code);
        } catch (DartEnd.DartError e) {
            assertEquals(code, e.code);
        }
    }

    @Test
    public void keepOnOverlaysAndVersions() {
        DartEnd app = DartEnd.start();
        String version = "Android " + Build.VERSION.RELEASE;
        // Both the method channel and sd_platform_swift answer with the same version string.
        assertEquals(version, app.invoke(PLATFORM, "getPlatformVersion", null));
        assertEquals(version, app.invoke("sd_platform_swift", "getPlatformVersion", null));

        assertEquals(false, app.invoke(PLATFORM, "isKeptOn", null));
        app.invoke(PLATFORM, "keepOn", map("on", true));
        assertTrue((app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(true, app.invoke(PLATFORM, "isKeptOn", null));
        // An argument map with no "on" entry clears the keep-screen-on flag instead of leaving it
        // set.
        app.invoke(PLATFORM, "keepOn", map()); // no "on": cleared
        assertEquals(false, app.invoke(PLATFORM, "isKeptOn", null));

        String overlays = "SystemChrome.setEnabledSystemUIOverlays";
        app.invoke(PLATFORM, overlays, Arrays.asList("SystemUiOverlay.top"));
        // The value comes straight from the decor view after each call. The second result has
        // fewer bits than the first, so each call replaces the visibility rather than adding to
        // what the last call set.
        assertEquals(0x1F02, app.activity.getWindow().getDecorView().getSystemUiVisibility());
        app.invoke(PLATFORM, overlays, Arrays.asList("SystemUiOverlay.top", "SystemUiOverlay.bottom"));
        assertEquals(0x1F00, app.activity.getWindow().getDecorView().getSystemUiVisibility());
        app.invoke(PLATFORM, overlays, Collections.emptyList());
        assertEquals(0x1F06, app.activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void installApkAndSettings() throws IOException {
        DartEnd app = DartEnd.start();
        app.invoke(PLATFORM, "platform.gotoSettings", null);
        // gotoSettings opens the system details screen for the app's own package, given as a
        // package: URI.
        Intent settings = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.aliyun.pds", settings.getDataString());

        // An empty path and a missing path both answer PATH_ERROR before any file is looked at.
        expectError("PATH_ERROR", () -> app.invoke(PLATFORM, "install.apk", map("path", "")));
        expectError("PATH_ERROR", () -> app.invoke(PLATFORM, "install.apk", map()));
        File apk = new File(app.activity.getCacheDir(), "update.apk");
        // The path is valid, but the file has not been written yet, so this call answers
        // INSTALL_ERROR.
        expectError("INSTALL_ERROR", () -> app.invoke(PLATFORM, "install.apk", map("path", apk.getPath())));
        // Two bytes are enough for the file to exist. Its content is never checked here.
        new FileWriter(apk).append("PK").close();

        // Not allowed to install packages yet: the screen that allows it opens.
        app.invoke(PLATFORM, "install.apk", map("path", apk.getPath()));
        Intent allow = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());
        assertEquals("package:com.aliyun.pds", allow.getDataString());

        // Once the package manager allows package installs, the same call goes on to start the
        // installer instead of the permission screen.
        shadowOf(app.activity.getPackageManager()).setCanRequestPackageInstalls(true);
        app.invoke(PLATFORM, "install.apk", map("path", apk.getPath()));
        Intent install = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.aliyun.pds.provider/cache/update.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Outside the provider's paths.
        File outside = tmp.newFile("other.apk");
        // A temp file outside the provider's configured paths answers INSTALL_ERROR even though
        // the file exists.
        expectError("INSTALL_ERROR", () -> app.invoke(PLATFORM, "install.apk", map("path", outside.getPath())));
    }

    @Test
    public void configGetLoadAndChanges() throws IOException {
        File source = tmp.newFile("mpconfig.properties");
        // The property is set before start, so the config code reads this temp file. It stays set
        // for the rest of the JVM.
        System.setProperty("mpconfig.file", source.getPath());
        DartEnd app = DartEnd.start();
        // Registers a Dart-side handler so that configChange messages are collected. The list
        // returned on the next line is live and grows as changes arrive.
        app.onDart(CONFIG_CHANGE, CODEC, null);
        List<Object> changes = app.received(CONFIG_CHANGE);
        String key = "platformTest.theme";

        // A pigeon success reply is a one-element list, so [null] means the key has no value yet.
        assertEquals(Collections.singletonList(null), app.pigeon(CONFIG + "getConfig", Arrays.asList(key), CODEC));
        app.pigeon(CONFIG + "addConfigChangeListener", Arrays.asList(key), CODEC);
        // new FileWriter truncates the file, so each write replaces the whole config and append
        // only writes this text.
        new FileWriter(source).append(key + "=dark\n").close();
        // With false, the change reaches the watching listener once the looper is idled.
        app.pigeon(CONFIG + "loadConfig", Arrays.asList(false), CODEC);
        app.idle();
        assertEquals(Arrays.asList(Arrays.asList(key, "dark")), changes);
        assertEquals(Arrays.asList("dark"), app.pigeon(CONFIG + "getConfig", Arrays.asList(key), CODEC));

        // Immediately: after 500 ms; an unwatched key tells no one.
        new FileWriter(source).append(key + "=light\nplatformTest.other=1\n").close();
        app.pigeon(CONFIG + "loadConfig", Arrays.asList(true), CODEC);
        app.idle();
        // With true, the change is held back: after idle the count is still 1, and it becomes 2
        // only after the main looper advances 500 ms. platformTest.other changes too but sends
        // nothing because no listener watches it.
        assertEquals(1, changes.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList(key, "light"), changes.get(1));
        assertEquals(2, changes.size());

        // After the listener is removed, the value still updates but no change message is sent, so
        // the count stays at 2.
        app.pigeon(CONFIG + "removeConfigChangeListener", Arrays.asList(key), CODEC);
        new FileWriter(source).append(key + "=blue\n").close();
        app.pigeon(CONFIG + "loadConfig", Arrays.asList(false), CODEC);
        app.idle();
        assertEquals(2, changes.size());
        assertEquals(Arrays.asList("blue"), app.pigeon(CONFIG + "getConfig", Arrays.asList(key), CODEC));

        // A null argument makes the native handler throw. The pigeon error reply is a list whose
        // second element is the exception's simple class name.
        List<?> error = (List<?>) app.pigeon(CONFIG + "loadConfig", Collections.singletonList(null), CODEC);
        assertEquals("NullPointerException", error.get(1));
    }

    @Test
    public void highAvailable() {
        DartEnd app = DartEnd.start();
        // The start time comes back as a decimal string of epoch milliseconds. It must fall after
        // the JVM started and no later than now.
        long started = Long.parseLong((String) app.invoke("high_available", "getStartTime", null));
        assertTrue(started > ManagementFactory.getRuntimeMXBean().getStartTime() && started <= System.currentTimeMillis());
        // The start time is handed out only once: every later call answers "-1".
        assertEquals("-1", app.invoke("high_available", "getStartTime", null));
        // The refresh rate comes back as a Double and is compared within 0.01.
        assertEquals(60.0, (Double) app.invoke("high_available", "getRefreshRate", null), 0.01);
    }

    @Test
    public void trackerProperties() {
        DartEnd app = DartEnd.start();
        app.invoke("sd_tracker", "clearGlobalProperties", null);
        // trackLoginUser, the page view calls and event answer nothing. These lines check only
        // that the calls are accepted.
        assertNull(app.invoke("sd_tracker", "trackLoginUser", map("userId", "u1")));
        app.invoke("sd_tracker", "beginLogPageView", map("pageName", "home"));
        app.invoke("sd_tracker", "endLogPageView", map("pageName", "home"));
        app.invoke("sd_tracker", "event", map("eventName", "open", "attributes", map("k", "v")));

        app.invoke("sd_tracker", "registerGlobalProperty", map("attributes", map("channel", "beta", "level", 3)));
        // Registered properties come back with their value types intact, so level stays the
        // integer 3.
        assertEquals(map("channel", "beta", "level", 3), app.invoke("sd_tracker", "getGlobalProperties", null));
        assertEquals("beta", app.invoke("sd_tracker", "getGlobalProperty", map("propertyName", "channel")));
        app.invoke("sd_tracker", "unregisterGlobalProperty", map("propertyName", "channel"));
        assertNull(app.invoke("sd_tracker", "getGlobalProperty", map("propertyName", "channel")));
        assertEquals(map("level", 3), app.invoke("sd_tracker", "getGlobalProperties", null));
        app.invoke("sd_tracker", "clearGlobalProperties", null);
        assertEquals(map(), app.invoke("sd_tracker", "getGlobalProperties", null));
        // The test expects invoke to fail with an AssertionError for a method the tracker channel
        // does not handle. The empty catch accepts exactly that failure.
        try {
            app.invoke("sd_tracker", "flush", null);
            fail("flush is no tracker method");
        } catch (AssertionError expected) {
        }
    }

    /**
     * True when any receiver registered on the application filters for the run-mode broadcast
     * action.
     */
    private static boolean runModeReceiverRegistered() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.getIntentFilter().hasAction(IxvaViaApplication.RunModeBroadcastAction));
    }

    @Test
    public void theRunModeReceiverFollowsTheActivity() {
        // The static field would still hold the previous test's Activity, so it is cleared before
        // start.
        SdPlatformPlugin._activity = null; // as on a fresh start, not the last test's Activity
        DartEnd app = DartEnd.start();
        assertTrue(runModeReceiverRegistered());
        SdPlatformPlugin plugin = (SdPlatformPlugin) app.engine.getPlugins().get(SdPlatformPlugin.class);
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onDetachedFromActivityForConfigChanges();
        // The proxy answers every method with next, so getActivity hands the plugin the new
        // Activity. The receiver is expected to stay registered across the detach and reattach.
        plugin.onReattachedToActivityForConfigChanges((ActivityPluginBinding) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ActivityPluginBinding.class}, (proxy, m, a) -> next));
        assertTrue(runModeReceiverRegistered());
        // Destroying the host Activity has to clear the plugin's static _activity.
        app.controller.pause().stop().destroy();
        assertNull(SdPlatformPlugin._activity);
    }

    /** The only test that runs platform.init, which feedback init needs. */
    @Test
    public void platformInitAndFeedback() {
        DartEnd app = DartEnd.start();
        app.onDart(UNREAD, CODEC, null);
        // Before platform.init, initFeedback answers a pigeon error whose code, at index 0, is
        // NO_APPLICATION.
        List<?> noApp = (List<?>) app.pigeon(FEEDBACK + "initFeedback", null, CODEC);
        assertEquals("NO_APPLICATION", noApp.get(0));
        // Before init the count fails, and nothing reaches Dart.
        assertEquals(Collections.singletonList(null), app.pigeon(FEEDBACK + "fetchUnreadCount", null, CODEC));
        assertEquals(0, app.received(UNREAD).size());

        assertNull(app.invoke(PLATFORM, "platform.init", null));
        // The run-mode broadcast goes out when the app leaves the foreground.
        app.controller.pause().stop();
        Intent runMode = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> IxvaViaApplication.RunModeBroadcastAction.equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals("background", runMode.getStringExtra("state"));
        assertTrue(runMode.getBooleanExtra(IxvaViaApplication.RunModeBroadcastInBackgroundKey, false));
        // The Activity returns to the foreground before the feedback calls that follow.
        app.controller.start().resume();

        assertEquals(Collections.singletonList(null), app.pigeon(FEEDBACK + "initFeedback", null, CODEC));
        assertEquals(Collections.singletonList(null), app.pigeon(FEEDBACK + "openFeedback", Arrays.asList("nick", map("uid", "7")), CODEC));
        // openFeedback also accepts a null nick and a null map.
        assertEquals(Collections.singletonList(null), app.pigeon(FEEDBACK + "openFeedback", Arrays.asList(null, null), CODEC));
        app.pigeon(FEEDBACK + "fetchUnreadCount", null, CODEC);
        // After init, fetchUnreadCount sends Dart one onUnreadCount message carrying 0 as a Long,
        // which is how StandardMessageCodec decodes 64-bit integers.
        assertEquals(Arrays.asList(Arrays.asList(0L)), app.received(UNREAD));
    }
}

/*
 * Starts the app's main activity under Robolectric through DartEnd and checks what its method,
 * event and Pigeon channels answer, as seen from the Dart side. Each test begins with a fresh
 * DartEnd.start, some with a start intent. It then invokes methods, listens on the lifecycle event
 * channel or installs a Dart handler with onDart. waitUntil covers answers that arrive only after
 * further looper turns.
 */
package com.aliyun.pds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.StandardMessageCodec;

/** The start, intents to MainActivity, volume keys and the main channels. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static final String MAIN = "com.mivano.databox/mainactivity";
    private static final String LIFECYCLE = "com.mivano.smartdriver/app_lifecycle";
    private static final String OPEN_PAGE = "dev.flutter.pigeon.sd_platform.RouteFlutterApi.openPage";

    @Test
    public void startRegistersEveryPluginAndAnswersTheMainChannel() {
        DartEnd app = DartEnd.start();
        assertTrue(app.activity.getApplication() instanceof MyApplication);
        // Pairs of channel and method; each must get a non-null success value, and the channel
        // name is the failure message.
        String[][] calls = {{"high_available", "getStartTime"}, {"sd_webview", "getUserAgent"}, {"sd_login", "getPlatformVersion"},
                {"sd_platform_swift", "getPlatformVersion"}, {"com.aliyun.pds/sd_platform_method", "isKeptOn"},
                {"sd_tracker", "getGlobalProperties"}, {"sd_filepicker", "getPlatformVersion"}, {"sd_sharekit_method", "shareInit"},
                {"CacheMessageChannel", "calculateOtherCacheSize"}, {"com.aliyun.pds/sd_photo_album_picker", "getPlatformVersion"},
                {"com.mivano.smartdriver/sd_transfer_sdk", "getPlatformVersion"}, {"com.mivano.smartdrive/sd_preview", "getPlatformVersion"}};
        for (String[] call : calls) {
            assertTrue(call[0], app.invoke(call[0], call[1], null) != null);
        }
        // The main channel's user agent must equal the one sd_webview reports, and download.dir
        // the public Downloads directory.
        assertEquals(app.invoke(MAIN, "webView.userAgent", null), app.invoke("sd_webview", "getUserAgent", null));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(),
                app.invoke(MAIN, "download.dir", null));
    }

    @Test
    public void hideVolumeViewDecidesWhetherVolumeKeysAreConsumed() {
        DartEnd app = DartEnd.start();
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // With hideVolumeView true, onKeyDown returns true for volume up, so the key is consumed;
        // once it is false, volume down is passed on.
        app.invoke(MAIN, "flutter.hideVolumeView", map("hideVolumeView", true));
        assertTrue(app.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
        app.invoke(MAIN, "flutter.hideVolumeView", map("hideVolumeView", false));
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertFalse(app.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
    }

    @Test
    public void linkTheAppStartsWithIsSentWhenDartListens() {
        DartEnd app = DartEnd.start(new Intent(Intent.ACTION_VIEW, Uri.parse("pds://share?id=7")));
        // The link from the start intent arrives as the only event once Dart listens; cancel must
        // then clear the static sink.
        List<Object> events = app.listen(LIFECYCLE);
        assertEquals(Arrays.asList(map("event", "pds_link", "url", "pds://share?id=7")), events);
        app.cancel(LIFECYCLE);
        assertEquals(null, MyApplication.appLifecycleEventSink);
    }

    @Test
    public void sharedFileReachesDartAsALocalCopy() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.txt");
        Files.write(source.toPath(), "shared bytes".getBytes());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(source));
        DartEnd app = DartEnd.start(send);
        // The test waits up to five seconds for filesDir/share/report.txt to exist before
        // listening.
        app.waitUntil(() -> new File(app.activity.getFilesDir(), "share/report.txt").exists(), 5000);
        List<Object> events = app.listen(LIFECYCLE);
        app.waitUntil(() -> !events.isEmpty(), 5000);
        // The first event's paths list must start with a copy inside filesDir with the same name
        // and bytes.
        List<?> paths = (List<?>) ((Map<?, ?>) events.get(0)).get("paths");
        File copy = new File((String) paths.get(0));
        assertEquals("report.txt", copy.getName());
        assertTrue(copy.getPath().startsWith(app.activity.getFilesDir().getPath()));
        assertArrayEquals("shared bytes".getBytes(), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void deepLinkAndBackupNotificationOpenFlutterPages() {
        DartEnd app = DartEnd.start(new Intent(Intent.ACTION_VIEW, Uri.parse("pds://page/files")));
        // A null answer makes onDart reply with a void success; the deep link's URL is recorded
        // first, then the backup intent's url extra.
        app.onDart(OPEN_PAGE, new StandardMessageCodec(), null);
        app.controller.newIntent(new Intent("BACKUP_TASK_LIST").putExtra("url", "/backup/tasks"));
        app.waitUntil(() -> app.received(OPEN_PAGE).size() == 2, 5000);
        assertEquals(Arrays.asList(Arrays.asList("pds://page/files"), Arrays.asList("/backup/tasks")), app.received(OPEN_PAGE));
    }

    @Test
    public void weComLoginChecksItsParametersAndTheApp() {
        DartEnd app = DartEnd.start();
        for (String channel : new String[]{"sd_login", MAIN}) {
            // On both channels, an empty agentId gives code -3; agentId "1" with all else equal
            // gives -4.
            assertEquals("-3", errorCode(app, channel, map("appId", "a", "agentId", "", "state", "s", "scheme", "wwauth")));
            assertEquals("-4", errorCode(app, channel, map("appId", "a", "agentId", "1", "state", "s", "scheme", "wwauth")));
        }
    }

    @Test
    public void alilangLoginAnswersOnceItsPageIsOpened() {
        DartEnd app = DartEnd.start();
        for (String channel : new String[]{"sd_login", MAIN}) {
            assertNull(app.invoke(channel, "loginByAlilang", map("url", "alilang://login")));
        }
    }

    @Test
    public void savedLanguageIsAppliedOnTheNextStart() {
        DartEnd first = DartEnd.start();
        Object reply = first.pigeon("dev.flutter.pigeon.sd_platform.AppLanguageSwitchApi.switchLanguage",
                Arrays.asList("fr-FR"), new StandardMessageCodec());
        // A Pigeon void reply is a one-element list holding null.
        assertEquals(Arrays.asList((Object) null), reply);
        first.controller.pause().stop().destroy();
        // The locale is set to en-US before the second start, so French there must come from what
        // switchLanguage stored.
        RuntimeEnvironment.setQualifiers("en-rUS");
        DartEnd second = DartEnd.start();
        assertEquals("fr", second.activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /**
     * Returns the code of the error the login call answers; a success answer fails the test.
     */
    private static String errorCode(DartEnd app, String channel, Object arguments) {
        try {
            app.invoke(channel, "loginByWeChat", arguments);
        } catch (DartEnd.DartError e) {
            return e.code;
        }
        fail("no error");
        return null;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}

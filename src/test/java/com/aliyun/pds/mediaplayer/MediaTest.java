/*
 * Drives the media player, backup and preview plugins under Robolectric the way Dart would. Each
 * test starts a DartEnd, registers Dart-side listeners, sends pigeon or method-channel calls, and
 * checks what the app sent back and which services, intents or notifications resulted.
 * listenPlayer and sent work as a pair: listeners are registered before any call, and sent then
 * reads the first argument of every recorded callback in arrival order. Playback only moves
 * forward while play advances the simulated clock, so every wait on the player goes through play.
 * reply unwraps pigeon answers and fails the test on error answers.
 */
package com.aliyun.pds.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.ExoPlayer;

import com.aliyun.pds.DartEnd;
import com.aliyun.pds.mediaplayer.audio.service.AudioPlayerService;
import com.aliyun.pds.mediaplayer.video.ExoMediaPlayerApi;
import com.aliyun.pds.mediaplayer.video.ExoVideoViewKt;
import com.aliyun.pds.sd_photo_view.BackupService;
import com.aliyun.pds.sd_photo_view.backupLive.api.BackupLiveNativeAPI.BackupLiveNativeApi;
import com.aliyun.pds.sd_photo_view.backupLive.api.BackupLiveNativeAPI.BackupServiceInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;

/** Audio and video players, the backup service, file preview, all driven from the Dart end. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Host-channel prefix. A method name is appended, and for a video view its ".video_<id>"
     * suffix follows it.
     */
    static final String API = "dev.flutter.pigeon.mediaplayer.MediaPlayerApi.";
    /**
     * Prefix of the channels the app calls back on. Recorded messages are looked up by this
     * prefix, the method name and the suffix.
     */
    static final String FLUTTER = "dev.flutter.pigeon.mediaplayer.MediaPlayerFlutterApi.";
    /**
     * The codec generated with MediaPlayerApi. It lets MediaPlayerParams, MediaInfo, ErrorInfo and
     * the status and event enums survive encoding in both directions.
     */
    static final MessageCodec<Object> CODEC = MediaPlayerApi.Companion.getCodec();
    static final List<Object> VOID = Collections.singletonList(null);

    /** Dart's side of MediaPlayerFlutterApi; suffix "" for audio, ".video_<id>" for a video view. */
    static DartEnd listenPlayer(DartEnd app, String suffix) {
        // All five callbacks get a null answer, so every call the app makes on them is recorded,
        // even in tests that ignore some of them.
        for (String m : new String[] {"onServiceStarted", "onStatusChanged", "onPlayerEvent", "onError", "onPositionChanged"}) {
            app.onDart(FLUTTER + m + suffix, CODEC, null);
        }
        return app;
    }

    /** What the app sent on one MediaPlayerFlutterApi method: the first argument of each call. */
    static List<Object> sent(DartEnd app, String method) {
        // Each recorded message is the argument list of one call. Only element 0 is kept, in
        // arrival order, and the result is a fixed-size list.
        return Arrays.asList(app.received(FLUTTER + method).stream().map(m -> ((List<?>) m).get(0)).toArray());
    }

    /** ExoPlayer's playback thread runs on the simulated clock, so time is let pass while waiting. */
    static void play(DartEnd app, BooleanSupplier until) {
        // Each poll moves the simulated clock 20 ms before testing the condition, so 50 polls let
        // one second of playback happen. The 20000 is the limit handed to waitUntil.
        app.waitUntil(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            return until.getAsBoolean();
        }, 20000);
    }

    /** A short WAV file: 16-bit mono PCM at 8 kHz. */
    static File wav(Context context, int millis) throws IOException {
        File file = new File(context.getCacheDir(), "tone.wav");
        // Bytes of sample data: 8000 samples a second at 2 bytes each, scaled to the length. For
        // example, 1000 ms gives 16000 bytes and 300 ms gives 4800.
        int data = 8000 * 2 * millis / 1000;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // WAV fields are little-endian while DataOutputStream writes big-endian, hence every
            // reverseBytes. The RIFF size counts the 36 header bytes after this field plus the
            // data.
            out.writeInt(Integer.reverseBytes(36 + data));
            out.writeBytes("WAVEfmt ");
            // The fmt chunk: a 16-byte body, format 1 (PCM), 1 channel, 8000 samples/s, 16000
            // bytes/s, 2-byte frames and 16 bits per sample.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeInt(Integer.reverseBytes(16000));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(data));
            // Writes data/2 samples of a sine that advances 0.25 rad per sample, about 318 Hz at
            // this rate. The amplitude of 8000 stays well inside the 16-bit range.
            for (int i = 0; i < data / 2; i++) {
                out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(i / 4.0))));
            }
        }
        return file;
    }

    /**
     * A pigeon success answer is a one-element list, while the error answers checked below have
     * three elements. This fails the test on any error and otherwise returns the value.
     */
    static Object reply(Object pigeonReply) {
        assertEquals("not an error reply: " + pigeonReply, 1, ((List<?>) pigeonReply).size());
        return ((List<?>) pigeonReply).get(0);
    }

    @Test
    public void audioPlaysThroughTheServiceToTheEnd() throws Exception {
        DartEnd app = listenPlayer(DartEnd.start(), "");
        Application context = app.activity.getApplication();
        // The system's part of bindService: the service is created and its binder handed back.
        Intent bind = new Intent(context, AudioPlayerService.class);
        // Robolectric runs no real bind, so the service is created by hand and its binder
        // registered, letting the app's bindService connect to it.
        IBinder binder = Robolectric.buildService(AudioPlayerService.class, bind).create().get().onBind(bind);
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, AudioPlayerService.class), binder);

        assertNull(reply(app.pigeon(API + "startService", null, CODEC)));
        // The start callback arrives asynchronously, once the service connection is made.
        app.waitUntil(() -> !sent(app, "onServiceStarted").isEmpty(), 5000);
        assertEquals(Collections.singletonList(true), sent(app, "onServiceStarted"));

        File tone = wav(context, 1000);
        reply(app.pigeon(API + "load", List.of(new MediaPlayerParams(tone.getPath(), "file", false, true)), CODEC));
        play(app, () -> sent(app, "onPlayerEvent").contains(MediaPlayerEvent.COMPLETION));
        // Drains the callbacks still queued on the main looper, so the status list is complete
        // before it is compared.
        app.idle();
        // At the end the player also stops playing: PAUSED follows COMPLETED.
        assertEquals(Arrays.asList(MediaPlayerStatus.PREPARED, MediaPlayerStatus.PLAYING, MediaPlayerStatus.COMPLETED,
                MediaPlayerStatus.PAUSED), sent(app, "onStatusChanged"));
        assertEquals(Arrays.asList(MediaPlayerEvent.PREPARE_DONE, MediaPlayerEvent.COMPLETION), sent(app, "onPlayerEvent"));
        // Both the duration and the position read back as the full 1000 ms, within 1 ms.
        MediaInfo info = (MediaInfo) reply(app.pigeon(API + "getMediaInfo", null, CODEC));
        assertEquals(1000.0, info.getDuration(), 1.0);
        assertEquals(1000.0, info.getCurrentPos(), 1.0);

        // Paused, a seek prepares the player again at the new position and it stays there.
        reply(app.pigeon(API + "pause", null, CODEC));
        // The 250.9 asked for reads back below as exactly 250.0, so fractional milliseconds are
        // dropped.
        reply(app.pigeon(API + "seekTo", List.of(250.9), CODEC));
        // Four statuses were sent before, so the fifth is the one this seek produces.
        play(app, () -> sent(app, "onStatusChanged").size() == 5);
        assertEquals(MediaPlayerStatus.PREPARED, sent(app, "onStatusChanged").get(4));
        assertEquals(250.0, ((MediaInfo) reply(app.pigeon(API + "getMediaInfo", null, CODEC))).getCurrentPos(), 0.0);
        // A method the service leaves unwritten answers Dart with an error, not silence.
        assertEquals(3, ((List<?>) app.pigeon(API + "getScaleMode", null, CODEC)).size());

        // A missing file: the error first, then the ERROR status.
        reply(app.pigeon(API + "load", List.of(new MediaPlayerParams(tone.getPath() + ".gone", "file", false, true)), CODEC));
        play(app, () -> sent(app, "onStatusChanged").contains(MediaPlayerStatus.ERROR));
        // The audio player reports ExoPlayer's own code for the missing file, where the video view
        // maps it to ERROR_NOT_FOUND.
        ErrorInfo error = (ErrorInfo) sent(app, "onError").get(0);
        assertEquals(PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND, (long) error.getCode());
        assertNull(reply(app.pigeon(API + "stopService", null, CODEC)));
    }

    @Test
    public void audioKeepsTheLoadFlagsAndEndsWithItsService() throws Exception {
        DartEnd app = listenPlayer(DartEnd.start(), "");
        // The service is built and its binder taken directly, so the player is driven without
        // startService. Its callbacks still reach the "" channels.
        ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class).create();
        AudioPlayerService.PlayerBinder binder = (AudioPlayerService.PlayerBinder) service.get().onBind(new Intent());
        String tone = wav(app.activity, 300).getPath();
        // Without autoplay the player waits, prepared; with loop on it plays round and never completes.
        binder.initPlayer(tone, false, false);
        play(app, () -> sent(app, "onStatusChanged").contains(MediaPlayerStatus.PREPARED));
        // A second initPlayer replaces the first load, which gives the second PREPARED.
        binder.initPlayer(tone, true, true);
        // Waits on position reports rather than completion, because with loop on completion never
        // comes.
        play(app, () -> sent(app, "onPositionChanged").size() > 3);
        assertEquals(Arrays.asList(MediaPlayerStatus.PREPARED, MediaPlayerStatus.PREPARED, MediaPlayerStatus.PLAYING), sent(app, "onStatusChanged"));
        // The destroyed service takes its player along: no more positions.
        service.destroy();
        int positions = sent(app, "onPositionChanged").size();
        // A one-element array, because the lambda cannot change a local int. 50 polls make about
        // one simulated second.
        int[] steps = {0};
        play(app, () -> ++steps[0] > 50);
        // An unchanged count after that simulated second shows the destroyed service's player
        // sends nothing more.
        assertEquals(positions, sent(app, "onPositionChanged").size());
    }

    @Test
    public void videoRestartsFromTheStartKeepsThePauseAndSetsItsVolume() throws Exception {
        DartEnd app = DartEnd.start();
        // Creating platform view 8 makes its player answer on channels suffixed ".video_8".
        app.createView("com.flutter_to_native_sd_videoplayer_view", 8, null, StandardMessageCodec.INSTANCE);
        listenPlayer(app, ".video_8");
        reply(app.pigeon(API + "load.video_8", List.of(new MediaPlayerParams(wav(app.activity, 500).getPath(), "file", false, null)), CODEC));
        play(app, () -> sent(app, "onStatusChanged.video_8").contains(MediaPlayerStatus.COMPLETED));
        // restart rewinds to 0 at once, as the next position read shows, and plays again.
        reply(app.pigeon(API + "restart.video_8", null, CODEC));
        assertEquals(0.0, ((MediaInfo) reply(app.pigeon(API + "getMediaInfo.video_8", null, CODEC))).getCurrentPos(), 0.0);
        // Six statuses: PREPARED, PLAYING and COMPLETED from the first run, then the same three
        // after the restart.
        play(app, () -> sent(app, "onStatusChanged.video_8").size() == 6);
        // Paused, a seek makes the player ready again, and it stays paused there.
        reply(app.pigeon(API + "pause.video_8", null, CODEC));
        reply(app.pigeon(API + "seekTo.video_8", List.of(100.0), CODEC));
        int[] steps = {0};
        // Gives the paused player a simulated second in which it must not start again.
        play(app, () -> ++steps[0] > 50);
        // A single PREPARED after the seek, with no PLAYING after it, shows the pause was kept.
        assertEquals(Arrays.asList(MediaPlayerStatus.PREPARED, MediaPlayerStatus.PLAYING, MediaPlayerStatus.COMPLETED, MediaPlayerStatus.PREPARED,
                MediaPlayerStatus.PLAYING, MediaPlayerStatus.COMPLETED, MediaPlayerStatus.PREPARED), sent(app, "onStatusChanged.video_8"));
        assertEquals(100.0, ((MediaInfo) reply(app.pigeon(API + "getMediaInfo.video_8", null, CODEC))).getCurrentPos(), 0.0);

        ExoPlayer player = new ExoPlayer.Builder(app.activity).build();
        // Checked on a bare ExoPlayer: the double 0.5 must arrive as the float 0.5. The test owns
        // this player and releases it afterwards.
        new ExoMediaPlayerApi(player, app.activity).setVolume(0.5);
        assertEquals(0.5f, player.getVolume(), 0f);
        player.release();
    }

    @Test
    public void videoViewPlaysOnItsOwnChannelsAndMapsErrors() throws Exception {
        DartEnd app = DartEnd.start();
        PlatformView view = app.createView("com.flutter_to_native_sd_videoplayer_view", 7, null, StandardMessageCodec.INSTANCE);
        // The view inflates a layout that holds texture_view.
        assertNotNull(view.getView().findViewById(R.id.texture_view));
        listenPlayer(app, ".video_7");
        File tone = wav(app.activity, 500);
        reply(app.pigeon(API + "load.video_7", List.of(new MediaPlayerParams(tone.getPath(), "file", false, null)), CODEC));
        play(app, () -> sent(app, "onStatusChanged.video_7").contains(MediaPlayerStatus.PLAYING));
        assertEquals(MediaPlayerStatus.PREPARED, sent(app, "onStatusChanged.video_7").get(0));
        // Nothing reaches the unsuffixed audio channel, so view 7's callbacks stay on its own
        // channels.
        assertTrue(app.received(FLUTTER + "onStatusChanged").isEmpty());
        // startService on a view's channel answers null, without an error.
        assertNull(reply(app.pigeon(API + "startService.video_7", null, CODEC)));

        reply(app.pigeon(API + "load.video_7", List.of(new MediaPlayerParams(tone.getPath() + ".gone", "file", false, null)), CODEC));
        play(app, () -> sent(app, "onStatusChanged.video_7").contains(MediaPlayerStatus.ERROR));
        // A missing file reaches Dart as ExoVideoViewKt.ERROR_NOT_FOUND rather than as ExoPlayer's
        // code.
        assertEquals(ExoVideoViewKt.ERROR_NOT_FOUND, (long) ((ErrorInfo) sent(app, "onError.video_7").get(0)).getCode());
        // An unknown type has no media source: an error answer.
        assertEquals(3, ((List<?>) app.pigeon(API + "load.video_7", List.of(new MediaPlayerParams(tone.getPath(), "ftp", null, null)), CODEC)).size());

        // "network" is read as HLS: a loopback playlist whose one segment is the tone.
        byte[] segment = Files.readAllBytes(tone.toPath());
        // Port 0 lets the system pick a free loopback port, which is read back below to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Paths ending in .m3u8 get a one-segment playlist. Every other path, such as seg.wav,
            // gets the tone's bytes.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".m3u8")
                    ? "#EXTM3U\n#EXTINF:0.5,\nseg.wav\n#EXT-X-ENDLIST\n".getBytes() : segment;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.m3u8";
            // Statuses from the earlier loads are counted first, so only those after this load are
            // searched for PLAYING.
            int before = sent(app, "onStatusChanged.video_7").size();
            reply(app.pigeon(API + "load.video_7", List.of(new MediaPlayerParams(url, "network", false, null)), CODEC));
            play(app, () -> sent(app, "onStatusChanged.video_7").subList(before, sent(app, "onStatusChanged.video_7").size())
                    .contains(MediaPlayerStatus.PLAYING));
        } finally {
            // Stopped in finally, so a failed wait does not leave the server running.
            server.stop(0);
        }

        // Pairs of a raw code and the expected mapped code. 4001 has no mapping and passes through
        // unchanged.
        int[][] mapping = {
            {-6, ExoVideoViewKt.UNKNOWN_ERROR}, {-3, ExoVideoViewKt.UNKNOWN_ERROR},
            {PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS, ExoVideoViewKt.ERROR_NETWORK_HTTP_403},
            {1003, ExoVideoViewKt.TIMEOUT_CODE}, {PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT, ExoVideoViewKt.TIMEOUT_CODE},
            {2008, ExoVideoViewKt.ERROR_NETWORK_HTTP_RANGE}, {4001, 4001},
        };
        for (int[] m : mapping) {
            assertEquals(m[1], ExoVideoViewKt.formatErrorCode(m[0]));
        }
    }

    @Test
    public void backupNotificationOpensTheTaskList() {
        DartEnd app = DartEnd.start();
        // openPage is registered before the tap, so the route call gets recorded.
        app.onDart("dev.flutter.pigeon.sd_platform.RouteFlutterApi.openPage", StandardMessageCodec.INSTANCE, null);
        Application context = app.activity.getApplication();
        String backup = "dev.flutter.pigeon.sd_photo_view.BackupLiveNativeApi.";
        BackupServiceInfo info = new BackupServiceInfo.Builder().setProgress("3/10").setUrl("/backup/tasks").build();
        assertNull(reply(app.pigeon(backup + "enableServiceInfo", List.of(info), BackupLiveNativeApi.getCodec())));

        // Robolectric only records startService. The recorded intent is then run through a real
        // service instance below.
        Intent start = shadowOf(context).getNextStartedService();
        assertEquals(BackupService.class.getName(), start.getComponent().getClassName());
        // startCommand delivers the intent with flags 0 and start id 1, which builds and posts the
        // notification.
        ServiceController<BackupService> service = Robolectric.buildService(BackupService.class, start).create().startCommand(0, 1);
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(notifications).getNotification(BackupService.NOTIFY_ID);
        // The content text is the resource string followed by the progress "3/10".
        assertEquals(context.getString(com.aliyun.pds.sd_photo_view.R.string.backup_task_content) + "3/10",
                shadowOf(shown).getContentText());
        // The same id went to startForeground, so this is the service's foreground notification.
        assertEquals(BackupService.NOTIFY_ID, shadowOf(service.get()).getLastForegroundNotificationId());
        // A START_STICKY restart brings no intent: the notification stays as it was.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, Service.START_FLAG_RETRY, 2));

        // Unwraps the notification's pending intent into the intent it would launch.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("BACKUP_TASK_LIST", tap.getAction());
        // Delivering the tap as a new intent to the running activity makes the app send the stored
        // URL to Dart's openPage.
        app.controller.newIntent(tap);
        app.idle();
        assertEquals(List.of("/backup/tasks"), app.received("dev.flutter.pigeon.sd_platform.RouteFlutterApi.openPage").get(0));

        assertNull(reply(app.pigeon(backup + "disableService", null, BackupLiveNativeApi.getCodec())));
        // disableService stops the service through the context, and Robolectric records that stop.
        assertEquals(BackupService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Destroying the service cancels its notification.
        assertNull(shadowOf(notifications).getNotification(BackupService.NOTIFY_ID));
    }

    @Test
    public void backupNotificationTapTakesTheLatestUrl() {
        ServiceController<BackupService> service = Robolectric.buildService(BackupService.class).create();
        // Two start commands with the same progress but different URLs. The notification shown
        // afterwards must carry the second URL.
        for (String url : new String[] {"/backup/a", "/backup/b"}) {
            service.get().onStartCommand(new Intent().putExtra(BackupService.EXTRA_TASK_PROGRESS, "1/2")
                    .putExtra(BackupService.EXTRA_TASK_URL, url), 0, 1);
        }
        Notification shown = shadowOf(service.get().getSystemService(NotificationManager.class)).getNotification(BackupService.NOTIFY_ID);
        assertEquals("/backup/b", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("url"));
    }

    @Test
    public void previewFileHandsAContentUriToAViewer() throws Exception {
        DartEnd app = DartEnd.start();
        String channel = "com.mivano.smartdrive/sd_preview";
        File pdf = new File(app.activity.getFilesDir(), "doc.pdf");
        assertTrue(pdf.createNewFile());
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.viewer";
        viewer.activityInfo.name = "com.example.viewer.View";
        // Registers a viewer activity that resolves ACTION_VIEW for application/pdf, so the app
        // finds a handler.
        shadowOf(app.activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
        Map<String, String> args = new HashMap<>(Map.of("path", pdf.getPath(), "mime", "application/pdf"));

        // Without the storage permission the answer waits for the user's grant.
        List<Object> answers = new ArrayList<>();
        app.invokeAsync(channel, "preview.file", args, answers);
        assertTrue(answers.isEmpty());
        // The app asked for READ_EXTERNAL_STORAGE before answering.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is recorded before the callback, so a later permission check also reads as
        // granted.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        app.activity.onRequestPermissionsResult(4132, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        app.idle();
        // Once the permission is granted, the pending answer arrives as true.
        assertEquals(List.of(true), answers);
        Intent view = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file goes out as a file-provider content Uri with read permission granted, not as a
        // raw path.
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.example.sd_preview.fileProvider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        shadowOf(app.activity).clearNextStartedActivities();
        // The same call with a missing file, now with permission held, answers false at once and
        // starts no activity.
        args.put("path", pdf.getPath() + ".gone");
        assertEquals(false, app.invoke(channel, "preview.file", args));
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void previewWithStorageDeniedAnswersFalse() {
        DartEnd app = DartEnd.start();
        List<Object> answers = new ArrayList<>();
        app.invokeAsync("com.mivano.smartdrive/sd_preview", "preview.file", new HashMap<>(Map.of("path", "/a.pdf", "mime", "application/pdf")), answers);
        // A denial completes the waiting call with false.
        app.activity.onRequestPermissionsResult(4132, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        app.idle();
        assertEquals(List.of(false), answers);
    }
}

/*
 * Drives the transfer plugin through its method channel and its pigeon channels, and checks what
 * reaches the storage server's request log, the task callbacks and the disk. Each test gets a
 * fresh StorageServer, a loopback HttpServer named gate, and a DartEnd that takes the taskProgress
 * and taskFinished callbacks. Gate's "/f" path sends the first 300 KB of a 1 MiB body and then
 * holds the rest until release opens, so a download can be caught in mid-transfer. Helpers wrap
 * each pigeon call in a one-element argument list, build task records with fromList, and filter
 * callback messages by task id. runUntil moves the main looper's clock forward, so tests use it
 * wherever progress waits on delayed posts.
 */
package com.aliyun.pds.sd_transfer_sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.aliyun.net.PDSNetDiagnoserManager;
import com.aliyun.net.listener.OnNetworkDiagnoserListener;
import com.aliyun.net.model.DiagnoserResultsInfo;
import com.aliyun.net.model.NetworkDiagnoserStatus;
import com.aliyun.net.model.NetworkDiagnoserType;
import com.aliyun.net.model.PDSNetworkType;
import com.aliyun.net.utils.NetworkUtil;
import com.aliyun.pds.DartEnd;
import com.aliyun.pds.sd_transfer_sdk.TransferAPI.TransferError;
import com.aliyun.pds.storage.StorageServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import io.flutter.plugin.common.MessageCodec;

/** The transfer plugin as Dart drives it, with the storage server stand-in and a gated file server on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TransferPluginTest {
    /**
     * Method channel that app.invoke uses for the plugin's settings calls and service calls.
     */
    private static final String CH = "com.mivano.smartdriver/sd_transfer_sdk";
    /**
     * Prefix for pigeon API channels; the method name is appended in api().
     */
    private static final String API = "dev.flutter.pigeon.sd_transfer_sdk.TransferApi.";
    private static final String CB = "dev.flutter.pigeon.sd_transfer_sdk.TransferCallback.";
    /**
     * Requests and callback messages both go through the TransferApi codec, which encodes the task
     * record types built with fromList.
     */
    private static final MessageCodec<Object> CODEC = TransferAPI.TransferApi.getCodec();
    /**
     * 1 << 20 = 1048576 bytes are served by "/f", so the last byte index, 1048575, ends the resume
     * range checked in the pause test.
     */
    private final byte[] data = new byte[1 << 20];
    /**
     * Range header of each "/f" request, in arrival order; it is synchronized because gate
     * handlers run on pool threads.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds back the rest of every "/f" response that starts at byte 0; the stop test opens it,
     * and tearDown always opens it so no handler stays blocked.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Remote port of each "/" request, so a test can tell whether two requests shared one
     * connection.
     */
    private final List<Integer> webPorts = Collections.synchronizedList(new ArrayList<>());
    private StorageServer server;
    private HttpServer gate;
    private DartEnd app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // A fixed seed keeps the served bytes the same on every run.
        new Random(7).nextBytes(data);
        server = new StorageServer(0, Long.MAX_VALUE);
        // Serves data by range; a range from 0 gets 300 KB, then waits for release.
        gate = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool lets a handler blocked on release sit apart from later requests, such as
        // the resume request of the same download.
        gate.setExecutor(Executors.newCachedThreadPool());
        gate.createContext("/f", x -> {
            String range = x.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Takes the start offset from the header: "bytes=307200-1048575" gives 307200.
            int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            // The declared length is the whole remainder, so the client expects every byte from
            // the offset on, even while only part of it has been sent.
            x.sendResponseHeaders(206, data.length - from);
            try (OutputStream o = x.getResponseBody()) {
                // From 0 the first write is 300 << 10 = 307200 bytes; a resume at 307200 gets
                // 1048576 - 307200 = 741376 bytes in one write.
                int n = from == 0 ? 300 << 10 : data.length - from;
                o.write(data, from, n);
                // The flush pushes the first part to the client, so progress is reported before
                // the handler blocks.
                o.flush();
                if (from == 0) {
                    // Waiting here keeps the download open and unfinished, so a test can pause or
                    // stop it; a write to a connection the client has dropped throws, and the
                    // catch below ends the handler quietly.
                    release.await();
                    o.write(data, n, data.length - n);
                }
            } catch (Exception ignored) {
            }
        });
        gate.createContext("/", x -> {
            // The client's port differs per connection, so equal ports mean the client reused one
            // connection.
            webPorts.add(x.getRemoteAddress().getPort());
            // The length 2 matches the "ok" body written next.
            x.sendResponseHeaders(200, 2);
            x.getResponseBody().write("ok".getBytes());
            x.close();
        });
        gate.start();
        // Holds source files and download targets for this test.
        dir = Files.createTempDirectory("transfer").toFile();
        app = DartEnd.start();
        // Both task callbacks are registered before any task starts, so no message is missed and
        // calls() can read them back.
        app.onDart(CB + "taskProgress", CODEC, null);
        app.onDart(CB + "taskFinished", CODEC, null);
    }

    @After
    public void tearDown() {
        // Release is opened before the gate stops, so blocked handlers can end.
        release.countDown();
        gate.stop(0);
        server.stop();
    }

    private String host() {
        return "http://127.0.0.1:" + server.port();
    }

    private String gateUrl(String path) {
        return "http://127.0.0.1:" + gate.getAddress().getPort() + path;
    }

    /**
     * A pigeon void method replies with [null], while an error reply is a longer list, so this
     * assert makes any reported error fail the test.
     */
    private Object api(String method, Object arg) {
        Object reply = app.pigeon(API + method, new ArrayList<>(Collections.singletonList(arg)), CODEC);
        assertEquals(Collections.singletonList(null), reply);
        return reply;
    }

    private void setup(String token, String apiHost, String db) {
        // Fields in order: token, API host, user agent and database name; the user agent appears
        // in the server log as ua=plugin-test.
        api("setup", TransferAPI.TransferConfig.fromList(new ArrayList<>(Arrays.asList(token, apiHost, "plugin-test", db))));
    }

    private static Map<String, Object> arg(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    private File file(String name, byte[] content) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), content);
        return f;
    }

    private void upload(String taskId, File f, String parentId, String driveId) {
        // The record is built positionally; unset fields stay null, the size is 0 and the three
        // trailing flags are false.
        api("batchStartUploadTask", new ArrayList<>(Collections.singletonList(TransferAPI.UploadTaskInfo.fromList(new ArrayList<>(Arrays.asList(
                taskId, null, f.getName(), f.getPath(), 0L, parentId, driveId, null, null, null, null, null, false, false, false))))));
    }

    private void download(String taskId, String url, String fileId, File to, long size, String driveId) {
        // A null url makes the plugin ask the server for a download address for fileId, as the
        // get_download_url log line in channelSettingsTakeEffectInTransfers shows.
        api("batchStartDownloadTask", new ArrayList<>(Collections.singletonList(TransferAPI.DownloadTaskInfo.fromList(new ArrayList<>(Arrays.asList(
                taskId, url, fileId, to.getName(), to.getPath(), size, driveId, null, null, null, null, null, null))))));
    }

    /** Runs the main looper with its clock moving on (delayed posts included) until the condition holds. */
    private void runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The deadline uses the wall clock, because idleFor moves the looper's clock on its own.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor moves the paused main looper's clock 100 ms ahead and runs what falls due,
            // delayed retries included; the short sleep lets background transfer threads advance
            // between steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private List<List<Object>> calls(String callback, String taskId) {
        // Each callback message is a list whose first element is the task type and whose second is
        // the task id; this task's messages stay in arrival order.
        return app.received(CB + callback).stream().map(m -> (List<Object>) m)
                .filter(m -> taskId.equals(m.get(1))).collect(Collectors.toList());
    }

    /** Waits for the task's taskFinished: [type, taskId, TransferResult, TransferErrorInfo]. */
    private List<Object> finished(String taskId) {
        app.waitUntil(() -> !calls("taskFinished", taskId).isEmpty(), 30000);
        // Only the first finish is returned; the retry test counts the later ones.
        return calls("taskFinished", taskId).get(0);
    }

    private static TransferError error(List<Object> finish) {
        return ((TransferAPI.TransferErrorInfo) finish.get(3)).getError();
    }

    private static TransferAPI.TransferResult result(List<Object> finish) {
        return (TransferAPI.TransferResult) finish.get(2);
    }

    @Test
    public void channelSettingsTakeEffectInTransfers() throws Exception {
        // TransferConfig is one shared instance, so settings made here carry into later tests
        // unless reset, as upload.isFast is at the end.
        TransferConfig config = TransferConfig.getInstance();
        app.invoke(CH, "plugin.userId", arg("userId", "user-7"));
        app.invoke(CH, "upload.authToken", arg("authToken", "channel-token"));
        app.invoke(CH, "plugin.userAgent", arg("userAgent", "channel-ua"));
        app.invoke(CH, "upload.host", arg("host", host()));
        app.invoke(CH, "upload.driveId", arg("driveId", "channel-drive"));
        app.invoke(CH, "download.expires", arg("seconds", 600));
        app.invoke(CH, "upload.maxConcurrentCount", arg("count", 2));
        app.invoke(CH, "download.maxConcurrentCount", arg("count", 4));
        app.invoke(CH, "upload.isFast", arg("isFast", false));
        // An empty user id leaves user-7 in place, as the next assert shows.
        app.invoke(CH, "plugin.userId", arg("userId", ""));
        assertEquals("user-7", config.getUserId());
        assertEquals(2, config.getUploadConcurrentCount());
        assertEquals(4, config.getDownloadConcurrentCount());
        // download.directory answers with the external storage root path.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), app.invoke(CH, "download.directory", null));

        // setup gives no token, host or user agent: the channel's are used.
        api("setup", TransferAPI.TransferConfig.fromList(new ArrayList<>(Arrays.asList(null, null, null, "settings.db"))));
        upload("s1", file("s.bin", "settings".getBytes()), "root", null);
        List<Object> up = finished("s1");
        assertEquals(TransferError.NONE, error(up));
        // With a null url and size 0, the file is fetched by the id the upload returned.
        download("s2", null, result(up).getFileId(), new File(dir, "s.copy"), 0, null);
        assertEquals(TransferError.NONE, error(finished("s2")));
        // Restores fast upload on the shared config for the tests that follow.
        app.invoke(CH, "upload.isFast", arg("isFast", true));

        // A log line holds the path, then ua= and auth=, then the body, so one string carries both
        // header values and JSON fields.
        String create = server.log.stream().filter(l -> l.contains("/v2/file/create")).findFirst().get();
        assertTrue(create, create.contains("ua=channel-ua auth=Bearer channel-token"));
        // With isFast false, the create request has the channel's drive id and no content_hash.
        assertTrue(create, create.contains("\"drive_id\":\"channel-drive\"") && !create.contains("content_hash"));
        // The 600 seconds set through download.expires reach the server as expire_sec.
        assertTrue(server.log.stream().anyMatch(l -> l.contains("/v2/file/get_download_url") && l.contains("\"expire_sec\":600")));
    }

    @Test
    public void startServicePostsTheTaskCountAndStopServiceEndsIt() {
        Application context = app.activity.getApplication();
        app.invoke(CH, "plugin.startService", arg("taskNums", 3));
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(SDTransferService.class.getName(), started.getComponent().getClassName());
        // Robolectric records a started service without running it, so the recorded intent is used
        // to create the service and deliver its start command.
        ServiceController<SDTransferService> service = Robolectric.buildService(SDTransferService.class, started).create().startCommand(0, 1);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The notification text is the transfer_task_content string formatted with the task count
        // 3.
        assertEquals(context.getString(com.aliyun.smartdrive.sd_transfer_sdk.R.string.transfer_task_content, 3),
                shadowOf(manager.getActiveNotifications()[0].getNotification()).getContentText().toString());
        assertEquals(SDTransferService.NOTIFY_ID, shadowOf(service.get()).getLastForegroundNotificationId());

        // A second start while the service is running sends no new start intent.
        app.invoke(CH, "plugin.startService", arg("taskNums", 3));
        assertNull(shadowOf(context).getNextStartedService());

        app.invoke(CH, "plugin.stopService", null);
        assertEquals(SDTransferService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
        // destroy runs the service's teardown; after it no notification is left active.
        service.destroy();
        assertEquals(0, manager.getActiveNotifications().length);
    }

    @Test
    public void batchUploadAndDownloadReportProgressAndFinish() throws Exception {
        setup("token-1", host(), "batch.db");
        // Replaces token-1, so the create request below carries Bearer token-2.
        api("setAccessToken", "token-2");
        byte[] content = Arrays.copyOf(data, 300_000);
        File source = file("a.bin", content);
        upload("u1", source, "root", "d1");
        List<Object> up = finished("u1");
        assertEquals(Arrays.asList(TransferAPI.TaskType.UPLOAD, "u1"), up.subList(0, 2));
        assertEquals(TransferError.NONE, error(up));
        assertEquals(source.getPath(), result(up).getFilePath());
        assertFalse(result(up).getExist());
        // In the last progress message, elements 2 and 3 both equal the 300000-byte file size.
        List<Object> progress = calls("taskProgress", "u1").get(calls("taskProgress", "u1").size() - 1);
        assertEquals(Arrays.asList(300_000L, 300_000L), Arrays.asList(((Number) progress.get(2)).longValue(), ((Number) progress.get(3)).longValue()));
        assertTrue(server.log.stream().anyMatch(l -> l.contains("/v2/file/create ua=plugin-test auth=Bearer token-2")));

        // The down folder does not exist yet; the download still has to leave the file there.
        File copy = new File(dir, "down/a.bin");
        download("d1", null, result(up).getFileId(), copy, content.length, "d1");
        List<Object> down = finished("d1");
        assertEquals(Arrays.asList(TransferAPI.TaskType.DOWNLOAD, "d1"), down.subList(0, 2));
        assertEquals(TransferError.NONE, error(down));
        assertEquals(result(up).getFileId(), result(down).getFileId());
        assertEquals(copy.getPath(), result(down).getFilePath());
        assertFalse(calls("taskProgress", "d1").isEmpty());
        assertArrayEquals(content, Files.readAllBytes(copy.toPath()));

        // Fast upload: the same content is already there, until the app turns it off.
        upload("u2", file("b.bin", content), "root", "d1");
        // b.bin has the same bytes as a.bin, so the server already holds the content and the
        // result is marked as existing.
        assertTrue(result(finished("u2")).getExist());
        api("setEnableFastUpload", false);
        // With fast upload off, the same content is uploaded as new.
        upload("u3", file("c.bin", content), "root", "d1");
        assertFalse(result(finished("u3")).getExist());
        // Restores the shared setting.
        api("setEnableFastUpload", true);

        api("saveAssetToAlbum", copy.getPath());
        // Saving to the album hands the path to the media scanner, and the shadow records the
        // paths it was given.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getPath()));
    }

    @Test
    public void pauseThenStartResumesAndStopCancels() throws Exception {
        setup("token-1", host(), "pause.db");
        File to = new File(dir, "p.bin");
        // The request starts at byte 0, so the gate sends 307200 bytes and then blocks, which
        // leaves the task in mid-transfer.
        download("p", gateUrl("/f"), "f1", to, data.length, "d1");
        // Progress means bytes have arrived before the pause.
        app.waitUntil(() -> !calls("taskProgress", "p").isEmpty(), 30000);
        api("batchPauseDownloadTask", new ArrayList<>(Collections.singletonList("p")));
        // Starting the same id again, with no url or file id, resumes the paused task; the first
        // request stays blocked until tearDown.
        download("p", null, null, to, 0, "d1");
        assertEquals(TransferError.NONE, error(finished("p")));
        // One finish only: the pause reported none.
        assertEquals(1, calls("taskFinished", "p").size());
        assertArrayEquals(data, Files.readAllBytes(to.toPath()));
        // One request from 0 and one resume; the resume must begin past byte 0 and end at 1048575.
        assertEquals(2, ranges.size());
        assertTrue(ranges.get(1), ranges.get(1).matches("bytes=[1-9]\\d*-" + (data.length - 1)));

        File stopped = new File(dir, "s.bin");
        download("s", gateUrl("/f"), "f1", stopped, data.length, "d1");
        app.waitUntil(() -> !calls("taskProgress", "s").isEmpty(), 30000);
        api("batchStopDownloadTask", new ArrayList<>(Collections.singletonList("s")));
        // Lets the blocked handlers send the rest; the stopped task must not finish from it.
        release.countDown();
        // The sleep and idle give any late callback time to arrive before the checks.
        Thread.sleep(300);
        app.idle();
        assertTrue(calls("taskFinished", "s").isEmpty());
        // Neither the target nor its .download partial file may be left.
        assertFalse(stopped.exists() || new File(dir, "s.bin.download").exists());
    }

    @Test
    public void failuresReachDartAsTheirTransferError() throws Exception {
        setup("token-1", host(), "errors.db");
        // e1 names an unknown parent folder and e2 a local file that does not exist; both are
        // queued before either is awaited.
        upload("e1", file("e.bin", "x".getBytes()), "no-such-folder", "d1");
        upload("e2", new File(dir, "missing.bin"), "root", "d1");
        assertEquals(TransferError.REMOTE_FILE_NOT_EXIST, error(finished("e1")));
        assertEquals(TransferError.FILE_NOT_EXIST, error(finished("e2")));
    }

    @Test
    public void aNetworkFailureIsRetriedThreeTimes() throws Exception {
        int closed;
        // Binding port 0 and then closing the socket leaves a port with no listener, so every
        // request to it is refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        setup("token-1", "http://127.0.0.1:" + closed, "retry.db");
        upload("n1", file("n.bin", "x".getBytes()), "root", "d1");
        // The first finish already carries NETWORK.
        assertEquals(TransferError.NETWORK, error(finished("n1")));
        // One failed attempt plus three retries gives four finishes; runUntil moves the clock so
        // that delayed retries come due.
        runUntil(() -> calls("taskFinished", "n1").size() == 4, 30000);
        // Three more seconds with no fifth finish show that the retries stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(4, calls("taskFinished", "n1").size());
    }

    @Test
    public void inspectRunsEachCheckOnLoopbackAndStopEndsARun() throws Exception {
        setup("token-1", host(), "inspect.db");
        InspectAPI.CustomParameters parameters = new InspectAPI.CustomParameters.Builder().setAccessToken("token-1")
                .setPingAddress("127.0.0.1").setDnsAddress(gateUrl("/")).setMyDomainAddress(gateUrl("/domain")).build();
        String inspect = "dev.flutter.pigeon.InspectApi.";
        MessageCodec<Object> codec = InspectAPI.InspectApi.getCodec();
        // Both inspect callbacks reply with an empty map; the lists from received fill as messages
        // come in, so they are read after later calls.
        app.onDart("dev.flutter.pigeon.InspectCallback.progressCallback", InspectAPI.InspectCallback.getCodec(), m -> new HashMap<>());
        app.onDart("dev.flutter.pigeon.InspectCallback.completeCallback", InspectAPI.InspectCallback.getCodec(), m -> new HashMap<>());
        List<Object> progress = app.received("dev.flutter.pigeon.InspectCallback.progressCallback");
        List<Object> complete = app.received("dev.flutter.pigeon.InspectCallback.completeCallback");

        shadowOf(app.activity.getSystemService(TelephonyManager.class)).setSimOperatorName("Loopback");
        // No drive id: the run goes on with the SDK's.
        app.pigeon(inspect + "start", new ArrayList<>(Collections.singletonList(parameters)), codec);
        // Stops the run right after it starts.
        app.pigeon(inspect + "stop", null, codec);
        long end = System.currentTimeMillis() + 2500;
        // After 2.5 s of looper time, no complete has arrived and exactly two progress messages
        // got through before the stop.
        runUntil(() -> System.currentTimeMillis() > end, 5000);
        assertTrue(complete.isEmpty());
        assertEquals(2, progress.size());

        // Cleared so that only the restart's progress is counted.
        progress.clear();
        app.pigeon(inspect + "restart", null, codec);
        runUntil(() -> !complete.isEmpty(), 60000);
        // Element 0 of each progress message is its check type; sorting makes arrival order
        // irrelevant.
        List<Long> types = progress.stream().map(m -> ((Number) ((List<?>) m).get(0)).longValue()).sorted().collect(Collectors.toList());
        // The download check's progress is dropped: the complete result goes first.
        assertEquals(Arrays.asList(0L, 1L, 2L, 3L, 4L, 5L), types);
        assertTrue(progress.stream().allMatch(m -> ((Number) ((List<?>) m).get(1)).intValue() == InspectAPI.InspectTaskStatus.INSPECT_TASK_STATUS_END.ordinal()));
        InspectAPI.InspectResult result = (InspectAPI.InspectResult) ((List<?>) complete.get(0)).get(0);
        assertTrue(result.getSuccess());
        // Seven results come back, though progress covers only the types 0 to 5.
        assertEquals(7, result.getResults().size());
        assertTrue(result.getContent(), result.getResults().stream().allMatch(InspectAPI.InspectResult::getSuccess));
        // Waits up to 5 s for the run's delete request to reach the server log.
        app.waitUntil(() -> server.log.stream().anyMatch(l -> l.contains("/v2/file/delete")), 5000);
    }

    @Test
    public void networkChecksCloseWhatTheyOpenAndReadCellularWithoutWifi() throws Exception {
        NetworkUtil util = new NetworkUtil(app.activity);
        // The first check's connection, closed, is free for the second.
        assertTrue(util.isOpenWeb(gateUrl("/")));
        // Gives the first connection time to become free before the second check.
        Thread.sleep(200);
        assertTrue(util.isOpenWeb(gateUrl("/")));
        // One distinct port means both checks went over the same connection.
        assertEquals(1, new HashSet<>(webPorts).size());
        // A phone without Wi-Fi has no Wi-Fi network info.
        shadowOf(app.activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(app.activity.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // LTE with no Wi-Fi info gives the 4G type.
        assertEquals(PDSNetworkType.PDSNetworkType4G, util.getNetworkType());
    }

    @Test
    public void diagnosisDownloadStepLeavesTheMainThreadFree() throws Exception {
        setup("token-1", host(), "diagnosis.db");
        // at[0] is when the upload speed step ended, at[1] when the main looper ran the post, and
        // at[2] is set when the run completes.
        long[] at = new long[3];
        new PDSNetDiagnoserManager(app.activity).startCollectInfo(null, new OnNetworkDiagnoserListener() {
            public void onStart(NetworkDiagnoserType type) {}
            public void onProgress(NetworkDiagnoserType type, NetworkDiagnoserStatus status) {}
            public void onEnd(NetworkDiagnoserType type, Map<Object, ?> result) {
                if (type == NetworkDiagnoserType.DiagnoserUploadSpeed) {
                    at[0] = System.nanoTime();
                    // If the download step that follows held the main thread, this post would have
                    // to wait for it.
                    new Handler(Looper.getMainLooper()).post(() -> at[1] = System.nanoTime());
                }
            }
            public void onComplete(DiagnoserResultsInfo info) { at[2] = 1; }
        }, "127.0.0.1", gateUrl("/"), gateUrl("/"));
        runUntil(() -> at[2] != 0, 60000);
        // runUntil lets the looper run about every 110 ms, so a free main thread runs the post
        // well within the 300 ms bound.
        assertTrue(at[1] - at[0] < 300_000_000L);
    }
}

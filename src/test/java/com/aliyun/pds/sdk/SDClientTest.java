/*
 * Exercises SDClient directly against a StorageServer on loopback: upload and download, pause and
 * resume, checksum checks, and the error code for each failure. Each task gets a Run that serves
 * as both its complete and its progress listener; tests wait on its latches and then read the
 * meta, error and last progress it stored. SDClient.instance is one shared client that setUp inits
 * with a fresh server, and a test may init it again to point it at another host. Download rows are
 * read back through a DatabaseHelper opened on the same database name the config uses.
 */
package com.aliyun.pds.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.aliyun.pds.sdk.database.DatabaseHelper;
import com.aliyun.pds.sdk.download.DownloadBlockInfo;
import com.aliyun.pds.sdk.download.DownloadRequestInfo;
import com.aliyun.pds.sdk.exception.SDServerException;
import com.aliyun.pds.sdk.upload.UploadRequestInfo;
import com.aliyun.pds.storage.StorageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The transfer SDK against the stand-in storage server on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class SDClientTest {
    private StorageServer server;
    private File dir;
    /**
     * Counter that gives each task in a test its own id.
     */
    private int ids;

    /** Listener pair of one task; pauseAtFirstProgress stops the task at its first progress. */
    static class Run implements OnCompleteListener, OnProgressListener {
        /**
         * done opens on completion; paused opens once the first progress has stopped the task.
         */
        final CountDownLatch done = new CountDownLatch(1), paused = new CountDownLatch(1);
        final AtomicReference<SDTask> task = new AtomicReference<>();
        /**
         * Written on SDK threads and read by the test thread, so these fields are volatile.
         */
        volatile SDFileMeta meta;
        volatile SDErrorInfo error;
        volatile long progress;
        boolean pauseAtFirstProgress;

        @Override
        public void onComplete(String taskId, SDFileMeta fileMeta, SDErrorInfo errorInfo) {
            meta = fileMeta;
            error = errorInfo;
            done.countDown();
        }

        @Override
        public void onProgressChange(long currentProgress) {
            progress = currentProgress;
            if (pauseAtFirstProgress && paused.getCount() > 0) {
                while (task.get() == null) Thread.onSpinWait();
                // stop(false) pauses, keeping the saved ranges so that start() can resume; the
                // stop test uses stop(true) to drop them.
                task.get().stop(false);
                paused.countDown();
            }
        }

        Run await() throws InterruptedException {
            assertTrue(done.await(30, TimeUnit.SECONDS));
            return this;
        }

        SDTransferError code() {
            return error.getCode();
        }
    }

    @Before
    public void setUp() throws Exception {
        // 2_000_000 is the limit that the quota test exceeds with a 2_000_001-byte file.
        server = new StorageServer(0, 2_000_000);
        dir = Files.createTempDirectory("sdk").toFile();
        init("http://127.0.0.1:" + server.port());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void init(String host) {
        SDConfig config = new SDConfig.Builder(new SDToken("token-1", 7200), host, 600)
                .canFastUpload(true).maxRetryCount(1).userAgent("sdk-test").databaseName("sdk-test.db").isDebug(false).build();
        // Calling init again replaces the shared client's config, which the network test uses to
        // point at a closed port.
        SDClient.instance.init(RuntimeEnvironment.getApplication(), config);
    }

    private File file(String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f;
    }

    private static byte[] random(int size) {
        byte[] b = new byte[size];
        // Seeding by size gives the same bytes for the same size on every run.
        new Random(size).nextBytes(b);
        return b;
    }

    private Run upload(File f) {
        Run r = new Run();
        r.task.set(SDClient.instance.createUploadTask("up" + ids++, new UploadRequestInfo.Builder().fileName(f.getName())
                .filePath(f.getPath()).fileSize(f.length()).parentId("root").driveId("d1").build(), r, r));
        return r;
    }

    private Run download(String fileId, long size, File to, String hash, boolean pause) {
        Run r = new Run();
        r.pauseAtFirstProgress = pause;
        r.task.set(SDClient.instance.createDownloadTask("down" + ids++, new DownloadRequestInfo.Builder().fileId(fileId)
                .fileName(to.getName()).filePath(to.getPath()).fileSize(size).driveId("d1")
                .contentHashName(hash == null ? null : "crc64").contentHash(hash).build(), r, r));
        return r;
    }

    private List<DownloadBlockInfo> rows(Run r) {
        // Download block rows that the SDK saved for this task, read from its own database file.
        return new DatabaseHelper(RuntimeEnvironment.getApplication(), "sdk-test.db").getDownloadBlockInfoDao().getAll(r.task.get().getTaskId());
    }

    @Test
    public void uploadThenDownloadGiveSameBytesAndKnownContentExists() throws Exception {
        byte[] data = random(300_000);
        Run up = upload(file("a.bin", data)).await();
        assertEquals(SDTransferError.None, up.code());
        assertFalse(up.meta.getExist());
        // The last progress equals the 300000-byte size.
        assertEquals(300_000, up.progress);
        assertTrue(server.log.stream().anyMatch(l -> l.contains("/v2/file/create ua=sdk-test auth=Bearer token-1")));

        File to = new File(dir, "out/a.bin");
        Run down = download(up.meta.getFileId(), data.length, to, null, false).await();
        assertEquals(SDTransferError.None, down.code());
        assertEquals(to.getPath(), down.meta.getFilePath());
        assertArrayEquals(data, Files.readAllBytes(to.toPath()));
        // The partial .download file is removed once the download succeeds.
        assertFalse(new File(to.getPath() + ".download").exists());

        Run again = upload(file("copy.bin", data)).await();
        assertEquals(SDTransferError.None, again.code());
        // The same content already exists on the server, yet the copy still gets its own file id.
        assertTrue(again.meta.getExist());
        assertNotEquals(up.meta.getFileId(), again.meta.getFileId());
    }

    @Test
    public void pausedDownloadResumesFromItsRangesAndStopForgetsThem() throws Exception {
        byte[] data = random(1_000_000);
        String id = upload(file("big.bin", data)).await().meta.getFileId();
        File to = new File(dir, "big.bin.copy");
        Run r = download(id, data.length, to, null, true);
        assertTrue(r.paused.await(30, TimeUnit.SECONDS));
        // Gives the stopped task time to save its offset before it is read.
        Thread.sleep(300);
        long recorded = rows(r).get(0).getOffset();
        assertTrue(recorded > 0 && recorded < data.length);
        // done is still 1: a paused task does not complete.
        assertEquals(1, r.done.getCount());

        r.task.get().start();
        assertEquals(SDTransferError.None, r.await().code());
        assertArrayEquals(data, Files.readAllBytes(to.toPath()));
        // The resume request starts at the recorded offset.
        assertTrue(server.log.stream().anyMatch(l -> l.contains("range=bytes=" + recorded + "-")));
        // The rows are removed after a successful finish.
        assertTrue(rows(r).isEmpty());

        Run s = download(id, data.length, new File(dir, "big2.bin"), null, true);
        assertTrue(s.paused.await(30, TimeUnit.SECONDS));
        Thread.sleep(300);
        // stop(true) on the paused task removes both its rows and its partial file.
        s.task.get().stop(true);
        assertTrue(rows(s).isEmpty());
        assertFalse(new File(dir, "big2.bin.download").exists());
    }

    @Test
    public void crc64DecidesTheDownload() throws Exception {
        String id = upload(file("digits.txt", "123456789".getBytes())).await().meta.getFileId();
        File good = new File(dir, "good.txt"), bad = new File(dir, "bad.txt");
        assertEquals(SDTransferError.None, download(id, 9, good, "11051210869376104954", false).await().code());
        assertEquals("123456789", new String(Files.readAllBytes(good.toPath())));
        // This hash differs from the accepted one only in its last digit; the mismatch gives
        // Unknown and leaves neither the file nor its partial.
        Run r = download(id, 9, bad, "11051210869376104955", false).await();
        assertEquals(SDTransferError.Unknown, r.code());
        assertFalse(bad.exists());
        assertFalse(new File(dir, "bad.txt.download").exists());
    }

    @Test
    public void failuresReportTheirTransferError() throws Exception {
        assertEquals(SDTransferError.FileNotExist, upload(new File(dir, "missing.bin")).await().code());

        File big = new File(dir, "big.bin");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // A sparse file of 2_000_001 bytes is one byte over the server's limit.
            f.setLength(2_000_001);
        }
        Run full = upload(big).await();
        assertEquals(SDTransferError.Server, full.code());
        assertEquals("QuotaExhausted.Drive", ((SDServerException) full.error.getException()).getErrorCode());
        Run gone = download("no-such-file", 10, new File(dir, "x"), null, false).await();
        assertEquals("NotFound.File", ((SDServerException) gone.error.getException()).getErrorCode());

        File blocker = file("blocker", new byte[1]);
        // blocker is a plain file, so no path can be made under it, which gives PathRuleError.
        assertEquals(SDTransferError.PathRuleError, download("f", 1, new File(blocker, "x"), null, false).await().code());

        int port;
        // Binding and then closing leaves a port with nothing listening.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        init("http://127.0.0.1:" + port);
        assertEquals(SDTransferError.Network, upload(file("n.bin", new byte[10])).await().code());
    }
}

/*
 * Checks the image side of the app as Dart sees it: cache size and clearing on
 * CacheMessageChannel, the power_image loaders for network, file, photo and native asset sources,
 * and the takePhoto camera round trip. Each test gets a fresh DartEnd from start, after Glide's
 * singleton is torn down. load sends one request to PowerImageLoader and waits until its callback
 * fills a one-element array. assertBitmap then checks success and the decoded size against the
 * size that was requested.
 */
package com.aliyun.pds.sd_image_adaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.aliyun.pds.DartEnd;
import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;
import com.taobao.power_image.loader.PowerImageLoader;
import com.taobao.power_image.loader.PowerImageResult;
import com.taobao.power_image.request.PowerImageRequestConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;


/** CacheMessageChannel, the power_image loaders and takePhoto, with MainActivity started as the app starts. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    private DartEnd app;

    @Before
    public void start() {
        Glide.tearDown(); // Glide is a static singleton: drop one made for an earlier test's application
        app = DartEnd.start();
    }

    /**
     * A blank image of the given size, encoded in memory by ImageIO in the given format (png or
     * jpg here).
     */
    private static byte[] image(int width, int height, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    /**
     * A mutable map, so tests can add headers, cacheId or level next to the src key.
     */
    private static Map<String, Object> src(String src) {
        Map<String, Object> map = new HashMap<>();
        map.put("src", src);
        return map;
    }

    private PowerImageResult load(String imageType, Map<String, Object> src, int width, int height) {
        // A one-element array, so the callback lambda can store the result. The wait ends as soon
        // as it is set.
        PowerImageResult[] result = {null};
        PowerImageLoader.getInstance().handleRequest(new PowerImageRequestConfig(imageType, src, width, height), r -> result[0] = r);
        app.waitUntil(() -> result[0] != null, 10000);
        return result[0];
    }

    private void assertBitmap(PowerImageResult result, int width, int height) {
        // The loader's error message becomes the failure text, so a failed load says why.
        assertTrue(result.errMsg, result.success);
        assertEquals(width, result.bitmap.getWidth());
        assertEquals(height, result.bitmap.getHeight());
    }

    @Test
    public void cacheSizeCountsGlideDiskCacheAndClearEmptiesIt() throws Exception {
        File dir = new File(app.activity.getCacheDir(), "image_manager_disk_cache");
        // Glide's disk cache directory, with a nested file to show that subdirectories are
        // counted.
        assertTrue(new File(dir, "sub").mkdirs());
        Files.write(new File(dir, "a").toPath(), new byte[100]);
        Files.write(new File(dir, "sub/b").toPath(), new byte[50]);
        // 100 + 50 bytes: the size is summed over every file, nested ones included, and answered
        // as a string.
        assertEquals("150", app.invoke("CacheMessageChannel", "calculateOtherCacheSize", null));

        // The clear call answers "0" straight away while the files are removed later, hence the
        // wait.
        assertEquals("0", app.invoke("CacheMessageChannel", "clearSDImageCache", null));
        app.waitUntil(() -> !new File(dir, "a").exists() && !new File(dir, "sub/b").exists(), 10000);
        assertEquals("0", app.invoke("CacheMessageChannel", "calculateOtherCacheSize", null));
    }

    @Test
    public void networkLoaderSendsHeadersAndKeysTheCacheByCacheId() throws Exception {
        byte[] png = image(160, 80, "png");
        List<String> tokens = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/img", exchange -> {
            // Records the X-Token header of each request that reaches the server.
            tokens.add(exchange.getRequestHeaders().getFirst("X-Token"));
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/img?expires=";
            // The expires parameter changes the URL the way a freshly signed link would.
            Map<String, Object> src = src(base + 1);
            src.put("headers", Collections.singletonMap("X-Token", "t1"));
            src.put("cacheId", "file-1");
            // The 160x80 image is decoded down to the requested 40x20.
            assertBitmap(load("network", src, 40, 20), 40, 20);
            assertEquals(Collections.singletonList("t1"), tokens);

            // Another signed URL of the same file: answered from the cache under its cacheId.
            src.put("src", base + 2);
            assertBitmap(load("network", src, 40, 20), 40, 20);
            // Still one request: the new URL was served from the cache through its cacheId.
            assertEquals(1, tokens.size());

            // No context serves /missing, so the server answers 404 and the load fails.
            assertFalse(load("network", src("http://127.0.0.1:" + server.getAddress().getPort() + "/missing"), 40, 20).success);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void fileAssetAndPhotoLoadersAnswerBitmapsOrFailure() throws Exception {
        File file = new File(app.activity.getFilesDir(), "p.png");
        Files.write(file.toPath(), image(160, 80, "png"));
        // A plain path is scaled from 160x80 to 40x20. A file Uri through photoAsset gives the
        // 80x40 asked for.
        assertBitmap(load("file", src(file.getPath()), 40, 20), 40, 20);
        assertBitmap(load("photoAsset", src(Uri.fromFile(file).toString()), 80, 40), 80, 40);

        // No size in the request: the level sizes it (small = 60 px sides).
        File square = new File(app.activity.getFilesDir(), "s.png");
        Files.write(square.toPath(), image(120, 120, "png"));
        Map<String, Object> small = src(square.getPath());
        small.put("level", 0);
        assertBitmap(load("file", small, 0, 0), 60, 60);

        // A path to a file that does not exist reports failure rather than throwing.
        assertFalse(load("file", src(new File(app.activity.getFilesDir(), "none.png").getPath()), 40, 20).success);

        // The app's launcher icon (48 px) by name.
        assertBitmap(load("nativeAsset", src("ic_launcher"), 24, 24), 24, 24);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void takePhotoAnswersThePhotoAndASmallThumbnail() throws Exception {
        List<Object> answers = new CopyOnWriteArrayList<>();
        app.invokeAsync("com.aliyun.pds/sd_photo_album_picker", "takePhoto", null, answers);
        // The camera request, started for a result, carries the output Uri where the photo must be
        // written.
        ShadowActivity.IntentForResult camera = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app.activity.getPackageName() + ".provider", output.getAuthority());
        // The camera writes the photo where the provider's paths file maps the Uri.
        assertEquals("pictures", output.getPathSegments().get(0));
        File shot = new File(app.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertTrue(shot.exists());
        Files.write(shot.toPath(), image(1024, 768, "jpg"));

        // RESULT_OK makes the app read the photo and build a thumbnail, then answer
        // asynchronously.
        shadowOf(app.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        app.waitUntil(() -> !answers.isEmpty(), 10000);
        Map<String, String> photo = ((List<Map<String, String>>) answers.get(0)).get(0);
        assertEquals(shot.getAbsolutePath(), photo.get("relativePath"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the bounds are decoded, which is enough to check that the thumbnail fits within 256
        // px on each side.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.get("relativeThumbnailPath"), bounds);
        assertTrue(bounds.outWidth > 0 && bounds.outWidth <= 256 && bounds.outHeight > 0 && bounds.outHeight <= 256);
    }

    @Test
    public void takePhotoCancelledAnswersAnEmptyList() {
        List<Object> answers = new CopyOnWriteArrayList<>();
        app.invokeAsync("com.aliyun.pds/sd_photo_album_picker", "takePhoto", null, answers);
        ShadowActivity.IntentForResult camera = shadowOf(app.activity).getNextStartedActivityForResult();
        shadowOf(app.activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        app.idle();
        // A cancelled camera gives exactly one answer, and that answer is an empty list.
        assertEquals(List.of(List.of()), answers);
    }
}

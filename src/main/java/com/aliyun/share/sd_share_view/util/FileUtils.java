package com.aliyun.share.sd_share_view.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Log;

import com.aliyun.pds.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.EventChannel;

/**
 * Files shared to the app: the content of each content:// or file:// Uri is copied into the app's
 * own storage under its display name ("a (1).jpg", "a (2).jpg"... when "a.jpg" is taken), and the
 * local paths reach Dart as a "share_files" event on the app lifecycle channel. A share that
 * arrives before Dart listens is sent once it listens.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    private static final List<Map<String, Object>> pendingEvents = new ArrayList<>();

    public void shareFiles(Activity activity, Uri uri) {
        shareFiles(activity, uri == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(uri)));
    }

    public void shareFiles(Activity activity, ArrayList<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            return;
        }
        ContentResolver resolver = activity.getContentResolver();
        File dir = new File(activity.getFilesDir(), "share");
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ArrayList<String> paths = new ArrayList<>();
            dir.mkdirs();
            for (Uri uri : uris) {
                String name = displayName(resolver, uri);
                int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
                File target = new File(dir, name);
                for (int i = 1; target.exists(); i++) {
                    target = new File(dir, name.substring(0, dot) + " (" + i + ")" + name.substring(dot));
                }
                try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    paths.add(target.getAbsolutePath());
                } catch (Exception e) {
                    Log.e(TAG, "copy of " + uri + " failed", e);
                }
            }
            Map<String, Object> event = new HashMap<>();
            event.put("event", "share_files");
            event.put("paths", paths);
            mainHandler.post(() -> {
                pendingEvents.add(event);
                sendPending(MyApplication.appLifecycleEventSink);
            });
        }).start();
    }

    /** Sends the shares that wait for Dart, when it listens. */
    public static void sendPending(EventChannel.EventSink events) {
        if (events == null) {
            return;
        }
        for (Map<String, Object> event : pendingEvents) {
            events.success(event);
        }
        pendingEvents.clear();
    }

    private static String displayName(ContentResolver resolver, Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (Exception e) {
                Log.w(TAG, "no display name for " + uri, e);
            }
        }
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment();
        }
        return name == null || name.isEmpty() ? "shared_file" : new File(name).getName();
    }
}

// Stand-in for com.alibaba.sdk.android.feedback.impl.FeedbackAPI (the feedback SDK,
// not served here): the static members FeedbackUtils calls. It keeps the keys, nick, extra info and
// back icon it is given. Its "service" is a local text file (UTF-8) whose non-blank lines are the
// replies waiting for the user: the path in the system property "feedback.replies", else
// "feedback-replies.txt" in java.io.tmpdir. A run may edit that file. getFeedbackUnreadCount
// answers how many replies it holds (0 when it is missing or unreadable); opening the page logs it
// and marks the replies read by emptying the file. Opening and counting need init first.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FeedbackAPI {
    private static final String TAG = "FeedbackAPI";
    private static Application application;
    private static String appKey;
    private static int backIcon;
    private static String userNick;
    private static JSONObject appExtInfo;

    public static void init(Application app, String key, String secret) {
        application = app;
        appKey = key;
    }

    public static void setBackIcon(int resId) {
        backIcon = resId;
    }

    public static void setUserNick(String nick) {
        userNick = nick;
    }

    public static void setAppExtInfo(JSONObject extInfo) {
        appExtInfo = extInfo;
    }

    public static void openFeedbackActivity() {
        if (application == null) {
            Log.e(TAG, "openFeedbackActivity before init");
            return;
        }
        Log.i(TAG, "feedback page for app " + appKey + ", nick " + userNick + ", ext " + appExtInfo + ", back icon " + backIcon);
        File file = replies();
        try {
            if (file.isFile()) {
                Files.write(file.toPath(), new byte[0]);
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot mark the replies in " + file + " read", e);
        }
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        if (application == null) {
            callback.onError(-1, "FeedbackAPI not initialized");
            return;
        }
        File file = replies();
        int count = 0;
        try {
            if (file.isFile()) {
                count = (int) Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).stream()
                        .filter(line -> !line.trim().isEmpty()).count();
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + file, e);
        }
        callback.onSuccess(count);
    }

    private static File replies() {
        return new File(System.getProperty("feedback.replies",
                new File(System.getProperty("java.io.tmpdir"), "feedback-replies.txt").getPath()));
    }
}

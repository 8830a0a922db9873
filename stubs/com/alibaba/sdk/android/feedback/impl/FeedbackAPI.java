// Stand-in for com.alibaba.sdk.android.feedback.impl.FeedbackAPI (the feedback SDK,
// not served here): the static members FeedbackUtils calls. It keeps the keys, nick, extra info and
// back icon it is given; with no feedback service behind it, opening the page only logs it and
// there are never unread replies. Opening and counting need init first.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import org.json.JSONObject;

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
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        if (application == null) {
            callback.onError(-1, "FeedbackAPI not initialized");
            return;
        }
        callback.onSuccess(0);
    }
}

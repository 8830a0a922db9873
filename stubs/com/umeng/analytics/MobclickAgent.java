// Stand-in for com.umeng.analytics.MobclickAgent (the Umeng analytics SDK, not served here): the
// static members SdTrackerPlugin calls. Sign-in, pages and events only go to the log; the global
// properties are kept in memory so that the getters answer what was registered.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final Map<String, Object> globalProperties = new LinkedHashMap<>();

    public static void onProfileSignIn(String userId) {
        Log.i(TAG, "profile sign in: " + userId);
    }

    public static void onPageStart(String pageName) {
        Log.i(TAG, "page start: " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.i(TAG, "page end: " + pageName);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.i(TAG, "event " + eventId + ": " + map);
    }

    /** Entries with a null value are ignored, as the SDK takes only strings and numbers. */
    public static synchronized void registerGlobalProperties(Context context, Map<String, Object> properties) {
        if (properties == null) {
            return;
        }
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                globalProperties.put(e.getKey(), e.getValue());
            }
        }
    }

    public static synchronized void clearGlobalProperties(Context context) {
        globalProperties.clear();
    }

    /** The properties as a JSON object string, "{}" when there are none. */
    public static synchronized String getGlobalProperties(Context context) {
        return new JSONObject(globalProperties).toString();
    }

    public static synchronized Object getGlobalProperty(Context context, String propertyName) {
        return globalProperties.get(propertyName);
    }

    public static synchronized void unregisterGlobalProperty(Context context, String propertyName) {
        globalProperties.remove(propertyName);
    }
}

package com.aliyun.pds;

import android.app.Application;

import com.taobao.highavailable.HighAvailablePlugin;

import io.flutter.plugin.common.EventChannel;

/**
 * The manifest's Application. Records the app's start for high_available's getStartTime before any
 * engine is attached, and holds the sink of the app lifecycle event channel while Dart listens
 * to it; MainActivity sets and clears it.
 */
public class MyApplication extends Application {
    public static EventChannel.EventSink appLifecycleEventSink;

    @Override
    public void onCreate() {
        super.onCreate();
        HighAvailablePlugin.setPageStartTime(System.currentTimeMillis());
    }
}

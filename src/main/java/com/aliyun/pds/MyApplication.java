package com.aliyun.pds;

import android.app.Application;

import io.flutter.plugin.common.EventChannel;

/**
 * The manifest's Application. Holds the sink of the app lifecycle event channel while Dart listens
 * to it; MainActivity sets and clears it.
 */
public class MyApplication extends Application {
    public static EventChannel.EventSink appLifecycleEventSink;
}

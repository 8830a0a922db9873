/*
 * Exposes the "high_available" Flutter method channel, which reports a recorded interaction start
 * time and the display refresh rate. Native code records the time through setPageStartTime into a
 * shared static field, and a Dart "getStartTime" call reads it once. "getRefreshRate" falls back
 * to 60 when the context or window manager is missing.
 */
package com.taobao.highavailable;

import android.content.Context;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

public class HighAvailablePlugin implements FlutterPlugin, MethodCallHandler {
    private MethodChannel channel;
    private Context appContext;
    /**
     * Static, so native code can set it without a plugin instance; -1 means no time is pending.
     */
    public static long interactionStartTime = -1;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "high_available");
        channel.setMethodCallHandler(this);
        this.appContext = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        this.appContext = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        switch (call.method) {
            case "getStartTime":
                // The value is read once: after setPageStartTime(1234), the first call returns
                // "1234" and the next returns "-1".
                result.success(String.valueOf(interactionStartTime));
                // Reset to -1 after sending
                interactionStartTime = -1;
                break;
            case "getRefreshRate":
                // This default is returned after detach, because appContext is then null.
                float refreshRate = 60.0f;
                if (appContext != null) {
                    WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null) {
                        refreshRate = wm.getDefaultDisplay().getRefreshRate();
                    }
                }
                result.success(refreshRate);
                break;
            default:
                result.notImplemented();
        }
    }

    public static void setPageStartTime(long startTime) {
        interactionStartTime = startTime;
    }
}

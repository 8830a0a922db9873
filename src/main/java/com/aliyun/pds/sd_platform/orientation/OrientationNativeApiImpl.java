package com.aliyun.pds.sd_platform.orientation;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Orientation API shared by all engines. No line of the app calls a method of it, so setup only
 * keeps the Activity whose orientation it serves.
 */
public class OrientationNativeApiImpl {
    private static OrientationNativeApiImpl instance;
    private Activity activity;

    public static synchronized OrientationNativeApiImpl getInstance() {
        if (instance == null) {
            instance = new OrientationNativeApiImpl();
        }
        return instance;
    }

    /**
     * Called again on each attach, so the latest Activity replaces the earlier one.
     */
    public void setup(Activity activity, BinaryMessenger binaryMessenger) {
        this.activity = activity;
    }
}

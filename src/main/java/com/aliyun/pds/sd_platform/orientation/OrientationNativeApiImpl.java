package com.aliyun.pds.sd_platform.orientation;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Orientation API shared by all engines. No line of the app calls a method of it, so setup sets
 * up nothing yet.
 */
public class OrientationNativeApiImpl {
    private static OrientationNativeApiImpl instance;

    public static synchronized OrientationNativeApiImpl getInstance() {
        if (instance == null) {
            instance = new OrientationNativeApiImpl();
        }
        return instance;
    }

    public void setup(Activity activity, BinaryMessenger binaryMessenger) {
    }
}

package com.aliyun.pds.sd_platform.deviceinfo.api;

import android.content.Context;

/**
 * Answers the device info calls from Dart with the application context it is given; the API
 * declares no methods yet.
 */
public class DeviceInfoAPIImpl implements DeviceInfoAPI.DeviceInfoApi {
    private final Context context;

    public DeviceInfoAPIImpl(Context context) {
        this.context = context;
    }
}

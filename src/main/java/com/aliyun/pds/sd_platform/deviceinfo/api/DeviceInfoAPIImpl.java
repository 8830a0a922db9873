package com.aliyun.pds.sd_platform.deviceinfo.api;

import android.content.Context;

/**
 * Answers the device info calls from Dart; the API declares no methods yet.
 */
public class DeviceInfoAPIImpl implements DeviceInfoAPI.DeviceInfoApi {

    public DeviceInfoAPIImpl(Context context) {
    }
}

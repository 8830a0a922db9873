package com.aliyun.pds.sd_platform.deviceinfo.api;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Native side of the device info channels. No line of the app calls a method of this API, so it
 * declares none and sets up no channel.
 */
public class DeviceInfoAPI {

    public interface DeviceInfoApi {

        /**
         * One channel per method would be registered here; the API has no methods yet.
         */
        static void setUp(BinaryMessenger binaryMessenger, final DeviceInfoApi api) {
        }
    }
}

package com.aliyun.pds.sd_platform;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Native side of the user manage channels. No line of the app calls a method of this API, so it
 * declares none and sets up no channel.
 */
public class UserManageAPI {

    public interface UserManageApi {

        /**
         * One channel per method would be registered here; the API has no methods yet.
         */
        static void setUp(BinaryMessenger binaryMessenger, final UserManageApi api) {
        }
    }
}

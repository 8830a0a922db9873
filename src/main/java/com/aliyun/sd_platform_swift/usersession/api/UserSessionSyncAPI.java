package com.aliyun.sd_platform_swift.usersession.api;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Native side of the user session sync channels. No line of the app calls a method of this API,
 * so it declares none and sets up no channel.
 */
public class UserSessionSyncAPI {

    public interface UserSessionSyncNativeApi {

        /**
         * One channel per method would be registered here, and a null api would clear them; the
         * API has no methods yet.
         */
        static void setUp(BinaryMessenger binaryMessenger, final UserSessionSyncNativeApi api) {
        }
    }
}

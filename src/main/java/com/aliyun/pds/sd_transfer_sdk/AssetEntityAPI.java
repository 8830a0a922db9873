package com.aliyun.pds.sd_transfer_sdk;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Asset channels of the transfer plugin. No line in the app names a method of this API, so setUp
 * registers no channel.
 */
public class AssetEntityAPI {

    public interface AssetEntityApi {

        static void setUp(BinaryMessenger binaryMessenger, final AssetEntityApi api) {
        }
    }
}

package com.aliyun.pds.sd_transfer_sdk;

/**
 * The asset API as the plugin sets it up; it has no methods to implement.
 */
public class AssetEntityAPIImpl implements AssetEntityAPI.AssetEntityApi {
}

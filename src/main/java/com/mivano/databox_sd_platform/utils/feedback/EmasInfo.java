package com.mivano.databox_sd_platform.utils.feedback;

/**
 * The feedback keys read from "aliyun-emas-services.json" by AssetsUtil.
 */
public class EmasInfo {
    private final String appKey;
    private final String appSecret;

    public EmasInfo(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }
}

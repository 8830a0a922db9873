package com.mivano.databox_sd_platform;

import android.content.Context;

/**
 * Holds only static members and keeps no state.
 */
public class IxvaViaShare {
    /**
     * 初始化分享设置信息
     * @param ctx 上下文
     */
    public static void initShareConfig(Context ctx) {
    }
}

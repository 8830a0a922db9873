package com.aliyun.net;

public final class R {
    private R() {
        // Prevent instantiation
    }
}

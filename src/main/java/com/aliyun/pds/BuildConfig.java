package com.aliyun.pds;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.aliyun.pds";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.4.4";
    public static final int VERSION_CODE = 144;

    public static final int buildTimeLimit = -1;
    public static final int BuildTime  = -1;
}

package com.taobao.power_image;

public final class R {
    private R() {}
}

package com.example.wpk_uploader;

public final class R {
    private R() {}
}

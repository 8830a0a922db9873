package com.aliyun.smartdrive.sd_webview;

public final class R {
  private R() {
  }
}

package com.aliyun.smartdrive.sd_tracker;

public final class R {
  private R() {
  }
}

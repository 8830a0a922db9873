package com.aliyun.smartdrive.sd_index;

public final class R {
  private R() {
  }
}

package com.aliyun.smartdrive.sd_profile;

public final class R {
  private R() {
  }
}

package com.aliyun.smartdrive.sd_file_base;

public final class R {
  private R() {
  }
}

package com.aliyun.smartdrive.sd_file_team;

public final class R {
  private R() {
  }
}

package com.aliyun.smartdrive.sd_transfer_sdk;

public final class R {
  private R() {
  }

  public static final class mipmap {
    private mipmap() {
    }

    // aapt resource value: 0x7f0e0003
    public static int app_icon = 0x7f0e0003;
  }

  public static final class string {
    private string() {
    }

    // aapt resource value: 0x7f100101
    public static int transfer_task_content = 0x7f100101;

    // aapt resource value: 0x7f100102
    public static int transfer_task_title = 0x7f100102;
  }
}

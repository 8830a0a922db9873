package com.aliyun.smartdrive.sd_photo_album_picker;

public final class R {
  private R() {
  }

  public static final class xml {
    private xml() {
    }

    // aapt resource value: 0x7f130002
    public static int file_paths_public = 0x7f130002;
  }
}

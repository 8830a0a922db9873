package com.aliyun.pds.sdk;

public final class R {
  private R() {
  }
}

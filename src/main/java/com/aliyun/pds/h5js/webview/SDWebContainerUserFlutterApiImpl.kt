package com.aliyun.pds.h5js.webview

import com.aliyun.pds.sd_index.WebContainerUserFlutterAPI
import io.flutter.plugin.common.BinaryMessenger

/**
 * Asks Dart for the signed-in user on behalf of the web container (getUserInfo).
 */
class SDWebContainerUserFlutterApiImpl(binaryMessenger: BinaryMessenger) :
    WebContainerUserFlutterAPI.WebContainerUserFlutterApi(binaryMessenger)

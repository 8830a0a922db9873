package com.aliyun.pds.h5js.webview

import com.aliyun.pds.sd_index.WebContainerFlutterAPI
import io.flutter.plugin.common.BinaryMessenger

/**
 * The web container's calls into Dart: closePage, getSafeAreaPadding and openPage.
 */
class SDWebContainerFlutterApiImpl(binaryMessenger: BinaryMessenger) :
    WebContainerFlutterAPI.WebContainerFlutterApi(binaryMessenger)

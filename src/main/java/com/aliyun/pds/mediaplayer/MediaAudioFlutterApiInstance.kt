/*
 * Holds one process-wide MediaPlayerFlutterApi; setUp must run before audioFlutterApi is read, or
 * the lateinit access throws.
 */
package com.aliyun.pds.mediaplayer

import io.flutter.plugin.common.BinaryMessenger

object MediaAudioFlutterApiInstance {
    lateinit var audioFlutterApi: MediaPlayerFlutterApi
    fun setUp(binaryMessenger: BinaryMessenger){
        audioFlutterApi = MediaPlayerFlutterApi(binaryMessenger)
    }
}

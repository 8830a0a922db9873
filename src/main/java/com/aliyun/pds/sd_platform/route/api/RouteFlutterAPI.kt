package com.aliyun.pds.sd_platform.route.api

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec

/** Error class for passing custom error details to Kotlin callers. */
class FlutterError (
  val code: String,
  override val message: String? = null,
  val details: Any? = null
) : Throwable()

/** Dart side of the route API: Kotlin asks Flutter to open a page. */
class RouteFlutterApi(private val binaryMessenger: BinaryMessenger) {
  companion object {
    /** The codec used by RouteFlutterApi. */
    val codec: MessageCodec<Any?> by lazy {
      StandardMessageCodec()
    }
  }
  fun openPage(urlArg: String?, callback: (Result<Unit>) -> Unit) {
    val channelName = "dev.flutter.pigeon.sd_platform.RouteFlutterApi.openPage"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    channel.send(listOf(urlArg)) {
      // A list with more than one element is an error reply of [code, message, details].
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(FlutterError("channel-error",  "Unable to establish connection on channel: '$channelName'.", "")))
      }
    }
  }
}

/*
 * Calls a Flutter-side speech recognizer from Kotlin over a fixed message channel and turns the
 * reply into a Result for the callback. openSpeechRecognizer sends a null message. A list reply
 * with more than one element is read as code, message and details; a single element is the
 * recognized text, possibly null. Any non-list reply, including null, becomes the connection error
 * built by createConnectionError.
 */
package com.aliyun.pds.sd_index

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec

private fun createConnectionError(channelName: String): FlutterError {
  return FlutterError("channel-error",  "Unable to establish connection on channel: '$channelName'.", "")}

/**
 * Generated class from Pigeon that represents Flutter messages that can be called from
 * Kotlin.
 */
class AIAssistantFlutterApi(private val binaryMessenger: BinaryMessenger) {
  companion object {
    /** The codec used by AIAssistantFlutterApi. */
    val codec: MessageCodec<Any?> by lazy {
      StandardMessageCodec()
    }
  }
  fun openSpeechRecognizer(callback: (Result<String?>) -> Unit) {
    val channelName = "dev.flutter.pigeon.sd_index.AIAssistantFlutterApi.openSpeechRecognizer"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    channel.send(null) {
      if (it is List<*>) {
        // Reply shape decides the case: an error reply carries several entries, while a success
        // reply wraps just the value.
        if (it.size > 1) {
          callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(it[0] as String?))
        }
      } else {
        callback(Result.failure(createConnectionError(channelName)))
      } 
    }
  }
}

/*
 * Connects a media player in Kotlin with Dart over one basic message channel per method. setUp
 * routes Dart's calls to a MediaPlayerApi, MediaPlayerFlutterApi sends player notifications back,
 * and both encode with MediaPlayerPigeonCodec, which tags the three enums and the three data
 * classes. Replies are lists: [value] for success, or [code, message, details] from wrapError for
 * failure; a reply that is not a list means nothing answered.
 */
package com.aliyun.pds.mediaplayer

import android.util.Log
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

private fun wrapResult(result: Any?): List<Any?> {
  return listOf(result)
}

private fun wrapError(exception: Throwable): List<Any?> {
  // Any throwable other than FlutterError is reported under its class name, so
  // IllegalStateException("x") becomes ["IllegalStateException", "java.lang.IllegalStateException:
  // x", "Cause: null, Stacktrace: ..."].
  return if (exception is FlutterError) {
    listOf(exception.code, exception.message, exception.details)
  } else {
    listOf(
      exception.javaClass.simpleName,
      exception.toString(),
      "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
    )
  }
}

private fun createConnectionError(channelName: String): FlutterError {
  return FlutterError("channel-error",  "Unable to establish connection on channel: '$channelName'.", "")}

/**
 * Error class for passing custom error details to Flutter via a thrown PlatformException.
 */
class FlutterError (
  val code: String,
  override val message: String? = null,
  val details: Any? = null
) : Throwable()

/**
 * Each constant travels as its raw number, not its name; ofRaw maps the number back and gives null
 * for a number with no constant, for example ofRaw(7).
 */
enum class MediaPlayerStatus(val raw: Int) {
  PREPARED(0),
  PLAYING(1),
  PAUSED(2),
  COMPLETED(3),
  ERROR(4);

  companion object {
    fun ofRaw(raw: Int): MediaPlayerStatus? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}

enum class MediaPlayerEvent(val raw: Int) {
  PREPARE_DONE(0),
  LOADING_START(1),
  LOADING_END(2),
  SEEK_END(3),
  COMPLETION(4);

  companion object {
    fun ofRaw(raw: Int): MediaPlayerEvent? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}

enum class MediaPlayerScaleMode(val raw: Int) {
  SCALE_TO_FILL(0);

  companion object {
    fun ofRaw(raw: Int): MediaPlayerScaleMode? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}

/** What Dart asks the player to load; any field may be null. */
data class MediaPlayerParams (
  val path: String? = null,
  val type: String? = null,
  val isLoop: Boolean? = null,
  val autoPlay: Boolean? = null
)
 {
  /**
   * The order path, type, isLoop, autoPlay is the wire format; fromList reads the same indices, so
   * a field added or moved here must move there too.
   */
  fun toList(): List<Any?> {
    return listOf(
      path,
      type,
      isLoop,
      autoPlay,
    )
  }
  companion object {
    /**
     * Needs at least four elements: a shorter list throws IndexOutOfBoundsException while
     * decoding, and a wrong type at an index throws ClassCastException.
     */
    fun fromList(pigeonVar_list: List<Any?>): MediaPlayerParams {
      val path = pigeonVar_list[0] as String?
      val type = pigeonVar_list[1] as String?
      val isLoop = pigeonVar_list[2] as Boolean?
      val autoPlay = pigeonVar_list[3] as Boolean?
      return MediaPlayerParams(path, type, isLoop, autoPlay)
    }
  }
}

private open class MediaPlayerPigeonCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    // The type byte arrives signed, so the 129 that writeValue writes comes back as -127, which is
    // what 129.toByte() compares against; unknown tags fall through to the standard types.
    return when (type) {
      // Enum raws come back as Int or Long depending on their size on the wire.
      129.toByte() -> (readValue(buffer) as Number?)?.let { MediaPlayerStatus.ofRaw(it.toInt()) }
      130.toByte() -> (readValue(buffer) as Number?)?.let { MediaPlayerEvent.ofRaw(it.toInt()) }
      131.toByte() -> (readValue(buffer) as Number?)?.let { MediaPlayerScaleMode.ofRaw(it.toInt()) }
      // The data classes use as?, so a payload that is not a list decodes to null instead of
      // throwing.
      132.toByte() -> (readValue(buffer) as? List<Any?>)?.let { MediaInfo.fromList(it) }
      133.toByte() -> (readValue(buffer) as? List<Any?>)?.let { ErrorInfo.fromList(it) }
      134.toByte() -> (readValue(buffer) as? List<Any?>)?.let { MediaPlayerParams.fromList(it) }
      else -> super.readValueOfType(type, buffer)
    }
  }
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?)   {
    // Each custom value is written as its tag byte, followed by its raw number or its toList list
    // in the standard encoding; anything else goes to the standard codec.
    when (value) {
      is MediaPlayerStatus -> { stream.write(129); writeValue(stream, value.raw) }
      is MediaPlayerEvent -> { stream.write(130); writeValue(stream, value.raw) }
      is MediaPlayerScaleMode -> { stream.write(131); writeValue(stream, value.raw) }
      is MediaInfo -> { stream.write(132); writeValue(stream, value.toList()) }
      is ErrorInfo -> { stream.write(133); writeValue(stream, value.toList()) }
      is MediaPlayerParams -> { stream.write(134); writeValue(stream, value.toList()) }
      else -> super.writeValue(stream, value)
    }
  }
}

/** Generated interface from Pigeon that represents a handler of messages from Flutter. */
interface MediaPlayerApi {
  /**
   * The two service methods answer later through their callback; every other method answers as
   * soon as it returns or throws.
   */
  fun startService(callback: (Result<Unit>) -> Unit)
  fun stopService(callback: (Result<Unit>) -> Unit)
  fun load(params: MediaPlayerParams)
  fun play()
  fun pause()
  fun resume()
  fun stop()
  fun restart()
  fun reset()
  fun release()
  fun reloadPlayer()
  fun seekTo(position: Double)
  fun setLoop(loop: Boolean)
  fun setRate(rate: Double)
  fun setVolume(volume: Double)
  fun setScaleMode(mode: MediaPlayerScaleMode)
  fun getScaleMode(): MediaPlayerScaleMode
  fun getMediaInfo(): MediaInfo

  companion object {
    /** The codec used by MediaPlayerApi. */
    val codec: MessageCodec<Any?> by lazy {
      MediaPlayerPigeonCodec()
    }
    /**
     * Sets up an instance of `MediaPlayerApi` to handle messages through the `binaryMessenger`.
     * A null api removes the handlers. Whatever a handler throws is answered as an error reply.
     */
    fun setUp(binaryMessenger: BinaryMessenger, api: MediaPlayerApi?, messageChannelSuffix: String = "") {
      // With an empty suffix, play listens on
      // "dev.flutter.pigeon.mediaplayer.MediaPlayerApi.play"; with the suffix "2", it listens on
      // "...MediaPlayerApi.play.2".
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      fun channel(method: String, handler: (List<Any?>, (Result<Any?>) -> Unit) -> Unit) {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.mediaplayer.MediaPlayerApi.$method$separatedMessageChannelSuffix", codec)
        // A null api clears the handler and returns before one is set, which is why the api!!
        // calls below always see a non-null api.
        if (api == null) {
          channel.setMessageHandler(null)
          return
        }
        channel.setMessageHandler { message, reply ->
          try {
            @Suppress("UNCHECKED_CAST")
            handler(message as List<Any?>? ?: emptyList()) { result ->
              val error = result.exceptionOrNull()
              // A void method answers [null].
              reply.reply(if (error != null) wrapError(error) else wrapResult(result.getOrNull().takeUnless { it == Unit }))
            }
          } catch (exception: Throwable) {
            // Catches anything a handler throws before it calls back, such as a failed argument
            // cast or an IndexOutOfBoundsException for a missing argument, and sends it to Dart as
            // an error list.
            reply.reply(wrapError(exception))
          }
        }
      }
      // Wraps a synchronous method so that its return value becomes a success; for void methods
      // that value is Unit, which the reply sends as null.
      fun sync(method: String, body: (List<Any?>) -> Any?) = channel(method) { args, reply -> reply(Result.success(body(args))) }
      // The reply is handed to the api as its callback, so nothing goes back to Dart until
      // startService calls it.
      channel("startService") { _, reply -> api!!.startService(reply) }
      channel("stopService") { _, reply -> api!!.stopService(reply) }
      // The codec has already rebuilt tag 134 into MediaPlayerParams, so the argument is only cast
      // here, not decoded.
      sync("load") { api!!.load(it[0] as MediaPlayerParams) }
      sync("play") { api!!.play() }
      sync("pause") { api!!.pause() }
      sync("resume") { api!!.resume() }
      sync("stop") { api!!.stop() }
      sync("restart") { api!!.restart() }
      sync("reset") { api!!.reset() }
      sync("release") { api!!.release() }
      sync("reloadPlayer") { api!!.reloadPlayer() }
      sync("seekTo") { api!!.seekTo(it[0] as Double) }
      sync("setLoop") { api!!.setLoop(it[0] as Boolean) }
      sync("setRate") { api!!.setRate(it[0] as Double) }
      sync("setVolume") { api!!.setVolume(it[0] as Double) }
      // ofRaw gives null for any raw value other than 0; casting that null throws, and Dart
      // receives an error reply.
      sync("setScaleMode") { api!!.setScaleMode(it[0] as MediaPlayerScaleMode) }
      sync("getScaleMode") { api!!.getScaleMode() }
      sync("getMediaInfo") { api!!.getMediaInfo() }
    }
  }
}

/** Generated class from Pigeon that represents Flutter messages that can be called from Kotlin. */
class MediaPlayerFlutterApi(private val binaryMessenger: BinaryMessenger, private val messageChannelSuffix: String = "") {
  companion object {
    /** The codec used by MediaPlayerFlutterApi. */
    val codec: MessageCodec<Any?> by lazy {
      MediaPlayerPigeonCodec()
    }
  }
  fun onServiceStarted(started: Boolean, onResult: (Result<Unit>) -> Unit) = send("onServiceStarted", started, onResult)
  fun onStatusChanged(status: MediaPlayerStatus, onResult: (Result<Unit>) -> Unit) = send("onStatusChanged", status, onResult)
  fun onPlayerEvent(event: MediaPlayerEvent, onResult: (Result<Unit>) -> Unit) = send("onPlayerEvent", event, onResult)
  fun onError(error: ErrorInfo, onResult: (Result<Unit>) -> Unit) = send("onError", error, onResult)
  fun onPositionChanged(info: MediaInfo, onResult: (Result<Unit>) -> Unit) = send("onPositionChanged", info, onResult)

  private fun send(method: String, arg: Any?, callback: (Result<Unit>) -> Unit) {
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.mediaplayer.MediaPlayerFlutterApi.$method$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    channel.send(listOf(arg)) {
      // A list with more than one element is an error reply of [code, message, details].
      if (it is List<*>) {
        // An empty or one-element list counts as success; the value inside is not read, because
        // these calls return nothing.
        if (it.size > 1) {
          callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        // Any reply that is not a list becomes the channel-error from createConnectionError, which
        // names this channel.
        callback(Result.failure(createConnectionError(channelName)))
      }
    }
  }
}

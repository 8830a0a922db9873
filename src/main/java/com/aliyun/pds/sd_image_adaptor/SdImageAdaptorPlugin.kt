/*
 * A Flutter plugin that connects native image loading to power_image and exposes Glide cache
 * controls. On attach, it registers loaders for the source types "network", "nativeAsset", "file"
 * and "photoAsset"; the last two share the file loader class. It keeps the application context and
 * handles calculateOtherCacheSize and clearSDImageCache on "CacheMessageChannel". It also adds a
 * GIF decoder for ByteBuffer input to Glide's registry.
 */
package com.aliyun.pds.sd_image_adaptor

import android.content.Context
import androidx.annotation.NonNull
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.taobao.power_image.loader.PowerImageLoader
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.nio.ByteBuffer

class SdImageAdaptorPlugin: FlutterPlugin, MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var cacheChannel : MethodChannel
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    PowerImageLoader.getInstance().registerImageLoader(PowerImageNetworkLoader(flutterPluginBinding.applicationContext), "network")
    PowerImageLoader.getInstance().registerImageLoader(PowerImageNativeAssetLoader(flutterPluginBinding.applicationContext), "nativeAsset")
    PowerImageLoader.getInstance().registerImageLoader(PowerImageFileLoader(flutterPluginBinding.applicationContext), "file")
    PowerImageLoader.getInstance().registerImageLoader(PowerImageFileLoader(flutterPluginBinding.applicationContext), "photoAsset")
    // The context is set before the handler is installed, so onMethodCall never reads this
    // lateinit field before it is assigned.
    context = flutterPluginBinding.applicationContext
    cacheChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "CacheMessageChannel")
    cacheChannel.setMethodCallHandler(this)
    val glide = Glide.get(context)
    val decoder = ByteBufferGifDecoder(context, glide.registry.imageHeaderParsers, glide.bitmapPool, glide.arrayPool)
    // prepend makes Glide try this decoder before any decoder already registered for ByteBuffer to
    // GifDrawable.
    glide.registry.prepend(ByteBuffer::class.java, GifDrawable::class.java, decoder)
  }
  private var channel: MethodChannel? = null
  private lateinit var context: Context

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    if (call.method == "calculateOtherCacheSize") {
      // Replies with the byte total as a string, for example "2048".
      result.success(CacheUtils.getCache(context))
    } else if (call.method == "clearSDImageCache") {
      CacheUtils.clearCache(context)
      // Replies "0" at once. A disk clear started from the main thread may still be running.
      result.success("0")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the cache channel is detached; the power_image loaders stay registered.
    cacheChannel.setMethodCallHandler(null)
  }
}

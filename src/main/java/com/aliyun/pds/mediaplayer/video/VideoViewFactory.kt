/*
 * Creates the platform views Flutter asks for. Each call builds a new ExoVideoView, and so a new
 * player, for that view id, and creation arguments arrive decoded by the standard codec.
 */
package com.aliyun.pds.mediaplayer.video

import android.content.Context

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class VideoViewFactory(var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding ) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        return ExoVideoView(flutterPluginBinding, viewId, args)
    }
}

/*
 * Answers the "sd_webview" channel's getUserAgent call by creating a temporary WebView on the
 * application context, reading its default user-agent string and then destroying it. The binding
 * is kept from attach so the context is available when calls arrive. Other methods are reported as
 * not implemented.
 */
package com.example.sd_webview

import android.content.Context
import android.webkit.WebView

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class SdWebviewPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        this.flutterPluginBinding = flutterPluginBinding
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "sd_webview")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getUserAgent") {
            val context: Context = flutterPluginBinding.applicationContext
            // A WebView must be built on the main thread; Flutter delivers method calls there by
            // default, so this works inside the handler.
            val webView = WebView(context)
            val userAgent = webView.settings.userAgentString
            // Destroyed right after reading so the temporary view does not keep holding resources.
            webView.destroy()
            // A null string produces an UNAVAILABLE error instead of a null success.
            if (userAgent != null) {
                result.success(userAgent)
            } else {
                result.error("UNAVAILABLE", "User agent is not available", null)
            }
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}

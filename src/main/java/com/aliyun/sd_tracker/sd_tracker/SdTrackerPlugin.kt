/*
 * Bridges Flutter "sd_tracker" method calls to MobclickAgent analytics calls, dispatching on the
 * method name. Arguments are read from the call by key and passed on unchecked, so a missing key
 * arrives as null. The application context is captured on attach because the event and
 * global-property calls need it. Every handled branch answers with success, and
 * getGlobalProperties turns the JSON string it receives into a map through Utlis.getMap.
 */
package com.aliyun.sd_tracker.sd_tracker

import android.content.Context

import com.umeng.analytics.MobclickAgent

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class SdTrackerPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "sd_tracker")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // Signs the profile in under the given userId; the page start and end calls below are
        // paired by the same pageName.
        if (call.method == "trackLoginUser") {
            MobclickAgent.onProfileSignIn(call.argument<String>("userId"))
            result.success(null)
        } else if (call.method == "beginLogPageView") {
            MobclickAgent.onPageStart(call.argument<String>("pageName"))
            result.success(null)
        } else if (call.method == "endLogPageView") {
            MobclickAgent.onPageEnd(call.argument<String>("pageName"))
            result.success(null)
        } else if (call.method == "event") {
            val eventName: String? = call.argument<String>("eventName")
            // Read as a map of string keys to any values; if the key is absent this is null.
            val attributes = call.argument<Map<String, Any?>>("attributes")
            MobclickAgent.onEventObject(context, eventName, attributes)
            result.success(null)
        } else if (call.method == "registerGlobalProperty") {
            val attributes = call.argument<Map<String, Any?>>("attributes")
            MobclickAgent.registerGlobalProperties(context, attributes)
            result.success(null)
        } else if (call.method == "clearGlobalProperties") {
            MobclickAgent.clearGlobalProperties(context)
            result.success(null)
        } else if (call.method == "getGlobalProperties") {
            var propertiesJson = MobclickAgent.getGlobalProperties(context)
            // Malformed JSON produces an empty map here rather than an error on the Dart side.
            result.success(Utlis.getMap(propertiesJson))
        } else if (call.method == "getGlobalProperty") {
            val propertyName = call.argument<String>("propertyName")
            // The value is returned exactly as MobclickAgent gives it, with no conversion.
            result.success(MobclickAgent.getGlobalProperty(context, propertyName))
        } else if (call.method == "unregisterGlobalProperty") {
            val propertyName = call.argument<String>("propertyName")
            MobclickAgent.unregisterGlobalProperty(context, propertyName)
            result.success(null)
        }
        else {
            // Unknown names report not implemented, which surfaces in Dart as a
            // MissingPluginException.
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; the captured context stays referenced.
        channel.setMethodCallHandler(null)
    }
}

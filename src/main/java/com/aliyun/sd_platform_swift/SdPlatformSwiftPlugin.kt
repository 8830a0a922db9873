/*
 * Flutter plugin that sets up two channels when attached. The "sd_platform_swift" method channel
 * answers only getPlatformVersion. The UserSessionSyncNativeApi host API is backed by a fresh
 * UserSessionSyncNativeApiImpl. Detaching undoes both registrations and drops the implementation,
 * so attach must run before detach because channel is lateinit.
 */
package com.aliyun.sd_platform_swift

import android.os.Build

import com.aliyun.sd_platform_swift.usersession.UserSessionSyncNativeApiImpl
import com.aliyun.sd_platform_swift.usersession.api.UserSessionSyncAPI

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class SdPlatformSwiftPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    private var userSessionSyncApi: UserSessionSyncNativeApiImpl? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "sd_platform_swift")
        channel.setMethodCallHandler(this)

        userSessionSyncApi = UserSessionSyncNativeApiImpl()
        UserSessionSyncAPI.UserSessionSyncNativeApi.setUp(
            flutterPluginBinding.binaryMessenger,
            userSessionSyncApi
        )
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getPlatformVersion") {
            // Replies with text such as "Android 14", built from the OS release string.
            result.success("Android ${Build.VERSION.RELEASE}")
        } else {
            // Any other method name reports not implemented instead of leaving the Dart call
            // without an answer.
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // Uses the same messenger as attach so the handler registered there is replaced before the
        // reference is cleared.
        UserSessionSyncAPI.UserSessionSyncNativeApi.setUp(binding.binaryMessenger, null)
        userSessionSyncApi = null
    }
}

/*
 * Bridges a Flutter method channel named sd_login to native login flows on Android. Attaching to
 * the engine stores the application context, which later handlers need to build the IWWAPI client
 * and to launch activities. A loginByWeChat call checks four string arguments, registers a fresh
 * IWWAPI client with the scheme and checks that the app is installed. It then sends an auth
 * request whose asynchronous response settles the Flutter result. A loginByAlilang call opens the
 * given URL in whatever activity handles it.
 */
package com.aliyun.pds.sd_login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.tencent.wework.api.IWWAPI
import com.tencent.wework.api.WWAPIFactory
import com.tencent.wework.api.model.WWAuthMessage
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class SdLoginPlugin: FlutterPlugin, MethodCallHandler {
  /// The MethodChannel for the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached
  private lateinit var channel : MethodChannel
  /**
   * Set when the plugin attaches to the engine, and must be set before any login call reads it.
   */
  private lateinit var appContext : Context;
  /**
   * Replaced by registerIWWApi on every loginByWeChat call, so it is read only after that call
   * succeeds.
   */
  private lateinit var iwwapi : IWWAPI;

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "sd_login")
    channel.setMethodCallHandler(this)
    appContext = flutterPluginBinding.applicationContext
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else if (call.method == "loginByWeChat") {
      val appId = call.argument<String>("appId")
      val agentId = call.argument<String>("agentId")
      val state = call.argument<String>("state");
      val scheme = call.argument<String>("scheme")

      // Null and empty strings are both rejected, so a caller who leaves out any one of the four
      // keys gets the parameters-invalid code before any SDK work starts.
      if (appId.isNullOrEmpty() || agentId.isNullOrEmpty() || state.isNullOrEmpty() || scheme.isNullOrEmpty()) {
        result.error(SDLoginError.SDLoginErrorCodeParametersInvalid.code.toString(), "parameters invalid, appId/agentId/scheme/state required", null)
        return;
      }

      if (!registerIWWApi(scheme)) {
        result.error(SDLoginError.SDLoginErrorCodeInitLoginSDK.code.toString(), "register WeChat SDK failed", null)
        return;
      }

      if (!iwwapi.isWWAppInstalled) {
        result.error(SDLoginError.SDLoginErrorCodeAppNotInstalled.code.toString(), "wechat not installed", null)
        return;
      }

      loginIWWApi(appId, agentId, state, scheme, result)

    } else if (call.method == "loginByAlilang") {
      val uri = Uri.parse(call.argument<String>("url"));
      val intent = Intent(Intent.ACTION_VIEW, uri);

      // Needed because the launch goes through the application context, not an activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      try {
        appContext.startActivity(intent);
        result.success(null)
      } catch (ex: Exception) {
        ex.printStackTrace();
        result.error(SDLoginError.SDLoginErrorCodeAppNotInstalled.code.toString(), "alilang not installed", null)
      }
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  fun registerIWWApi(scheme: String): Boolean {
    iwwapi = WWAPIFactory.createWWAPI(appContext);
    return iwwapi.registerApp(scheme);
  }

  fun loginIWWApi(appId: String, agentId: String, state: String, scheme: String, result: Result) {
    val req = WWAuthMessage.Req();
    req.appId = appId;
    req.agentId = agentId;
    req.sch = scheme;
    req.state = state;

    // The callback runs after the other app returns, so the Flutter result is answered here, not
    // when sendMessage returns.
    iwwapi.sendMessage(req) {
      if (it is WWAuthMessage.Resp) {
        val resp = it;
        // Maps errCode to a result: 0 succeeds with resp.code, 1 is a cancel, ERR_FAIL is a
        // failure, 5 is no privileges, and any other value gets the unknown code.
        if (resp.errCode == 1) {
          result.error(SDLoginError.SDLoginErrorCodeCancelLogin.code.toString(), "cancel login", null);
        } else if (resp.errCode == WWAuthMessage.ERR_FAIL) {
          result.error(SDLoginError.SDLoginErrorCodeFailed.code.toString(), "login failed", null);
        } else if (resp.errCode == 0) {
          result.success(resp.code);
        } else if (resp.errCode == 5) {
          result.error(SDLoginError.SDLoginErrorCodeNoPrivileges.code.toString(), "no privileges", null);
        } else {
          result.error(SDLoginError.SDLoginErrorCodeUnknown.code.toString(), "unknow", null);
        }
      }
    }
  }
}

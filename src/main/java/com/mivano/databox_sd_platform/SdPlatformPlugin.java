/*
 * A Flutter plugin connecting a Dart method channel and several generated message APIs to Android.
 * onAttachedToEngine registers the channel handler and the APIs that need only the binary
 * messenger or the application context. onAttachedToActivity stores the Activity in a static
 * field, registers a receiver for the run-mode broadcasts sent by IxvaViaApplication, and sets up
 * the language and orientation APIs that need the Activity. onMethodCall dispatches channel calls
 * to helpers that act on the stored Activity. Most helpers catch exceptions and reply with an
 * error code.
 */
package com.mivano.databox_sd_platform;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mivano.databox_sd_platform.utils.InstallApkUtil;
import com.aliyun.pds.sd_platform.UserManageAPI;
import com.aliyun.pds.sd_platform.UserManagerImpl;
import com.aliyun.pds.sd_platform.deviceinfo.api.DeviceInfoAPI;
import com.aliyun.pds.sd_platform.deviceinfo.api.DeviceInfoAPIImpl;
import com.aliyun.pds.sd_platform.language.LanguageSwitchImpl;
import com.aliyun.pds.sd_platform.language.api.AppLanguageSwitchAPI;
import com.aliyun.pds.sd_platform.mpconfig.api.MPConfigNativeAPI;
import com.aliyun.pds.sd_platform.mpconfig.api.MPConfigNativeApiImpl;
import com.aliyun.pds.sd_platform.orientation.OrientationNativeApiImpl;
import com.aliyun.pds.sd_platform.route.api.RouteFlutterApiManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

/** SdPlatformPlugin */
public class SdPlatformPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
  private static final String TAG = "SdPlatformPlugin";

  /// The MethodChannel that will the communication between Flutter and
  /// native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine
  /// and
  /// unregister it when the Flutter Engine is detached from the Activity
  private MethodChannel channel;

  /**
   * Static, so every plugin instance shares it; set on activity attach and cleared on final
   * detach. Helpers use it directly and expect an attached Activity.
   */
  public static Activity _activity;
  /**
   * Kept so onAttachedToActivity can reach the binary messenger registered during engine attach.
   */
  private FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
  /**
   * At most one registration at a time: adding always removes the previous receiver first.
   */
  private BroadcastReceiver _stateReceiver;
  /**
   * One instance, handed to the user API on each engine attach.
   */
  private final UserManagerImpl userManagerApi = new UserManagerImpl();

  /**
   * Because _activity is static, this registers a receiver only if an Activity is already stored;
   * otherwise it just clears _stateReceiver.
   */
  public SdPlatformPlugin() {
    _addStateBroadcastReceiver();
  }

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    this.flutterPluginBinding = flutterPluginBinding;
    // The channel name must match the one used on the Dart side.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.aliyun.pds/sd_platform_method");
    channel.setMethodCallHandler(this);

    //初始化路由flutter api管理器
    RouteFlutterApiManager.Companion.getInstance().setBinaryMessenger(flutterPluginBinding.getBinaryMessenger());
    UserManageAPI.UserManageApi.setUp(flutterPluginBinding.getBinaryMessenger(), userManagerApi);

    //注册设备信息相关的API
    DeviceInfoAPI.DeviceInfoApi.setUp(
      flutterPluginBinding.getBinaryMessenger(),
      new DeviceInfoAPIImpl(flutterPluginBinding.getApplicationContext())
    );
    MPConfigNativeAPI.MPConfigNativeApi.setUp(flutterPluginBinding.getBinaryMessenger(),
      new MPConfigNativeApiImpl(flutterPluginBinding.getBinaryMessenger()));
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    // Only the method-channel handler is cleared; the APIs registered on attach are left as they
    // are.
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    // Stored before _addStateBroadcastReceiver, which skips registration while _activity is null.
    _activity = binding.getActivity();
    _addStateBroadcastReceiver();

    //注册语言切换API
    AppLanguageSwitchAPI.AppLanguageSwitchApi.setUp(flutterPluginBinding.getBinaryMessenger(),
      new LanguageSwitchImpl(_activity));

    //注册方向相关的API
    OrientationNativeApiImpl.getInstance().setup(_activity, flutterPluginBinding.getBinaryMessenger());
    android.util.Log.d(TAG, "已注册H5视图工厂和方向管理API");
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // The receiver is removed while _activity still refers to the Activity it was registered on;
    // reattach replaces the field afterwards.
    _removeStateBroadcastReceiver();
  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    // The APIs and the receiver are set up again with the new Activity.
    onAttachedToActivity(binding);
  }

  @Override
  public void onDetachedFromActivity() {
    _removeStateBroadcastReceiver();
    // Cleared only after removal, because unregistering needs the same Activity the receiver was
    // registered on.
    _activity = null;
  }

  private void _addStateBroadcastReceiver() {
    _removeStateBroadcastReceiver();
    if (_activity != null) {
      _stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          // Reads the "state" extra, which is "foreground" or "background" as sent by
          // IxvaViaApplication.
          if (IxvaViaApplication.RunModeBroadcastAction.equals(action)) {
            // The state is only logged here.
            String state = intent.getStringExtra("state");
            Log.d(TAG, "接收到状态变化广播: " + state);
          }
        }
      };

      // The filter matches the action alone; extras are read in onReceive.
      IntentFilter filter = new IntentFilter(IxvaViaApplication.RunModeBroadcastAction);
      // The broadcast comes from this app only; from Android 14 on, an unflagged receiver throws.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
        _activity.registerReceiver(_stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
      } else {
        _activity.registerReceiver(_stateReceiver, filter);
      }
    }
  }

  /**
   * unregisterReceiver throws if the receiver is not registered on that context; the exception is
   * logged so detach goes on, and the field is cleared either way.
   */
  private void _removeStateBroadcastReceiver() {
    try {
      if (_activity != null && _stateReceiver != null) {
        _activity.unregisterReceiver(_stateReceiver);
      }
    } catch (Exception e) {
      Log.w(TAG, "移除广播接收器时发生异常", e);
    }
    _stateReceiver = null;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "getPlatformVersion":
        result.success("Android " + android.os.Build.VERSION.RELEASE);
        break;
      case "SystemChrome.setEnabledSystemUIOverlays":
        // Expects a list of overlay names such as "SystemUiOverlay.top".
        List<?> overlays = (List<?>) call.arguments;
        setSystemChromeEnabledSystemUIOverlays(overlays);
        result.success(null);
        break;
      case "platform.init":
        initializePlatform(result);
        break;
      case "platform.gotoSettings":
        openSystemSettings(result);
        break;
      case "isKeptOn":
        checkScreenKeepOn(result);
        break;
      case "keepOn":
        setScreenKeepOn(call, result);
        break;
      case "install.apk":
        installApk(call, result);
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  /**
   * 初始化平台
   */
  private void initializePlatform(MethodChannel.Result result) {
    try {
      // Passes the Application rather than the Activity, so the stored context outlives this
      // screen. A thrown exception becomes INIT_ERROR with its message.
      IxvaViaApplication.init(_activity.getApplication());
      result.success(null);
    } catch (Exception e) {
      Log.e(TAG, "平台初始化失败", e);
      result.error("INIT_ERROR", "平台初始化失败: " + e.getMessage(), null);
    }
  }

  /**
   * 打开系统设置
   */
  private void openSystemSettings(MethodChannel.Result result) {
    try {
      Intent intent = new Intent();
      // Starts the settings screen in its own task.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      // A "package:" URI with this app's package name selects this app's details page.
      Uri uri = Uri.fromParts("package", _activity.getPackageName(), null);
      intent.setData(uri);
      _activity.startActivity(intent);
      result.success(null);
    } catch (Exception e) {
      Log.e(TAG, "打开系统设置失败", e);
      result.error("SETTINGS_ERROR", "无法打开系统设置", null);
    }
  }

  /**
   * 检查屏幕是否保持常亮
   */
  private void checkScreenKeepOn(MethodChannel.Result result) {
    try {
      // Reports true whenever FLAG_KEEP_SCREEN_ON is set in the window, whoever set it.
      boolean isKept = (_activity.getWindow().getAttributes().flags & 
                        android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
      result.success(isKept);
    } catch (Exception e) {
      Log.e(TAG, "检查屏幕常亮状态失败", e);
      result.error("CHECK_ERROR", "无法检查屏幕状态", null);
    }
  }

  /**
   * 设置屏幕保持常亮状态
   */
  private void setScreenKeepOn(MethodCall call, MethodChannel.Result result) {
    try {
      // A missing or null "on" argument clears the flag, the same as false.
      Boolean keepOn = call.argument("on");
      if (keepOn != null && keepOn) {
        Log.d(TAG, "设置屏幕保持常亮");
        _activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      } else {
        Log.d(TAG, "取消屏幕保持常亮");
        _activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
      result.success(null);
    } catch (Exception e) {
      Log.e(TAG, "设置屏幕常亮状态失败", e);
      result.error("KEEP_ON_ERROR", "无法设置屏幕状态", null);
    }
  }

  /**
   * 安装APK文件
   */
  private void installApk(MethodCall call, MethodChannel.Result result) {
    try {
      String apkPath = call.argument("path");
      // Both null and an empty path get PATH_ERROR before any install is attempted.
      if (TextUtils.isEmpty(apkPath)) {
        result.error("PATH_ERROR", "APK路径不能为空", null);
        return;
      }
      
      // Success here only means installApk returned without throwing.
      new InstallApkUtil().installApk(_activity, apkPath);
      result.success(null);
    } catch (Exception e) {
      Log.e(TAG, "安装APK失败", e);
      result.error("INSTALL_ERROR", "APK安装失败: " + e.getMessage(), null);
    }
  }

  /**
   * 设置系统UI覆盖层的可见性
   */
  private void setSystemChromeEnabledSystemUIOverlays(List<?> overlays) {
    // 默认隐藏状态栏和导航栏，沉浸式显示
    int stableUi = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    // Example: ["SystemUiOverlay.top"] clears FULLSCREEN, so the status bar shows while navigation
    // stays hidden. An empty list keeps both hidden, unknown entries are ignored, and repeated
    // entries clear the same bit again.
    for (Object overlay : overlays) {
        // 显示状态栏
        if ("SystemUiOverlay.top".equals(overlay)) {
            stableUi = stableUi & (~View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // 显示导航栏
        if ("SystemUiOverlay.bottom".equals(overlay)) {
            stableUi = stableUi & (~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
    // The whole mask is applied at once, replacing any visibility flags set earlier.
    _activity.getWindow().getDecorView().setSystemUiVisibility(stableUi);

  }
}

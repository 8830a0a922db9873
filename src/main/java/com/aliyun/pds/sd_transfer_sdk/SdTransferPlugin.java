/*
 * Flutter plugin entry point. When attached to an engine it registers the asset, transfer and
 * inspect APIs on the engine's messenger and handles the method channel for settings and the
 * transfer service. Most channel calls write into the shared TransferConfig singleton; the service
 * calls start or stop SDTransferService. Every success or error reply goes through ResultWrap,
 * which posts it to the main thread.
 */
package com.aliyun.pds.sd_transfer_sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * SdTransferPlugin
 */
public class SdTransferPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;
    /**
     * Application context, stored statically when the plugin attaches; it is used to create the
     * diagnosis and transfer objects and to start or stop the service.
     */
    public static Context appContext;
    /**
     * Task count last sent to the service; a start request is skipped when the count has not
     * changed.
     */
    private int mTaskNums = 0;
    /**
     * Main-thread Handler used by ResultWrap to send replies.
     */
    Handler handler;
    static final String TAG = "SdTransferPlugin";

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        handler = new Handler(Looper.getMainLooper());
        appContext = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.mivano.smartdriver/sd_transfer_sdk");
        //资产模块
        AssetEntityAPI.AssetEntityApi.setUp(flutterPluginBinding.getBinaryMessenger(), new AssetEntityAPIImpl());
        //传输模块
        TransferAPIImpl transferAPIImpl = new TransferAPIImpl(appContext);
        TransferAPI.TransferApi.setUp(flutterPluginBinding.getBinaryMessenger(),transferAPIImpl);
        // The task manager keeps the messenger so it can send task callbacks back to Flutter.
        TransferTaskManager.getInstance().setupCallback(flutterPluginBinding.getBinaryMessenger());
        //诊断模块
        InspectAPIImpl inspectAPI = new InspectAPIImpl(appContext);
        InspectAPI.InspectApi.setUp(flutterPluginBinding.getBinaryMessenger(), inspectAPI);
        // Must follow construction: InspectAPIImpl sends no progress or results until its callback
        // exists.
        inspectAPI.setupWithCallback(flutterPluginBinding.getBinaryMessenger());
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        // Passing null clears the handlers registered on attach, so Flutter calls made after
        // detaching no longer reach these objects.
        TransferAPI.TransferApi.setUp(binding.getBinaryMessenger(), null);
        InspectAPI.InspectApi.setUp(binding.getBinaryMessenger(), null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result rawResult) {
        // The wrapper makes every success or error reply run on the main thread, even when the
        // branch below runs elsewhere.
        MethodChannel.Result result = new ResultWrap(rawResult, handler);
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if ("plugin.userId".equals(call.method)) {
            String userId = call.argument("userId");
            // The user id is written only when it differs from the stored one; TransferConfig also
            // ignores an empty id.
            if (!TextUtils.equals(TransferConfig.getInstance().getUserId(), userId)) {
                TransferConfig.getInstance().setUserId(userId);
            }
            result.success(null);
        } else if ("upload.authToken".equals(call.method)) {
            String authToken = call.argument("authToken");
            TransferConfig.getInstance().setAuthToken(authToken);
            result.success(null);
        } else if ("plugin.userAgent".equals(call.method)) {
            String userAgent = call.argument("userAgent");
            TransferConfig.getInstance().setUserAgent(userAgent);
            result.success(null);
        }  else if ("upload.host".equals(call.method)) {
            String host = call.argument("host");
            TransferConfig.getInstance().setHost(host);
            result.success(null);
        } else if ("download.expires".equals(call.method)) {
            int seconds = call.argument("seconds");
            TransferConfig.getInstance().setExpireSecond(seconds);
            result.success(null);
        } else if ("upload.driveId".equals(call.method)) {
            String driveId = call.argument("driveId");
            TransferConfig.getInstance().setDriveId(driveId);
            result.success(null);
        } else if ("upload.maxConcurrentCount".equals(call.method)) {
            int count = call.argument("count");
            TransferConfig.getInstance().setUploadConcurrentCount(count);
            result.success(null);
        } else if ("download.maxConcurrentCount".equals(call.method)) {
            int count = call.argument("count");
            TransferConfig.getInstance().setDownloadConcurrentCount(count);
            result.success(null);
        } else if ("download.directory".equals(call.method)) {
            // Returns the external storage root path instead of storing a value.
            result.success(Environment.getExternalStorageDirectory().getAbsolutePath());
        } else if ("upload.isFast".equals(call.method)) {
            boolean isFast = call.argument("isFast");
            TransferConfig.getInstance().setCanFastUpload(isFast);
            result.success(null);
        }else if ("plugin.startService".equals(call.method)) {
            int nums = call.argument("taskNums"); // int
            // 与之前不一样，触发调用服务，需要重新更新下
            if (nums != mTaskNums) {
                try {
                    Intent intent = new Intent(appContext, SDTransferService.class);
                    intent.putExtra(SDTransferService.TRANSFER_TASK_NUMS, nums);
                    // On Android O and later a background start must use startForegroundService;
                    // the service meets the matching rule by calling startForeground in onCreate.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        appContext.startForegroundService(intent);
                    } else {
                        appContext.startService(intent);
                    }
                } catch (Exception e) {
                    // The count is not stored on failure, so the next request with the same count
                    // tries again.
                    result.error("SERVICE_ERROR", e.getMessage(), null);
                    return;
                }
                mTaskNums = nums;
            }
            result.success(null);
        } else if ("plugin.stopService".equals(call.method)) {// 停止服务
            Intent intent = new Intent(appContext, SDTransferService.class);
            appContext.stopService(intent);
            result.success(null);
        }
        else {
            result.notImplemented();
        }
    }

    /**
     * Forwards replies to the original result on the Handler's thread. success and error are
     * posted, while notImplemented is called directly on the current thread.
     */
    static class ResultWrap implements MethodChannel.Result {
        MethodChannel.Result origin;
        Handler handler;

        ResultWrap(MethodChannel.Result result, Handler handler) {
            this.handler = handler;
            this.origin = result;
        }

        @Override
        public void success(final Object o) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    origin.success(o);
                }
            });
        }

        @Override
        public void error(final String errorCode, final String errorMessage, final Object errorDetails) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    origin.error(errorCode, errorMessage, errorDetails);
                }
            });
        }

        @Override
        public void notImplemented() {
            origin.notImplemented();
        }
    }
}

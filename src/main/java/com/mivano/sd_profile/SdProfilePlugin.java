/*
 * A Flutter plugin that, on attach, stores the application context in a static field shared by all
 * instances. It opens the "com.aliyun.pds/sd_profile" method channel with itself as handler. It
 * also binds FeedbackNativeApi host calls to a FeedbackImpl that can call back into Dart through
 * FeedbackFlutterApi. onMethodCall is empty, so calls on that channel get no reply. Detaching
 * removes the channel handler.
 */
package com.mivano.sd_profile;

import android.content.Context;

import com.aliyun.pds.sd_profile.feedback.FeedbackImpl;
import com.aliyun.pds.sd_profile.feedback.api.FeedbackFlutterAPI;
import com.aliyun.pds.sd_profile.feedback.api.FeedbackNativeAPI;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class SdProfilePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private static Context appContext;
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        appContext = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "com.aliyun.pds/sd_profile");
        channel.setMethodCallHandler(this);

        FeedbackFlutterAPI.FeedbackFlutterApi feedbackFlutterAPI = new FeedbackFlutterAPI.FeedbackFlutterApi(flutterPluginBinding.getBinaryMessenger());
        // FeedbackImpl gets the Dart-side API object so it can send calls back to Flutter.
        FeedbackNativeAPI.FeedbackNativeApi.setUp(flutterPluginBinding.getBinaryMessenger(), new FeedbackImpl(feedbackFlutterAPI));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

}

/*
 * Exposes sharing calls and install checks to Dart through a MethodChannel and streams share
 * outcomes back through an EventChannel. onAttachedToEngine registers both channels.
 * onAttachedToActivity stores the host activity in a static weak reference, which most calls read,
 * and registers for activity results, which are forwarded to ShareSDK. onMethodCall maps each
 * method name to a ShareSDK call with a SHARE_MEDIA target, or to an install check on one of the
 * package constants. It replies to Dart as soon as that call returns. The event sink and the
 * activity are static, so every instance of the plugin shares them.
 */
package com.mivano.databox.sd_sharekit;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SdSharekitPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener {

    /**
     * Both channel names must match the names used on the Dart side, or calls and events never
     * reach this class.
     */
    private static final String PLUGIN_METHOD_NAME = "sd_sharekit_method";
    private static final String PLUGIN_RESULT_NAME = "com.mivano.smartdrive/sd_share/result_event";

    private MethodChannel mMethodChannel;
    /**
     * Held weakly, so a finished activity can still be collected, in which case get() returns
     * null. The field itself is null before the first activity attach and again after
     * onDetachedFromActivity.
     */
    private static WeakReference<Activity> mActivity;
    /**
     * Set by onListen and cleared by onCancel. Because it is static, a later engine attach sees
     * whatever sink an earlier listener left.
     */
    private static EventChannel.EventSink result_event;
    /**
     * Package names passed to SoftwareInstallationHelper.isInstall by the checkInstall* branches.
     */
    private static final String WB = "com.sina.weibo";
    private static final String WX = "com.tencent.mm";
    private static final String QQ = "com.tencent.mobileqq";
    private static final String DD = "com.alibaba.android.rimet";
    private static final int REQURST = 10103;

    private static final String TAG = "-------SdSharekitPlugin";

    /**
     * Share targets passed to ShareSDK. Each share* branch picks one from its method-name suffix;
     * for example, shareWebToWXTimeline uses WEIXIN_CIRCLE and shareWebToWXContact uses WEIXIN.
     */
    enum SHARE_MEDIA {
        QZONE,
        QQ,
        WEIXIN,
        WEIXIN_CIRCLE,
        DINGTALK
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // Incoming Dart calls on this channel are routed to onMethodCall.
        mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), PLUGIN_METHOD_NAME);
        mMethodChannel.setMethodCallHandler(this);

        // onListen runs when Dart subscribes to the result stream. It stores the sink and hands it
        // to ShareSDK, which is how share outcomes get back to Dart.
        new EventChannel(flutterPluginBinding.getBinaryMessenger(), PLUGIN_RESULT_NAME).setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                result_event = events;
                ShareSDK.getInstance().setEventReslut(result_event);
            }

            @Override
            public void onCancel(Object arguments) {
                result_event = null;
            }
        });
        // Passes whatever sink is stored now. This is null until a Dart listener has subscribed,
        // or it is a sink left from an earlier attach. onListen passes the live sink again once
        // one arrives.
        ShareSDK.getInstance().setEventReslut(result_event);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Removes the handler before dropping the channel, so no more calls reach this instance.
        // The event channel and the static fields are left as they are.
        mMethodChannel.setMethodCallHandler(null);
        mMethodChannel = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Replaces any earlier reference, so after a reattach the plugin points at the new
        // activity.
        mActivity = new WeakReference<>(binding.getActivity());
        // Registers for results on every attach, including each reattach after a configuration
        // change.
        binding.addActivityResultListener(this);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // A reattach is handled exactly like a first attach: the new activity is stored and the
        // listener is added to the new binding.
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        // After this, any branch of onMethodCall that reads mActivity needs a new attach first,
        // since it calls get() on this field.
        mActivity = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Each branch compares call.method with a fixed name. Any other name ends in
        // notImplemented.
        if ("getPlatformVersion".equals(call.method)) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if ("checkInstallDD".equals(call.method)) {
            // Reads mActivity, as the other install checks and every share branch do, so an
            // activity must be attached when these are called.
            result.success(SoftwareInstallationHelper.isInstall(mActivity.get(), DD));
        } else if ("checkInstallWeiBo".equals(call.method)) {
            result.success(SoftwareInstallationHelper.isInstall(mActivity.get(), WB));
        } else if ("checkInstallWX".equals(call.method)) {
            result.success(SoftwareInstallationHelper.isInstall(mActivity.get(), WX));
        } else if ("checkInstallQQ".equals(call.method)) {
            result.success(SoftwareInstallationHelper.isInstall(mActivity.get(), QQ));
        } else if ("shareTextToDD".equals(call.method)) {
            // The arguments are cast without a check. A null or empty map skips the share but
            // still reports success, and a missing "text" key is passed on as null.
            HashMap<String ,String> arguments = (HashMap<String, String>) call.arguments;
            if(arguments != null && arguments.size() > 0){
                String text = arguments.get("text");
                ShareSDK.getInstance().shareText(mActivity.get(),text,SHARE_MEDIA.DINGTALK);
            }
            result.success(null);
        } else if ("shareImageToDD".equals(call.method)) {
            // Image bytes arrive under the imageData key. The same rule applies: a null or empty
            // map means no share, but the reply is still success.
            HashMap<String ,byte[]> arguments = (HashMap<String, byte[]>) call.arguments;
            if(arguments != null && arguments.size() > 0){
                byte[] imageData = arguments.get("imageData");
                ShareSDK.getInstance().shareImage(mActivity.get(),imageData,SHARE_MEDIA.DINGTALK);
            }
            result.success(null);
        } else if ("shareWebToDD".equals(call.method)) {
            HashMap<String ,String> arguments = (HashMap<String, String>) call.arguments;
            if(arguments != null && arguments.size() > 0){
                String web = arguments.get("web");
                String thumbUrl = arguments.get("thumbUrl");
                String title = arguments.get("title");
                String description = arguments.get("description");
                // ShareSDK takes title and description before web and thumbUrl, which is a
                // different order from the one in which they are read here.
                ShareSDK.getInstance().shareUrl(mActivity.get(),title,description,web,thumbUrl, SHARE_MEDIA.DINGTALK);
            }
            result.success(null);
        } else if ("shareTextToQQContact".equals(call.method)) {
            HashMap<String ,String> arguments = (HashMap<String, String>) call.arguments;
            if(arguments != null && arguments.size() > 0){
                String text = arguments.get("text");
                Log.d(TAG, text);
                // Text for the QQ contact target goes through shareTextQQ instead of shareText
                // with a SHARE_MEDIA value, unlike every other text branch.
                ShareSDK.getInstance().shareTextQQ(mActivity.get(),text);
            }
            result.success(null);
        } else if ("shareImageToQQContact".equals(call.method)) {
            HashMap<String ,byte[]> arguments = (HashMap<String, byte[]>) call.arguments;
            if(arguments != null && arguments.size() > 0){
                byte[] imageData = arguments.get("imageData");
                ShareSDK.getInstance().shareImage(mActivity.get(),imageData, SHARE_MEDIA.QQ);
                Log.d(TAG, "shareImageToQQContact");
            }
            result.success(null);
        } else if ("shareWebToQQContact".equals(call.method)) {
            HashMap<String ,String> arguments = (HashMap<String, String>) call.arguments;
            if(arguments != null && arguments.size() > 0){
                String web = arguments.get("web");
                String thumbUrl = arguments.get("thumbUrl");
                String title = arguments.get("title");
                String description = arguments.get("description");
                ShareSDK.getInstance().shareUrl(mActivity.get(),title,description,web,thumbUrl, SHARE_MEDIA.QQ);
                Log.d(TAG, "shareWebToQQContact");
            }
            result.success(null);
        } else if ("shareTextToQZone".equals(call.method)) {
            HashMap<String ,String> arguments = (HashMap<String, String>) call.arguments;
            if(arguments != null && arguments.size() > 0){
                String text = arguments.get("text");
                Log.d(TAG, text);
                ShareSDK.getInstance().shareText(mActivity.get(),text,SHARE_MEDIA.QZONE);
            }
            result.success(null);
        } else if ("shareImagesToQZone".equals(call.method)) {
            HashMap<String ,byte[]> arguments = (HashMap<String, byte[]>) call.arguments;
            if(arguments != null && arguments.size() > 0){
                byte[] imageData = arguments.get("imageData");
                Log.d(TAG, "shareImagesToQZone");
                ShareSDK.getInstance().shareImage(mActivity.get(),imageData,SHARE_MEDIA.QZONE);
            }
            result.success(null);
        } else if ("shareWebToQZone".equals(call.method)) {
            HashMap<String ,String> arguments = (HashMap<String, String>) call.arguments;
            if(arguments != null && arguments.size() > 0){
                String web = arguments.get("web");
                String thumbUrl = arguments.get("thumbUrl");
                String title = arguments.get("title");
                String description = arguments.get("description");
                ShareSDK.getInstance().shareUrl(mActivity.get(),title,description,web,thumbUrl, SHARE_MEDIA.QZONE);
                Log.d(TAG, "shareWebToQZone");
            }
            result.success(null);
        } else if ("shareTextToWXContact".equals(call.method)) {
            HashMap<String ,String> arguments = (HashMap<String, String>) call.arguments;
            if(arguments != null && arguments.size() > 0){
                String text = arguments.get("text");
                Log.e(TAG, "onMethodCall: "+ text);
                ShareSDK.getInstance().shareText(mActivity.get(),text,SHARE_MEDIA.WEIXIN);
            }
            result.success(null);
        } else if ("shareImageToWXContact".equals(call.method)) {
            HashMap<String ,byte[]> arguments = (HashMap<String, byte[]>) call.arguments;
            if(arguments != null && arguments.size() > 0){
                byte[] imageData = arguments.get("imageData");
                ShareSDK.getInstance().shareImage(mActivity.get(),imageData,SHARE_MEDIA.WEIXIN);
                Log.d(TAG, "shareImageToWXContact");
            }
            result.success(null);
        } else if ("shareWebToWXContact".equals(call.method)) {
            HashMap<String ,String> arguments = (HashMap<String, String>) call.arguments;
            if(arguments != null && arguments.size() > 0){
                String web = arguments.get("web");
                String thumbUrl = arguments.get("thumbUrl");
                String title = arguments.get("title");
                String description = arguments.get("description");
                ShareSDK.getInstance().shareUrl(mActivity.get(),title,description,web,thumbUrl,SHARE_MEDIA.WEIXIN);
                Log.d(TAG, "shareWebToWXContact");
            }
            result.success(null);
        } else if ("shareTextToWXTimeline".equals(call.method)) {
            HashMap<String ,String> arguments = (HashMap<String, String>) call.arguments;
            if(arguments != null && arguments.size() > 0){
                String text = arguments.get("text");
                Log.d(TAG, "shareTextToWXTimeline");
                ShareSDK.getInstance().shareText(mActivity.get(),text,SHARE_MEDIA.WEIXIN_CIRCLE);
            }
            result.success(null);
        } else if ("shareImageToWXTimeline".equals(call.method)) {
            HashMap<String ,byte[]> arguments = (HashMap<String, byte[]>) call.arguments;
            if(arguments != null && arguments.size() > 0){
                byte[] imageData = arguments.get("imageData");
                ShareSDK.getInstance().shareImage(mActivity.get(),imageData,SHARE_MEDIA.WEIXIN_CIRCLE);
                Log.d(TAG, "shareImageToWXTimeline");
            }
            result.success(null);
        } else if ("shareWebToWXTimeline".equals(call.method)) {
            HashMap<String ,String> arguments = (HashMap<String, String>) call.arguments;
            if(arguments != null && arguments.size() > 0){
                String web = arguments.get("web");
                String thumbUrl = arguments.get("thumbUrl");
                String title = arguments.get("title");
                String description = arguments.get("description");
                ShareSDK.getInstance().shareUrl(mActivity.get(),title,description,web,thumbUrl,SHARE_MEDIA.WEIXIN_CIRCLE);
                Log.d(TAG, "shareWebToWXTimeline");
            }
            result.success(null);
        } else if ("openDDApp".equals(call.method)) {
            // Uses no activity, so this branch works before onAttachedToActivity has run.
            ShareSDK.getInstance().openDDApp();
            result.success(null);
        } else if ("authDD".equals(call.method)) {
            // Replies to Dart with the value that sendAuth returns.
            result.success(ShareSDK.getInstance().sendAuth());
        } else if ("shareInit".equals(call.method)) {
            // Hands the current activity to ShareSDK and always reports true. It reads mActivity,
            // so it needs an attached activity.
            ShareSDK.getInstance().setApiContext(mActivity.get());
            result.success(true);
        }else {
            result.notImplemented();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result on whatever its requestCode. Returning false leaves the result
        // unclaimed, so other listeners on the binding still receive it.
        ShareSDK.getInstance().setTencentActivityResult(requestCode, resultCode, data);
        return false;
    }
}

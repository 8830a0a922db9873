package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers every plugin of the app with the engine. A plugin that fails to register is logged and
 * the others still register.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new com.taobao.highavailable.HighAvailablePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin high_available, com.taobao.highavailable.HighAvailablePlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.example.sd_webview.SdWebviewPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin sd_webview, com.example.sd_webview.SdWebviewPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.aliyun.pds.sd_login.SdLoginPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin sd_login, com.aliyun.pds.sd_login.SdLoginPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.mivano.databox.sd_filepicker.SdFilepickerPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin sd_filepicker, com.mivano.databox.sd_filepicker.SdFilepickerPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.aliyun.pds.sd_image_adaptor.SdImageAdaptorPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin sd_image_adaptor, com.aliyun.pds.sd_image_adaptor.SdImageAdaptorPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.aliyun.sd_photo_album_picker.SdPhotoAlbumPickerPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin sd_photo_album_picker, com.aliyun.sd_photo_album_picker.SdPhotoAlbumPickerPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.aliyun.sd_tracker.sd_tracker.SdTrackerPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin sd_tracker, com.aliyun.sd_tracker.sd_tracker.SdTrackerPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.mivano.sd_profile.SdProfilePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin sd_profile, com.mivano.sd_profile.SdProfilePlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.aliyun.sd_platform_swift.SdPlatformSwiftPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin sd_platform_swift, com.aliyun.sd_platform_swift.SdPlatformSwiftPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.mivano.databox_sd_platform.SdPlatformPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin sd_platform, com.mivano.databox_sd_platform.SdPlatformPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.mivano.databox.sd_sharekit.SdSharekitPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin sd_sharekit, com.mivano.databox.sd_sharekit.SdSharekitPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.aliyun.pds.mediaplayer.SDMediaPlayerPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin mediaplayer, com.aliyun.pds.mediaplayer.SDMediaPlayerPlugin", e);
        }
        try {
            com.example.sd_preview.SdPreviewPlugin.registerWith(new io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry(flutterEngine).registrarFor("com.example.sd_preview.SdPreviewPlugin"));
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin sd_preview, com.example.sd_preview.SdPreviewPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.aliyun.pds.sd_transfer_sdk.SdTransferPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin sd_transfer_sdk, com.aliyun.pds.sd_transfer_sdk.SdTransferPlugin", e);
        }
    }
}

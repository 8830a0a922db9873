/*
 * Wires the native media side when the Flutter engine attaches: one MediaAudioPlayerImpl serves
 * MediaPlayerApi, the Flutter callback channel is stored globally, backup-live calls go to
 * BackupLiveNativeImpl, and a video platform view factory is registered. On detach, both host APIs
 * are set up with null and the audio service is stopped.
 */
package com.aliyun.pds.mediaplayer

import android.content.Context

import com.aliyun.pds.mediaplayer.video.VideoViewFactory
import com.aliyun.pds.sd_photo_view.backupLive.api.BackupLiveNativeAPI
import com.aliyun.pds.sd_photo_view.backupLive.api.BackupLiveNativeImpl

import io.flutter.embedding.engine.plugins.FlutterPlugin

class SDMediaPlayerPlugin : FlutterPlugin {

    private lateinit var mContext: Context
    private lateinit var audioPlayerApi: MediaAudioPlayerImpl

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        mContext = flutterPluginBinding.applicationContext

        audioPlayerApi = MediaAudioPlayerImpl(mContext)
        MediaPlayerApi.setUp(flutterPluginBinding.binaryMessenger, audioPlayerApi)
        // Must run before any service binding, because AudioPlayerService reads audioFlutterApi
        // when it is constructed.
        MediaAudioFlutterApiInstance.setUp(flutterPluginBinding.binaryMessenger)
        BackupLiveNativeAPI.BackupLiveNativeApi.setUp(flutterPluginBinding.binaryMessenger, BackupLiveNativeImpl(mContext))
        flutterPluginBinding.platformViewRegistry
            .registerViewFactory("com.flutter_to_native_sd_videoplayer_view", VideoViewFactory(flutterPluginBinding))
    }

    override fun onDetachedFromEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        MediaPlayerApi.setUp(flutterPluginBinding.binaryMessenger, null)
        BackupLiveNativeAPI.BackupLiveNativeApi.setUp(flutterPluginBinding.binaryMessenger, null)
        // Unbinding throws when Dart never started the service, and then there is nothing to unbind.
        runCatching { audioPlayerApi.stopService {} }
    }
}

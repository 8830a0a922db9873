/*
 * Hosts one ExoPlayer per Flutter platform view and wires it to Dart in both directions. At
 * construction the player is built and an ExoMediaPlayerApi for it is registered under the channel
 * suffix video_<viewId>. A MediaPlayerFlutterApi on the same suffix is kept for sending status,
 * errors and position back. A player listener turns state changes into those messages and starts
 * or stops a 500 ms position loop on the main thread. getView() builds the view once and attaches
 * the player to its TextureView surface when that surface appears, and dispose() unregisters the
 * channel and releases the player.
 */
package com.aliyun.pds.mediaplayer.video

import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.aliyun.pds.mediaplayer.R

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.platform.PlatformView

import com.aliyun.pds.mediaplayer.ErrorInfo
import com.aliyun.pds.mediaplayer.MediaInfo
import com.aliyun.pds.mediaplayer.MediaPlayerApi
import com.aliyun.pds.mediaplayer.MediaPlayerFlutterApi
import com.aliyun.pds.mediaplayer.MediaPlayerStatus

class ExoVideoView(val flutterPluginBinding: FlutterPlugin.FlutterPluginBinding, private val viewId: Int, args: Any?): PlatformView {
    private var videoPlayer: ExoPlayer? = null
    private var view: View? = null
    private var texture: TextureView? = null
    /**
     * Kept so the same Surface can be detached from the player and released when the texture goes
     * away.
     */
    private var videoSurface: Surface? = null
    /**
     * Bound to the main looper, so the position loop runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var flutterApi :MediaPlayerFlutterApi

    init {
        videoPlayer = ExoPlayer.Builder(this.flutterPluginBinding.applicationContext).build()
        // The suffix makes each view's channel names distinct, so several players can run side by
        // side.
        MediaPlayerApi.setUp(
            this.flutterPluginBinding.binaryMessenger,
            ExoMediaPlayerApi(videoPlayer!!, this.flutterPluginBinding.applicationContext),
            "video_$viewId"
        )
        flutterApi = MediaPlayerFlutterApi(this.flutterPluginBinding.binaryMessenger, "video_$viewId")
        videoPlayer!!.addListener(object : Player.Listener {
            // isPlaying is true only while playback actually advances, not while buffering or
            // paused, so the position loop runs only then.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                Log.d("Player", "isPlaying: $isPlaying")
                if (isPlaying) {
                    startProgressCallback()
                } else {
                    stopProgressCallback()
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                Log.d("Player", "playbackState: $playbackState")
                when (playbackState) {
                    // READY can recur for the same media, for example after buffering, so
                    // PREPARED, and maybe PLAYING, can be sent many times. PLAYING goes out only
                    // from the reply to PREPARED, once Dart has answered.
                    Player.STATE_READY -> {
                        // 准备完成
                        flutterApi.onStatusChanged(MediaPlayerStatus.PREPARED) {
                            // Only while meant to play: ready again after a pause, it stays paused.
                            if (videoPlayer?.playWhenReady == true) {
                                videoPlayer?.play()
                                flutterApi.onStatusChanged(MediaPlayerStatus.PLAYING) {}
                            }
                        }
                    }
                    // With REPEAT_MODE_ALL set by load(), a single item wraps around and never
                    // reaches ENDED, so COMPLETED is not sent while looping.
                    Player.STATE_ENDED -> {
                        // 播放完成

                        flutterApi.onStatusChanged(MediaPlayerStatus.COMPLETED) {}
                    }
                    else -> {
                        // 此处可根据具体的返回类型进行处理
                    }
                }
            }

            // The media3 code is mapped first. Dart then gets the error details followed by the
            // ERROR status, and both replies are ignored.
            override fun onPlayerError(error: PlaybackException) {
                val errorCode = formatErrorCode(error.errorCode)
                val errorMessage = error.message


                Log.d("ExoPlayer", "error: ${errorCode}, message: $errorMessage")

                flutterApi.onError(ErrorInfo(errorMessage, errorCode.toLong()), {})
                flutterApi.onStatusChanged(MediaPlayerStatus.ERROR) {}
            }
        })
    }

    private fun stopProgressCallback() {
        handler.removeCallbacks(runnable)
    }

    private fun startProgressCallback() {
        // Removing first keeps a single tick chain queued. Without it, two calls in a row would
        // run two loops and double the update rate.
        handler.removeCallbacks(runnable)
        handler.post(runnable)
    }

    /**
     * Each tick sends position and duration in milliseconds, then reposts itself only while still
     * playing, so the chain also ends by itself once playback stops.
     */
    private val runnable = object : Runnable {
        override fun run() {
            if (null != videoPlayer && videoPlayer!!.isPlaying) {
                flutterApi.onPositionChanged(
                    MediaInfo(
                        videoPlayer?.currentPosition?.toDouble() ?: 0.toDouble(),
                        videoPlayer?.duration?.toDouble() ?: 0.toDouble()
                    )
                ) {}
                handler.postDelayed(this, 500)
            }
        }
    }

    /**
     * The first call inflates and caches the view, and later calls return that same view with its
     * listener.
     */
    override fun getView(): View {
        if (null != view) {
            return view as View
        }
        view = LayoutInflater.from(flutterPluginBinding.applicationContext).inflate(R.layout.video_view, FrameLayout(
            flutterPluginBinding.applicationContext), false)
        view!!.layoutParams = FrameLayout.LayoutParams(1080, 540)
        texture = view!!.findViewById<TextureView?>(R.id.texture_view)

        texture?.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                Log.d("VideoView", "******** onSurfaceTextureAvailable ***********")
                videoSurface = Surface(surface)
                // Until this runs, the player has nothing to draw video into.
                videoPlayer?.setVideoSurface(videoSurface)
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

            }

            // The surface is detached from the player before it is released. Returning true lets
            // the TextureView release the SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                videoPlayer?.clearVideoSurface(videoSurface)
                videoSurface?.release()
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }
        }

        return view!!
    }

    override fun dispose() {
        // Passing null removes this view's Dart handlers before the player is released, so later
        // calls on this channel are no longer routed here.
        MediaPlayerApi.setUp(flutterPluginBinding.binaryMessenger, null, "video_$viewId")
        videoPlayer?.release()
    }
}

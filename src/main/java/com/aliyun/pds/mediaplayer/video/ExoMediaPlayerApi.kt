/*
 * Adapts an ExoPlayer to the MediaPlayerApi interface that Dart calls through, and forwards each
 * call to the player passed in. load() must run first: it sets looping and auto-play, builds a
 * media source for the path type, and prepares the player. The transport methods then act on that
 * loaded media. Several interface methods do nothing here, and the service calls report success at
 * once.
 */
package com.aliyun.pds.mediaplayer.video

import android.content.Context
import android.util.Log

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.FileDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource

import com.aliyun.pds.mediaplayer.MediaInfo
import com.aliyun.pds.mediaplayer.MediaPlayerApi
import com.aliyun.pds.mediaplayer.MediaPlayerParams
import com.aliyun.pds.mediaplayer.MediaPlayerScaleMode

class ExoMediaPlayerApi(private val player: ExoPlayer, private val context: Context) : MediaPlayerApi {

    override fun resume() {
        player.play()
    }

    override fun play() {
        player.play()
    }

    override fun pause() {
        player.pause()
    }

    override fun stop() {
        player.stop()
    }

    override fun restart() {
        // stop() drops the loaded media but keeps the media source, so prepare() can load it
        // again, from the start.
        player.stop()
        // The position moves to 0 before prepare(), so loading begins at the start. playWhenReady
        // is left as it was, so playback resumes only if it was already set.
        player.seekTo(0)
        player.prepare()
    }

    override fun seekTo(position: Double) {
        // The position is taken in milliseconds and truncated, so 1500.9 seeks to 1500 ms.
        player.seekTo(position.toLong())
    }

    override fun setVolume(volume: Double) {
        // The player's own volume, from 0 (silent) to 1 (full).
        player.volume = volume.toFloat()
    }

    override fun setRate(rate: Double) {
        // 1.0 is normal speed, and 2.0 plays twice as fast.
        player.setPlaybackSpeed(rate.toFloat())
    }

    override fun setLoop(loop: Boolean) {
    }

    override fun getScaleMode(): MediaPlayerScaleMode {
        return MediaPlayerScaleMode.SCALE_TO_FILL
    }

    override fun setScaleMode(mode: MediaPlayerScaleMode){
    }

    /**
     * Position and duration are in milliseconds. Before the media is known, duration is
     * C.TIME_UNSET, a large negative number, and the video size is 0 by 0.
     */
    override fun getMediaInfo(): MediaInfo {
        return MediaInfo(
            currentPos = player.currentPosition.toDouble(),
            duration = player.duration.toDouble(),
            width = player.videoSize.width.toLong(),
            height = player.videoSize.height.toLong()
        )
    }

    override fun release() {
        player.release()
    }

    override fun reset() {
    }

    override fun load(params: MediaPlayerParams) {
        Log.d("Api", "onLoad")
        // A null isLoop counts as false. REPEAT_MODE_ALL replays the single item endlessly.
        player.repeatMode = if (params.isLoop == true) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
        // Unless autoPlay is false, playback starts by itself once preparing finishes, with no
        // separate play() call.
        player.playWhenReady = params.autoPlay != false
        val mediaSource = when (params.type) {
            "network" -> {
                // Network paths are read as HLS playlists. DefaultDataSource sends http(s) URIs
                // through this HTTP factory and handles local schemes itself.
                val httpSourceFactory = DefaultHttpDataSource.Factory()
                val dataSourceFactory = DefaultDataSource.Factory(context, httpSourceFactory)
                HlsMediaSource.Factory(dataSourceFactory).createMediaSource(
                    MediaItem.fromUri(params.path!!)
                )
            }

            "file" -> {
                // Local files are read as one progressive stream straight from the file system.
                ProgressiveMediaSource.Factory(FileDataSource.Factory()).createMediaSource(
                    MediaItem.fromUri(params.path!!)
                )
            }

            else -> {
                null
            }
        }
        player.setMediaSource(mediaSource!!)
        // prepare() starts loading. Status and errors come back through the listener that
        // ExoVideoView adds to this same player.
        player.prepare()
    }

    override fun reloadPlayer() {
    }

    /**
     * Nothing is started here; the callback gets success at once.
     */
    override fun startService(callback: (Result<Unit>) -> Unit) {
        callback(Result.success(Unit))
    }

    override fun stopService(callback: (Result<Unit>) -> Unit) {
        callback(Result.success(Unit))
    }
}

/*
 * Bound Android service that owns one ExoPlayer for audio and reports its state to Dart through
 * MediaPlayerFlutterApi. Each onBind returns a new PlayerBinder, whose methods build, control and
 * query the player; initPlayer replaces any earlier player and attaches a listener that turns
 * ExoPlayer status, state and error callbacks into Flutter calls. While playing, a main-looper
 * Handler posts a runnable every 500 ms that sends position and duration. Audio focus is requested
 * on play and abandoned on destroy, and focus regain resumes playback only if the user had not
 * paused or stopped.
 */
package com.aliyun.pds.mediaplayer.audio.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.aliyun.pds.mediaplayer.MediaAudioFlutterApiInstance

import com.aliyun.pds.mediaplayer.ErrorInfo
import com.aliyun.pds.mediaplayer.MediaInfo
import com.aliyun.pds.mediaplayer.MediaPlayerEvent
import com.aliyun.pds.mediaplayer.MediaPlayerFlutterApi
import com.aliyun.pds.mediaplayer.MediaPlayerStatus

class AudioPlayerService : Service() {
    override fun onBind(intent: Intent): IBinder {
        return PlayerBinder()
    }

    /**
     * Uses the stream-type overload; audioManager is set only in onCreate, so this must not run
     * before it.
     */
    private fun requestAudioFocus() {
        audioManager!!.requestAudioFocus(
            onAudioFocusChangeListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
    }

    private var audioManager: AudioManager? = null
    private var onAudioFocusChangeListener: AudioManager.OnAudioFocusChangeListener? = null

    override fun onCreate() {
        super.onCreate()
        audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // A transient loss pauses just like a full loss; other codes, such as a loss that allows
        // ducking, match no branch and are ignored.
        onAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener {
            when (it) {
                AudioManager.AUDIOFOCUS_LOSS -> {
                    audioPlayer?.pause()
                }

                AudioManager.AUDIOFOCUS_GAIN -> {
                    // isKeepPlay is false after pause or stop, so regained focus does not restart
                    // a player the user halted; focus losses leave it true.
                    if (isKeepPlay) {
                        audioPlayer?.play()
                    }
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    audioPlayer?.pause()
                }
            }
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player, its progress ticks and the audio focus go with the service.
        audioPlayer?.release()
        audioPlayer = null
        handler.removeCallbacksAndMessages(null)
        audioManager?.abandonAudioFocus(onAudioFocusChangeListener)
        stopSelf()
    }

    /**
     * True at start and after play; pause and stop set it to false.
     */
    private var isKeepPlay = true

    var audioPlayer: ExoPlayer? = null

    /**
     * The main looper runs the progress runnable on the main thread.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Read at construction, so MediaAudioFlutterApiInstance.setUp must run before the system
     * creates this service.
     */
    val flutterApi: MediaPlayerFlutterApi = MediaAudioFlutterApiInstance.audioFlutterApi

    /**
     * Local binder that the same-process MediaAudioPlayerImpl casts directly; its members read and
     * replace the service's audioPlayer.
     */
    inner class PlayerBinder() : Binder() {
        fun initPlayer(path: String?, isLoop: Boolean, autoPlay: Boolean) {
            // A null path leaves any current player untouched.
            path ?: return
            // The old player is released before it is replaced, so the service keeps at most one
            // ExoPlayer.
            audioPlayer?.let {
                it.stop()
                it.release()
            }
            audioPlayer = ExoPlayer.Builder(applicationContext).build()
            val mediaItem = MediaItem.fromUri(path)
            audioPlayer?.setMediaItem(mediaItem)
            // With a single media item, REPEAT_MODE_ALL repeats that item.
            audioPlayer?.repeatMode = if (isLoop) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
            // With playWhenReady true, playback starts once prepare reaches STATE_READY, which
            // fires onIsPlayingChanged(true).
            audioPlayer?.playWhenReady = autoPlay
            audioPlayer?.prepare()
            audioPlayer!!.addListener(object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    super.onIsPlayingChanged(isPlaying)
                    if (isPlaying) {
                        flutterApi.onStatusChanged(MediaPlayerStatus.PLAYING) {}
                        // Each start of playback reschedules the 500 ms tick; the tick ends itself
                        // once isPlaying is false.
                        startProgressCallback()

                    } else {
                        // Sent for any move out of playing, including buffering, the end of the
                        // media and errors, so PAUSED can come before COMPLETED or ERROR.
                        flutterApi.onStatusChanged(MediaPlayerStatus.PAUSED) {}

                    }
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_BUFFERING -> {
                            // 缓冲中
                        }

                        Player.STATE_READY -> {
                            // STATE_READY can recur, e.g. after a seek or rebuffer, so PREPARED
                            // and PREPARE_DONE may reach Dart more than once.
                            flutterApi.onStatusChanged(MediaPlayerStatus.PREPARED) {}
                            // 准备好
                            flutterApi.onPlayerEvent(MediaPlayerEvent.PREPARE_DONE) {}
                        }

                        Player.STATE_ENDED -> {
                            // 播放结束
                            flutterApi.onStatusChanged(MediaPlayerStatus.COMPLETED) {}
                            flutterApi.onPlayerEvent(MediaPlayerEvent.COMPLETION) {}
                            removeProgressCallback()
                        }

                        Player.STATE_IDLE -> {
                            // 空闲状态
                            removeProgressCallback()
                        }
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                    // The Int PlaybackException code is widened to Long for ErrorInfo.
                    val errorCode = error.errorCode.toLong()
                    val message = error.message
                    flutterApi.onError(ErrorInfo(message, errorCode)) {}
                    flutterApi.onStatusChanged(MediaPlayerStatus.ERROR) {}
                }

            })
        }


        fun startProgressCallback() {
            // 播放时定时回调
            handler.removeCallbacks(progressRunnable)
            // removeCallbacks first, so repeated starts never queue two ticks; the first tick
            // comes 500 ms later.
            handler.postDelayed(progressRunnable, 500)
        }

        fun removeProgressCallback(){
            // 停止时移除回调
            handler.removeCallbacks(progressRunnable)
        }

        fun play() {
            requestAudioFocus()
            isKeepPlay = true
            audioPlayer?.play()
        }

        fun pause() {
            isKeepPlay = false
            audioPlayer?.pause()
            removeProgressCallback()
        }

        fun stop() {
            isKeepPlay = false
            audioPlayer?.stop()
        }

        /**
         * Pending ticks are cancelled; only startProgressCallback, called from
         * onIsPlayingChanged(true), schedules them again.
         */
        fun seek(position: Int) {
            removeProgressCallback()
            audioPlayer?.seekTo(position.toLong())
        }

        /**
         * Unlike stop, this leaves isKeepPlay unchanged.
         */
        fun reset() {
            audioPlayer?.stop()
        }

        fun dispose() {
            audioPlayer?.release()
        }

        /**
         * ExoPlayer gives milliseconds; duration is a negative sentinel while unknown, and both
         * values are null when no player exists.
         */
        fun getMediaInfo(): MediaInfo {
            val duration = audioPlayer?.duration?.toDouble()
            val position = audioPlayer?.currentPosition?.toDouble()
            return MediaInfo(position, duration, "")
        }
        val progressRunnable = object : Runnable {
            override fun run() {
                // Ends the chain when there is no player or it is not playing, so no tick reposts
                // after a pause.
                if (audioPlayer == null || audioPlayer?.isPlaying != true) return
                val position = audioPlayer?.currentPosition ?: 0
                val totalDuration = audioPlayer?.duration ?: 0
                val mediaInfo = MediaInfo(position.toDouble(), totalDuration.toDouble())
                flutterApi.onPositionChanged(mediaInfo) {}
                // Reposts itself every 500 ms, e.g. 3 s of play yields about six position updates.
                handler.postDelayed(this, 500)
            }
        }
    }
}

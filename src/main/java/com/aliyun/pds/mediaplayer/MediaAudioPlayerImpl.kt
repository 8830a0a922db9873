/*
 * Serves the Dart-facing MediaPlayerApi for audio by binding to AudioPlayerService and forwarding
 * each call to the PlayerBinder it gets back. startService only asks for the bind; the binder
 * arrives later in onServiceConnected, which then tells Dart through onServiceStarted. load and
 * getMediaInfo dereference the binder with !!, so Dart should wait for that signal before calling
 * them, while the other forwarding calls do nothing until then.
 */
package com.aliyun.pds.mediaplayer

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import com.aliyun.pds.mediaplayer.audio.service.AudioPlayerService

class MediaAudioPlayerImpl(
    private val mContext: Context,
) : MediaPlayerApi {

    /**
     * Null until the bind completes.
     */
    private var mBinder: AudioPlayerService.PlayerBinder? = null
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mBinder = service as AudioPlayerService.PlayerBinder
            // Reads the lateinit Flutter API, so MediaAudioFlutterApiInstance.setUp must already
            // have run.
            MediaAudioFlutterApiInstance.audioFlutterApi.onServiceStarted(true) {}
        }
        override fun onServiceDisconnected(name: ComponentName) {}
    }

    override fun startService(callback: (Result<Unit>) -> Unit) {
        val intent = Intent(mContext, AudioPlayerService::class.java)
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
        // Success is reported as soon as the bind is requested, before the connection exists.
        callback.invoke(Result.success(Unit))
    }

    override fun stopService(callback: (Result<Unit>) -> Unit) {
        val intent = Intent(mContext, AudioPlayerService::class.java)
        // Unbinding drops this client, so a service that was only bound can be destroyed once no
        // clients remain.
        mContext.unbindService(mConnection)
        mContext.stopService(intent)
        callback.invoke(Result.success(Unit))
    }

    override fun getMediaInfo(): MediaInfo {
        return mBinder!!.getMediaInfo()
    }

    /**
     * Same effect as release: the binder's dispose releases the current ExoPlayer, and the next
     * load builds a new one.
     */
    override fun reloadPlayer() {
        mBinder?.dispose()
    }

    override fun reset() {
        mBinder?.reset()
    }

    override fun resume() {
        mBinder?.play()
    }

    override fun play() {
        mBinder?.play()
    }

    override fun pause() {
        mBinder?.pause()
    }

    override fun stop() {
        mBinder?.stop()
    }

    override fun seekTo(position: Double) {
        // The fraction is dropped, e.g. 1500.9 becomes 1500, and ExoPlayer's seekTo takes the
        // value as milliseconds.
        mBinder?.seek(position.toInt())
    }

    override fun getScaleMode(): MediaPlayerScaleMode {
        TODO("Not yet implemented")
    }

    override fun release() {
        mBinder?.dispose()
    }

    override fun restart() {
    }

    override fun setLoop(loop: Boolean) {
    }

    override fun setRate(rate: Double) {
    }

    override fun setScaleMode(mode: MediaPlayerScaleMode) {

    }

    override fun setVolume(volume: Double) {
    }

    /**
     * Null isLoop and autoPlay both default to true; a null path makes initPlayer return without
     * building a player.
     */
    override fun load(params: MediaPlayerParams) {
        val path = params.path
        val loop = params.isLoop ?: true
        val autoPlay = params.autoPlay ?: true
        mBinder!!.initPlayer(path, loop, autoPlay)
    }
}

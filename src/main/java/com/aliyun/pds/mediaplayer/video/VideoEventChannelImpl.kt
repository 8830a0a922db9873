/*
 * Sends player events, status changes and errors from native code to Dart through a
 * MediaPlayerFlutterApi. Each is a one-way message whose reply is ignored.
 */
package com.aliyun.pds.mediaplayer.video

import com.aliyun.pds.mediaplayer.ErrorInfo
import com.aliyun.pds.mediaplayer.MediaPlayerEvent
import com.aliyun.pds.mediaplayer.MediaPlayerFlutterApi
import com.aliyun.pds.mediaplayer.MediaPlayerStatus

/**
 * video事件发送
 * */
class VideoEventChannelImpl(val flutterApi: MediaPlayerFlutterApi){
    /**
     * 准备完成
     */
    fun onPrepared(){
        //发送准备事件
        flutterApi.onPlayerEvent(MediaPlayerEvent.PREPARE_DONE, onResult = {})
        // The PREPARE_DONE event goes out first, then the PREPARED status.
        onStatusChange(MediaPlayerStatus.PREPARED)
    }

    /**
     * 状态更改
     * */
    fun onStatusChange(status: MediaPlayerStatus){
        flutterApi.onStatusChanged(status = status, onResult = {})
    }

    /**
     * loading开始
     * */
    fun loadingBegin(){
        flutterApi.onPlayerEvent(MediaPlayerEvent.LOADING_START,{})
    }

    /**
     * loading结束
     * */
    fun loadingEnd(){
        flutterApi.onPlayerEvent(MediaPlayerEvent.LOADING_END,{})
    }

    /**
     * 寻址完成
     * */
    fun onSeekComplete(){
        flutterApi.onPlayerEvent(MediaPlayerEvent.SEEK_END,{})
    }

    /**
     * 播放出错信息
     * */
    fun onError(errorInfo: ErrorInfo){
        flutterApi.onError(errorInfo,{})
    }
}

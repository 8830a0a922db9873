/*
 * Maps media3 PlaybackException codes to the numbers this plugin reports to Dart, and codes with
 * no mapping pass through unchanged. The JvmName annotation fixes the Java class name of these
 * top-level members.
 */
@file:JvmName("ExoVideoViewKt")

package com.aliyun.pds.mediaplayer.video

import androidx.media3.common.PlaybackException

const val UNKNOWN_ERROR = -1313558101  // 未知错误
const val TIMEOUT_CODE = -904  // 播放超时
const val ERROR_NETWORK_HTTP_403 = -858817304 // 网络暂无权限
const val ERROR_NETWORK_HTTP_400 = -808485656 // 网络请求无效
const val ERROR_NETWORK_HTTP_401 = -825262872 // 网络请求无授权
const val ERROR_NETWORK_HTTP_RANGE = -961  // 定位到超过文件大小的位置
const val ERROR_NOT_FOUND = -875594520 // 资源不存在
const val FILE_URL_OPEN_FAILED = -908 // 文件路径打不开

fun formatErrorCode(errorCode: Int): Int {
    return when (errorCode) {
        PlaybackException.ERROR_CODE_NOT_SUPPORTED, PlaybackException.ERROR_CODE_BAD_VALUE -> {
            UNKNOWN_ERROR
        }

        // Every bad HTTP status maps to the 403 constant, whatever the actual status is.
        PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> {
            ERROR_NETWORK_HTTP_403
        }


        PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> {
            ERROR_NOT_FOUND
        }

        // Both kinds of timeout merge into one code.
        PlaybackException.ERROR_CODE_TIMEOUT, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> {
            TIMEOUT_CODE
        }

        PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE -> {
            ERROR_NETWORK_HTTP_RANGE
        }

        else -> {
            // Any other code, for example ERROR_CODE_IO_NETWORK_CONNECTION_FAILED, is returned as
            // its media3 number.
            errorCode
        }
    }

}

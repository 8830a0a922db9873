package com.aliyun.net.utils

import android.util.Log

/**
 * Log calls of the network diagnoser.
 */
object LogUtil {
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}

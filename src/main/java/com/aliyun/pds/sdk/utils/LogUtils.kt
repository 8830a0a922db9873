/*
 * Logs messages at debug level under one fixed tag, only while isDebug is true.
 */
package com.aliyun.pds.sdk.utils

import android.util.Log

class LogUtils {
    var isDebug = false

    companion object {
        val instance = LogUtils()
    }

    fun log(msg: String) {
        if (isDebug) {
            Log.d("PDS_Android_SDK", msg)
        }
    }
}

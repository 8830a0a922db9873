package com.aliyun.pds.sdk.http

class HTTPUtils {
    /** size is the number of bytes just sent. */
    interface OnTransferChangeListener {
        fun onChange(size: Int)
    }
}

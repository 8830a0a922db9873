package com.aliyun.pds.sdk.download

/**
 * One byte range [start, end] of a download; offset is how many of its bytes are in the
 * temporary file.
 */
class DownloadBlockInfo {
    var id = 0
    var taskId: String? = null
    var offset = 0L
    var start = 0L
    var end = 0L
}

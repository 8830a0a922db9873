package com.aliyun.pds.sdk.download

/**
 * filePath is the full path the file ends up at. With no downloadUrl the task asks for one by
 * fileId. contentHashName "crc64" makes the task check contentHash.
 */
class DownloadRequestInfo {
    var downloadUrl: String? = null
    var fileId: String? = null
    var fileName: String? = null
    var filePath: String? = null
    var fileSize = 0L
    var driveId: String? = null
    var shareId: String? = null
    var shareToken: String? = null
    var sharePwd: String? = null
    var revisionId: String? = null
    var contentHash: String? = null
    var contentHashName: String? = null

    class Builder {
        private val i = DownloadRequestInfo()
        fun downloadUrl(v: String?) = apply { i.downloadUrl = v }
        fun fileId(v: String?) = apply { i.fileId = v }
        fun fileName(v: String?) = apply { i.fileName = v }
        fun filePath(v: String?) = apply { i.filePath = v }
        fun fileSize(v: Long?) = apply { i.fileSize = v ?: 0 }
        fun driveId(v: String?) = apply { i.driveId = v }
        fun shareId(v: String?) = apply { i.shareId = v }
        fun shareToken(v: String?) = apply { i.shareToken = v }
        fun sharePwd(v: String?) = apply { i.sharePwd = v }
        fun revisionId(v: String?) = apply { i.revisionId = v }
        fun contentHash(v: String?) = apply { i.contentHash = v }
        fun contentHashName(v: String?) = apply { i.contentHashName = v }
        fun build() = i
    }
}

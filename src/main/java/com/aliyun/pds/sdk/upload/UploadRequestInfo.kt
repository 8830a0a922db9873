package com.aliyun.pds.sdk.upload

/**
 * fileId names an existing file to overwrite; parentId defaults to "root". parallel sends parts
 * on several connections; isAutoDelete removes the local file once it is uploaded.
 */
class UploadRequestInfo {
    var fileName: String? = null
    var filePath: String? = null
    var fileSize = 0L
    var fileId: String? = null
    var parentId: String? = null
    var driveId: String? = null
    var shareId: String? = null
    var shareToken: String? = null
    var sharePwd: String? = null
    var mimeType: String? = null
    var checkNameMode: String? = null
    var parallel = false
    var isAutoDelete = false

    class Builder {
        private val i = UploadRequestInfo()
        fun fileName(v: String?) = apply { i.fileName = v }
        fun filePath(v: String?) = apply { i.filePath = v }
        fun fileSize(v: Long?) = apply { i.fileSize = v ?: 0 }
        fun fileId(v: String?) = apply { i.fileId = v }
        fun parentId(v: String?) = apply { i.parentId = v }
        fun driveId(v: String?) = apply { i.driveId = v }
        fun shareId(v: String?) = apply { i.shareId = v }
        fun shareToken(v: String?) = apply { i.shareToken = v }
        fun sharePwd(v: String?) = apply { i.sharePwd = v }
        fun mimeType(v: String?) = apply { i.mimeType = v }
        fun checkNameMode(v: String?) = apply { i.checkNameMode = v }
        fun parallel(v: Boolean?) = apply { i.parallel = v == true }
        fun isAutoDelete(v: Boolean?) = apply { i.isAutoDelete = v == true }
        fun build() = i
    }
}

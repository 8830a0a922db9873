package com.aliyun.pds.sdk.model

/**
 * code is the HTTP status of the answer; errorCode and errorMessage come from an error answer.
 */
open class BaseResp {
    var code = 0
    var errorCode: String? = null
    var errorMessage: String? = null
}

class FileGetDownloadUrlRequest {
    var driveId: String? = null
    var shareId: String? = null
    var fileId: String? = null
    var fileName: String? = null
    var expireSec: Long = 0
    var revisionId: String? = null
}

class FileGetDownloadUrlResp : BaseResp() {
    var url: String? = null
    var size: Long = 0
}

class GetShareTokenRequest(val shareId: String?, val sharePwd: String?)

class GetShareTokenResp : BaseResp() {
    var shareToken: String? = null
}

class FileDeleteRequest {
    var driveId: String? = null
    var fileId: String? = null
}

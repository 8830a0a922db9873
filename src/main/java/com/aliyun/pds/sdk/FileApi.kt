/*
 * Wraps three service calls as typed responses: each builds a JSON body, posts it through
 * SDClient.instance.api, and lets fill record the HTTP status and, for a non-2xx status, the
 * service's error code and message. fileDelete turns any exception into null, while
 * fileGetDownloadUrl and getShareToken let exceptions from api reach the caller.
 */
package com.aliyun.pds.sdk

import com.aliyun.pds.sdk.model.BaseResp
import com.aliyun.pds.sdk.model.FileDeleteRequest
import com.aliyun.pds.sdk.model.FileGetDownloadUrlRequest
import com.aliyun.pds.sdk.model.FileGetDownloadUrlResp
import com.aliyun.pds.sdk.model.GetShareTokenRequest
import com.aliyun.pds.sdk.model.GetShareTokenResp
import org.json.JSONObject

/**
 * Returns the body so callers can read their own fields after the status is set; a 403 whose body
 * has no code field gets the empty string that optString gives as errorCode, while a 2xx answer
 * leaves both error fields null.
 */
private fun BaseResp.fill(answer: Pair<Int, JSONObject>): JSONObject {
    code = answer.first
    if (code !in 200..299) {
        errorCode = answer.second.optString("code")
        errorMessage = answer.second.optString("message")
    }
    return answer.second
}

class FileApi internal constructor() {
    /** Throws IOException when the service can't be reached; an error answer comes back in code. */
    fun fileGetDownloadUrl(req: FileGetDownloadUrlRequest, shareToken: String?): FileGetDownloadUrlResp {
        val body = JSONObject().put("drive_id", req.driveId).put("share_id", req.shareId).put("file_id", req.fileId)
            .put("file_name", req.fileName).put("revision_id", req.revisionId).put("expire_sec", req.expireSec)
        return FileGetDownloadUrlResp().apply {
            val j = fill(SDClient.instance.api("/v2/file/get_download_url", body, shareToken))
            // A missing url reads as empty and becomes null; a missing size reads as 0.
            url = j.optString("url").ifEmpty { null }
            size = j.optLong("size")
        }
    }

    /** Null when the request could not be made. */
    fun fileDelete(req: FileDeleteRequest): BaseResp? = try {
        BaseResp().apply { fill(SDClient.instance.api("/v2/file/delete", JSONObject().put("drive_id", req.driveId).put("file_id", req.fileId), null)) }
    } catch (e: Exception) {
        null
    }
}

class ShareApi internal constructor() {
    fun getShareToken(req: GetShareTokenRequest): GetShareTokenResp {
        val body = JSONObject().put("share_id", req.shareId).put("share_pwd", req.sharePwd)
        return GetShareTokenResp().apply { shareToken = fill(SDClient.instance.api("/v2/share_link/get_share_token", body, null)).optString("share_token").ifEmpty { null } }
    }
}

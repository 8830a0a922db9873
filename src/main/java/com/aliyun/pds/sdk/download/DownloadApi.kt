/*
 * Requests a fresh download URL for a task and, for shared files, retries once with a renewed
 * share token after a 401, storing the new token on the task.
 */
package com.aliyun.pds.sdk.download

import com.aliyun.pds.sdk.SDClient
import com.aliyun.pds.sdk.model.FileGetDownloadUrlRequest
import com.aliyun.pds.sdk.model.FileGetDownloadUrlResp
import com.aliyun.pds.sdk.model.GetShareTokenRequest
import java.io.IOException

class DownloadApi {
    companion object {
        val instance: DownloadApi = DownloadApi()
    }

    fun refreshDownloadUrl(task: SDDownloadTask, expireTime: Long): FileGetDownloadUrlResp? {
        val req = FileGetDownloadUrlRequest()
        req.driveId = task.driveId
        req.shareId = task.shareId
        req.fileId = task.fileId
        req.fileName = task.fileName
        req.expireSec = expireTime
        req.revisionId = task.revisionId
        var downloadUrlResp: FileGetDownloadUrlResp? = null
        try {
            downloadUrlResp = SDClient.instance.fileApi.fileGetDownloadUrl(req, task.shareToken)
            // On a 401, renewal is tried only when the task already holds a share token and a
            // share id; otherwise the 401 response is returned as is.
            if (downloadUrlResp != null && 401 == downloadUrlResp.code) {
                if (!task.shareToken.isNullOrEmpty() && !task.shareId.isNullOrEmpty()) {
                    val tokenReq = GetShareTokenRequest(task.shareId, task.sharePwd)
                    val tokenResp = SDClient.instance.shareApi.getShareToken(tokenReq)
                    if (tokenResp != null && tokenResp.code == 200 && !tokenResp.shareToken.isNullOrEmpty()) {
                        // Written back to the task so later calls reuse the renewed token.
                        task.shareToken = tokenResp.shareToken
                        downloadUrlResp = SDClient.instance.fileApi.fileGetDownloadUrl(req, task.shareToken)
                    }
                }
            }
        } catch (e: IOException) {
            // Network failure is swallowed: the method returns the first response if the retry
            // threw, or null if the first request did.
            e.printStackTrace()
        }
        return downloadUrlResp
    }
}

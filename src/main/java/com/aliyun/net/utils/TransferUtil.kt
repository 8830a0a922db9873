/*
 * Wraps the SDK client for timed downloads and uploads that report throughput. init builds an
 * SDConfig from the token and API host, hands it to the shared SDClient that the start calls use,
 * and turns fast upload off. Each start call builds a request from a FileInfo and records the
 * start time. It then creates a task keyed by the current millisecond time, and in the completion
 * callback divides the file size by whole elapsed seconds before calling the listener. Only the
 * latest download and upload task are kept for cancelling.
 */
package com.aliyun.net.utils

import android.content.Context
import com.aliyun.net.model.FileInfo
import com.aliyun.pds.sdk.OnCompleteListener
import com.aliyun.pds.sdk.SDClient
import com.aliyun.pds.sdk.SDConfig
import com.aliyun.pds.sdk.SDErrorInfo
import com.aliyun.pds.sdk.SDFileMeta
import com.aliyun.pds.sdk.SDTask
import com.aliyun.pds.sdk.SDToken
import com.aliyun.pds.sdk.download.DownloadRequestInfo
import com.aliyun.pds.sdk.upload.UploadRequestInfo

object TransferUtil {
    /**
     * Receives the formatted speed, the error info from the SDK callback and the same FileInfo
     * object that was passed to the start call.
     */
    interface OnSpeedSuccessListener {
        fun onSuccess(speed: String, errorInfo: SDErrorInfo, fileInfo: FileInfo)

    }
    private lateinit var config: SDConfig
    /**
     * Each new start call replaces this without stopping the earlier task, so a cancel call
     * reaches only the newest task.
     */
    private var downloadTask: SDTask? = null
    private var uploadTask: SDTask? = null

    fun init(context: Context, accessToken: String, apiHost: String) {
        // The third builder argument is 60 * 60 = 3600, converted to Long.
        config = SDConfig.Builder(SDToken("${accessToken}"), "${apiHost}", (60 * 60).toLong()).build()
        SDClient.instance.init(context, config)
        SDClient.instance.setFastUpload(false)
    }

    fun downloadStart(fileInfo: FileInfo, driveId: String, listener: OnSpeedSuccessListener) {
        val info: DownloadRequestInfo = DownloadRequestInfo.Builder()
            .downloadUrl(fileInfo.downloadUrl)
            .fileId(fileInfo.fileId)
            .fileName(fileInfo.fileName)
            .filePath(fileInfo.filePath)
            .fileSize(fileInfo.fileSize)
            .driveId(driveId)
            .build()
        val startTimeMillis = System.currentTimeMillis()

        // The task id is the current millisecond time as a string, so two starts in the same
        // millisecond get the same id.
        downloadTask = SDClient.instance.createDownloadTask(System.currentTimeMillis().toString(),
            info,
            object : OnCompleteListener {
                override fun onComplete(taskId: String, fileMeta: SDFileMeta, errorInfo: SDErrorInfo?) {
                    val endTimeMillis = System.currentTimeMillis() // 结束时间
                    val elapsedTimeMillis = endTimeMillis - startTimeMillis // 计算时间差
                    // Integer division truncates to whole seconds: a 10,000,000-byte file taking
                    // 2,999 ms counts as 2 s, giving 5,000,000 B/s, and anything under 1,000 ms
                    // leaves the speed at 0.
                    val elapsedTimeSeconds = elapsedTimeMillis / 1000 // 转换为秒
                    var downloadSpeedBytesPerSecond: Long = 0
                    if (elapsedTimeSeconds > 0) {
                        downloadSpeedBytesPerSecond = (info.fileSize / elapsedTimeSeconds)
                    }
                    // The speed uses the requested fileSize, not a byte count from the SDK, and is
                    // computed the same way whatever errorInfo reports.
                    val formattedSpeed = FileSizeUtil.formatFileSize(downloadSpeedBytesPerSecond) + "/s"
                    listener.onSuccess(formattedSpeed, errorInfo!!, fileInfo)
                }
            })
    }

    fun uploadStart(fileInfo: FileInfo, driveId: String, listener: OnSpeedSuccessListener) {
        val info: UploadRequestInfo = UploadRequestInfo.Builder()
            .fileName(fileInfo.fileName)
            .filePath(fileInfo.filePath)
            .fileSize(fileInfo.fileSize)
            .parentId("root")
            .driveId(driveId)
            .build()

        val startTimeMillis = System.currentTimeMillis()

        uploadTask = SDClient.instance.createUploadTask(System.currentTimeMillis().toString(),
            info,
            object : OnCompleteListener {
                override fun onComplete(taskId: String, fileMeta: SDFileMeta, errorInfo: SDErrorInfo?) {
                    val endTimeMillis = System.currentTimeMillis() // 结束时间
                    val elapsedTimeMillis = endTimeMillis - startTimeMillis // 计算时间差
                    val elapsedTimeSeconds = elapsedTimeMillis / 1000 // 转换为秒
                    var uploadSpeedBytesPerSecond: Long = 0
                    if (elapsedTimeSeconds > 0) {
                        uploadSpeedBytesPerSecond = (info.fileSize / elapsedTimeSeconds)
                    }
                    // The id this upload received, as its fileMeta reports it, is copied into
                    // fileInfo so the callback hands it back.
                    if (!fileMeta.fileId.isNullOrEmpty()) {
                        fileInfo.fileId = fileMeta.fileId
                    }

                    val formattedSpeed = FileSizeUtil.formatFileSize(uploadSpeedBytesPerSecond) + "/s"
                    listener.onSuccess(formattedSpeed, errorInfo!!, fileInfo)
                }
            })
    }

    fun uploadCancel() {
        // Stops only the most recently created upload task; if no upload was started, nothing
        // happens.
        uploadTask?.stop(true)
    }

    fun downloadCancel() {
        downloadTask?.stop(true)
    }
}

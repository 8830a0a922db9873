package com.aliyun.pds.sdk

/**
 * What a finished task reports: the file's id and name on the server, its local path, and for an
 * upload whether the server already held the content (exist).
 */
class SDFileMeta(val fileId: String?, val fileName: String?, val filePath: String?, val exist: Boolean = false)

/**
 * The outcome of one run; code is None on success. A Server error carries an SDServerException.
 */
class SDErrorInfo(val code: SDTransferError, val message: String, val exception: Exception? = null)

enum class SDTransferError {
    None, SpaceNotEnough, PathRuleError, Network, FileNotExist, TmpFileNotExist, Server, Unknown
}

/**
 * Called once per run of a task, on the task's thread, unless the run was stopped.
 */
interface OnCompleteListener {
    fun onComplete(taskId: String, fileMeta: SDFileMeta, errorInfo: SDErrorInfo?)
}

/**
 * currentProgress is the number of bytes transferred so far, counting what earlier runs recorded.
 */
interface OnProgressListener {
    fun onProgressChange(currentProgress: Long)
}

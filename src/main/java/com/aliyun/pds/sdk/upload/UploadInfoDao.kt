package com.aliyun.pds.sdk.upload

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.aliyun.pds.sdk.database.TransferDBModel.UploadDB

/**
 * The server-side file and upload of a task; uploadState 1 means every part is sent and only the
 * completion is left. currentBlock is the number of the last part sent.
 */
class UploadInfo(var taskId: String?, var currentBlock: Int, var fileId: String?, var uploadId: String?, var uploadState: Int)

class UploadInfoDao(private val db: SQLiteDatabase) {
    /** The task's row, or null when it has none. */
    fun get(taskId: String): UploadInfo? {
        db.query(UploadDB.tableName, null, "taskId=?", arrayOf(taskId), null, null, null)?.use {
            if (!it.moveToFirst()) return null
            return UploadInfo(it.getString(it.getColumnIndexOrThrow(UploadDB.taskId)), it.getInt(it.getColumnIndexOrThrow(UploadDB.currentBlock)),
                it.getString(it.getColumnIndexOrThrow(UploadDB.fileId)), it.getString(it.getColumnIndexOrThrow(UploadDB.uploadId)),
                it.getInt(it.getColumnIndexOrThrow(UploadDB.uploadState)))
        }
        return null
    }

    fun insert(info: UploadInfo): Long = db.insert(UploadDB.tableName, null, values(info))

    /** Matches on taskId. */
    fun update(info: UploadInfo) {
        db.update(UploadDB.tableName, values(info), "taskId=?", arrayOf(info.taskId))
    }

    fun delete(taskId: String) {
        db.delete(UploadDB.tableName, "taskId=?", arrayOf(taskId))
    }

    private fun values(info: UploadInfo) = ContentValues().apply {
        put(UploadDB.taskId, info.taskId)
        put(UploadDB.currentBlock, info.currentBlock)
        put(UploadDB.fileId, info.fileId)
        put(UploadDB.uploadId, info.uploadId)
        put(UploadDB.uploadState, info.uploadState)
    }
}

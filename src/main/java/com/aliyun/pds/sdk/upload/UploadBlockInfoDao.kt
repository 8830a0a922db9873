package com.aliyun.pds.sdk.upload

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.aliyun.pds.sdk.database.TransferDBModel.UploadBlockInfoDB

/**
 * Part num (from 1) covers size bytes of the file from start; etag holds the server's ETag once the
 * part is completed.
 */
class UploadBlockInfo(var taskId: String?, var start: Long, var size: Long, var num: Int, var completed: Boolean = false, var etag: String? = null) {
    var id = 0
}

class UploadBlockInfoDao(private val db: SQLiteDatabase) {
    /** The task's parts in part order. */
    fun getAll(taskId: String): List<UploadBlockInfo> {
        val result = ArrayList<UploadBlockInfo>()
        db.query(UploadBlockInfoDB.tableName, null, "taskId=?", arrayOf(taskId), null, null, UploadBlockInfoDB.num)?.use {
            while (it.moveToNext()) {
                result.add(UploadBlockInfo(it.getString(it.getColumnIndexOrThrow(UploadBlockInfoDB.taskId)), it.getLong(it.getColumnIndexOrThrow(UploadBlockInfoDB.start)),
                    it.getLong(it.getColumnIndexOrThrow(UploadBlockInfoDB.size)), it.getInt(it.getColumnIndexOrThrow(UploadBlockInfoDB.num)),
                    it.getInt(it.getColumnIndexOrThrow(UploadBlockInfoDB.completed)) != 0, it.getString(it.getColumnIndexOrThrow(UploadBlockInfoDB.h)))
                    .apply { id = it.getInt(it.getColumnIndexOrThrow(UploadBlockInfoDB.id)) })
            }
        }
        return result
    }

    /** Sets each block's id to its new row id. */
    fun insert(blocks: List<UploadBlockInfo>) {
        for (b in blocks) b.id = db.insert(UploadBlockInfoDB.tableName, null, values(b)).toInt()
    }

    /** Matches on id. */
    fun update(block: UploadBlockInfo) {
        db.update(UploadBlockInfoDB.tableName, values(block), "id=?", arrayOf(block.id.toString()))
    }

    fun delete(taskId: String) {
        db.delete(UploadBlockInfoDB.tableName, "taskId=?", arrayOf(taskId))
    }

    private fun values(b: UploadBlockInfo) = ContentValues().apply {
        put(UploadBlockInfoDB.taskId, b.taskId)
        put(UploadBlockInfoDB.start, b.start)
        put(UploadBlockInfoDB.size, b.size)
        put(UploadBlockInfoDB.num, b.num)
        put(UploadBlockInfoDB.completed, if (b.completed) 1 else 0)
        put(UploadBlockInfoDB.h, b.etag)
    }
}

/*
 * Stores a download task's byte ranges in DownloadBlockInfo, keyed by taskId: insert records new
 * blocks, update saves one block's progress by row id, getAll reloads them and delete clears the
 * task.
 */
package com.aliyun.pds.sdk.download

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.aliyun.pds.sdk.database.TransferDBModel

class DownloadBlockInfoDao(private val db: SQLiteDatabase) {
    fun getAll(taskId: String): List<DownloadBlockInfo> {
        val result = ArrayList<DownloadBlockInfo>()
        // Selects every row of the task in no set order; an unknown taskId yields an empty list.
        val cursor = db.query(TransferDBModel.DownloadDB.tableName, null, "taskId=?", arrayOf(taskId), null, null, null)
        cursor?.let {
            if (it.moveToFirst()) {
                do {
                    val blockInfo = DownloadBlockInfo()
                    blockInfo.id = it.getInt(it.getColumnIndex("id"))
                    blockInfo.taskId = it.getString(it.getColumnIndex("taskId"))
                    // offset, start and end are TEXT columns but are read back as longs, so this
                    // relies on SQLite converting the stored numbers.
                    blockInfo.offset = it.getLong(it.getColumnIndex("offset"))
                    blockInfo.start = it.getLong(it.getColumnIndex("start"))
                    blockInfo.end = it.getLong(it.getColumnIndex("end"))
                    result.add(blockInfo)
                } while (it.moveToNext())
            }
            it.close()
        }
        return result
    }

    fun insert(blockInfos: List<DownloadBlockInfo>): List<Long> {
        val result = ArrayList<Long>()
        for (blockInfo in blockInfos) {
            val values = ContentValues()
            values.put(TransferDBModel.DownloadDB.taskId, blockInfo.taskId)
            values.put(TransferDBModel.DownloadDB.offset, blockInfo.offset)
            values.put(TransferDBModel.DownloadDB.start, blockInfo.start)
            values.put(TransferDBModel.DownloadDB.end, blockInfo.end)
            // Returns each new row id in input order, or -1 where an insert failed; the ids are
            // not written back onto the blocks.
            result.add(db.insert(TransferDBModel.DownloadDB.tableName, null, values))
        }
        return result
    }

    fun update(blockInfo: DownloadBlockInfo) {
        val values = ContentValues()
        values.put(TransferDBModel.DownloadDB.offset, blockInfo.offset)
        values.put(TransferDBModel.DownloadDB.start, blockInfo.start)
        values.put(TransferDBModel.DownloadDB.end, blockInfo.end)
        // Matches by id, so the block must come from getAll, which fills id; taskId is left
        // unchanged.
        db.update(TransferDBModel.DownloadDB.tableName, values, "id=?", arrayOf(blockInfo.id.toString()))
    }

    fun delete(taskId: String) {
        db.delete(TransferDBModel.DownloadDB.tableName, "taskId=?", arrayOf(taskId))
    }
}

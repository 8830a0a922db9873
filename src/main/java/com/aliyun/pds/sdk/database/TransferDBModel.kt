/*
 * Names the tables and columns that the DAOs use; each value must match the column text in the
 * CREATE TABLE statements, because queries and ContentValues are built from these strings.
 */
package com.aliyun.pds.sdk.database

object TransferDBModel {
    object DownloadDB {
        /**
         * id is the AUTOINCREMENT key; the download DAO leaves it out of inserts so SQLite assigns
         * it.
         */
        const val id = "id"
        const val taskId = "taskId"
        const val offset = "offset"
        const val start = "start"
        const val end = "end"
        const val tableName = "DownloadBlockInfo"
    }

    object UploadDB {
        const val id = "id"
        const val taskId = "taskId"
        const val currentBlock = "currentBlock"
        const val fileId = "fileId"
        const val uploadId = "uploadId"
        const val uploadState = "uploadState"
        const val tableName = "UploadInfo"
    }

    object UploadBlockInfoDB{
        const val id = "id"
        const val taskId = "taskId"
        const val start = "start"
        const val size = "size"
        const val num = "num"
        const val completed = "completed"
        const val h = "h"
        const val tableName = "UploadBlockInfo"
    }

}

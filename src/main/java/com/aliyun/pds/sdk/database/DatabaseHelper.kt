/*
 * Declares the table DDL for download blocks, upload sessions and upload blocks, and wraps an open
 * helper so callers reach the database only through per-table DAOs.
 */
package com.aliyun.pds.sdk.database

const val CREATE_DOWNLOAD_TABLE = """CREATE TABLE DownloadBlockInfo (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            taskId TEXT,
            offset TEXT,
            start TEXT,
            end TEXT)"""
const val CREATE_UPLOAD_TABLE = """CREATE TABLE UploadInfo(
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            taskId TEXT,
            currentBlock INTEGER,
            fileId TEXT,
            uploadId TEXT,
            uploadState INTEGER)"""
const val CREATE_UPLOAD_BLOCK_TABLE = """ CREATE TABLE UploadBlockInfo (
    id INTEGER PRIMARY KEY AUTOINCREMENT, 
    taskId TEXT,
    start INTEGER,
    size INTEGER,
    num INTEGER,
    completed INTEGER,
    h TEXT) """

/**
 * Opens the SDK's database (schema version 4: all three tables) and hands out its DAOs.
 */
class DatabaseHelper(context: android.content.Context, name: String) {
    private val helper = DatabaseHelperInternal(context, name, 4)
    /**
     * A getter, not a stored value: each DAO access calls writableDatabase, which opens the
     * database on first use (running onCreate or onUpgrade) and then reuses it.
     */
    private val db get() = helper.writableDatabase
    /**
     * Each read of these properties builds a fresh DAO over the same database.
     */
    val downloadBlockInfoDao get() = com.aliyun.pds.sdk.download.DownloadBlockInfoDao(db)
    val uploadInfoDao get() = com.aliyun.pds.sdk.upload.UploadInfoDao(db)
    val uploadBlockInfoDao get() = com.aliyun.pds.sdk.upload.UploadBlockInfoDao(db)
}

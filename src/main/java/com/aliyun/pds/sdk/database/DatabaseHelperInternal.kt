/*
 * Creates and migrates the SQLite schema: a new install gets all three tables in onCreate, while
 * an upgrade from version 3 or earlier only adds UploadBlockInfo.
 */
package com.aliyun.pds.sdk.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

internal class DatabaseHelperInternal(context: Context, name: String, version: Int) :
    SQLiteOpenHelper(context, name, null, version) {

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(
            """CREATE TABLE DownloadBlockInfo (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            taskId TEXT,
            offset TEXT,
            start TEXT,
            end TEXT)""".trimIndent()
        )

        db?.execSQL(
            """CREATE TABLE UploadInfo(
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            taskId TEXT,
            currentBlock INTEGER,
            fileId TEXT,
            uploadId TEXT,
            uploadState INTEGER)""".trimIndent()
        )

        // UploadBlockInfo keeps per-block upload progress by taskId; the same statement is
        // repeated in onUpgrade, so both must change together.
        db?.execSQL(""" CREATE TABLE UploadBlockInfo (
    id INTEGER PRIMARY KEY AUTOINCREMENT, 
    taskId TEXT,
    start INTEGER,
    size INTEGER,
    num INTEGER,
    completed INTEGER,
    h TEXT) """)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Any old version up to 3 lacks this table; for example, going from 3 to 4 creates it and
        // keeps the existing DownloadBlockInfo and UploadInfo rows as they are.
        if (oldVersion <= 3) {
            db?.execSQL(""" CREATE TABLE UploadBlockInfo (
    id INTEGER PRIMARY KEY AUTOINCREMENT, 
    taskId TEXT,
    start INTEGER,
    size INTEGER,
    num INTEGER,
    completed INTEGER,
    h TEXT) """)
        }

    }
}

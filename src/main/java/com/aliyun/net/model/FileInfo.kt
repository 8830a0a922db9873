/*
 * Plain holder for one file's id, name, size, path and download URL; only the id can be
 * reassigned, and the id and URL default to empty strings.
 */
package com.aliyun.net.model

/**
 * 文件信息数据类
 */
class FileInfo {
    var fileId: String
    val fileName: String
    val fileSize: Long
    val filePath: String
    val downloadUrl: String
    
    constructor(
        fileId: String = "",
        fileName: String,
        fileSize: Long,
        filePath: String,
        downloadUrl: String = ""
    ) {
        this.fileId = fileId
        this.fileName = fileName
        this.fileSize = fileSize
        this.filePath = filePath
        this.downloadUrl = downloadUrl
    }
}

/*
 * Reports free and total space, as formatted size strings, for shared external storage and for the
 * data directory. Each figure is the StatFs block size times the available or total block count,
 * passed to FileSizeUtil.formatFileSize. The external figures first require the storage state to
 * be mounted; otherwise they return the fixed text "0B" without touching StatFs.
 */
package com.aliyun.net.utils

import android.os.Environment
import android.os.StatFs

object StorageUtil {
    //===============外部存储===============
    fun externalMemoryAvailable(): Boolean {
        // Only MEDIA_MOUNTED counts, so storage that is mounted read-only or removed is treated as
        // unavailable.
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    fun getAvailableExternalMemorySize(): String {
        return if (externalMemoryAvailable()) {
            val path = Environment.getExternalStorageDirectory()
            val stat = StatFs(path.path)
            // The Long block values keep the product from overflowing Int; for example, 4096-byte
            // blocks times 1,000,000 free blocks is 4,096,000,000 bytes.
            val blockSize = stat.blockSizeLong
            val availableBlocks = stat.availableBlocksLong
            FileSizeUtil.formatFileSize(availableBlocks * blockSize)
        } else {
            "0B"
        }
    }

    fun getTotalExternalMemorySize(): String {
        return if (externalMemoryAvailable()) {
            val path = Environment.getExternalStorageDirectory()
            val stat = StatFs(path.path)
            val blockSize = stat.blockSizeLong
            val totalBlocks = stat.blockCountLong
            FileSizeUtil.formatFileSize(totalBlocks * blockSize)
        } else {
            "0B"
        }
    }

    //===============内部存储===============
    fun getAvailableInternalMemorySize(): String {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSizeLong
        val availableBlocks = stat.availableBlocksLong
        return FileSizeUtil.formatFileSize(availableBlocks * blockSize)
    }

    fun getTotalInternalMemorySize(): String {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSizeLong
        val totalBlocks = stat.blockCountLong
        return FileSizeUtil.formatFileSize(totalBlocks * blockSize)
    }
}

/*
 * Creates a filler file for transfer tests. Its body is zero bytes of a random whole 10 to 40 MiB,
 * preceded by the current time in milliseconds as text. It returns true on success and false if
 * any I/O step throws an IOException.
 */
package com.aliyun.net.utils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

object FileUtil {
    private const val TAG = "FileUtil"

    /**
     * 生成文件
     */
    fun createFile(targetFile: String): Boolean {
        // 生成文件大小 10-40M
        val fileSize = (10..40).random() * 1024 * 1024
        val file = File(targetFile)
        var outputStream: FileOutputStream? = null
        try {
            if (!file.exists()) {
                file.createNewFile()
            }
            // fileSize is a whole number of MiB, so count is between 10 and 40.
            val count = fileSize.toLong() / (1024 * 1024)
            val remain = fileSize.toLong() % (1024 * 1024)
            // Opening the stream truncates any existing content, so the file ends up as the
            // timestamp text plus exactly fileSize bytes.
            outputStream = FileOutputStream(file)
            outputStream.write(System.currentTimeMillis().toString().toByteArray())
            // The channel starts at the stream's position after the timestamp, and each newly
            // allocated buffer is zero-filled.
            val channel = outputStream.channel
            for (index in 0L until count) {
                val buffer = ByteBuffer.allocate(1024 * 1024)
                channel.write(buffer)
            }
            if (remain != 0L) {
                val buffer = ByteBuffer.allocate(remain.toInt())
                channel.write(buffer)
            }
            outputStream.close()
            LogUtil.e(TAG, "createFile success")
            return true
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        LogUtil.e(TAG, "createFile fail")
        return false
    }
}

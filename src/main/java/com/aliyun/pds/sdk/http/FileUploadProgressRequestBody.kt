/*
 * Sends a byte range of a file as an OkHttp request body, with size as the content length. writeTo
 * reads the range from offset start in chunks of up to 102400 bytes, then writes and flushes each
 * chunk and passes its length to the optional listener.
 */
package com.aliyun.pds.sdk.http

import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.io.RandomAccessFile
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

internal class FileUploadProgressRequestBody(val file: File, val contentType: String?, val size: Long, val start: Long,
                                             val listener: HTTPUtils.OnTransferChangeListener?) : RequestBody() {

    companion object {
        const val BUFFER_SIZE = 102400
    }

    override fun contentType(): MediaType? {
        // An unparseable contentType string yields a null media type.
        return if (contentType != null)
            contentType.toMediaTypeOrNull()
        else null
    }

    override fun contentLength(): Long {
        return size
    }

    override fun writeTo(sink: BufferedSink) {
        var raf: RandomAccessFile? = null
        var bs = ByteArray(BUFFER_SIZE)
        try {
            raf = RandomAccessFile(file, "r")
            raf.seek(start)
            var l = 0L
            while (l < size) {
                // shrink the buffer for the last, partial chunk
                if (l + BUFFER_SIZE > size) bs = ByteArray((size - l).toInt())
                // readFully throws if the file ends before the buffer fills.
                raf.readFully(bs)
                sink.write(bs)
                sink.flush()
                // Example: size 250000 gives chunks of 102400, 102400 and 45200.
                l += bs.size.toLong()
                listener?.onChange(bs.size)
            }
        } finally {
            try {
                raf?.close()
            } catch (e: IOException) {
                // Close failures are only printed, and interrupted ones are dropped.
                if (e !is InterruptedIOException) {
                    e.printStackTrace()
                }
            }
        }

    }

}

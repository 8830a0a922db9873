/*
 * Writes bytes to a file through a buffered stream over a RandomAccessFile's descriptor, so seek
 * and setLength act on the same open file the writes reach.
 */
package com.aliyun.pds.sdk.http

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile

class BufferRandomAccessFile(file: File) {

    private val randomAccess = RandomAccessFile(file, "rw")

    private val fd = randomAccess.fd

    private val out = BufferedOutputStream(FileOutputStream(fd))

    fun write(b: ByteArray, off: Int, len: Int) {
        out.write(b, off, len)
    }

    fun flushAndSync() {
        out.flush()
        // Sync pushes flushed bytes to the storage device, so the flush must come first.
        fd.sync()
    }

    fun close() {
        out.close()
        randomAccess.close()
    }

    fun seek(offset: Long) {
        randomAccess.seek(offset)
    }

    fun setLength(totalBytes: Long) {
        randomAccess.setLength(totalBytes)
    }
}

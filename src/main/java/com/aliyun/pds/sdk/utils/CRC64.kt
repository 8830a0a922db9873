package com.aliyun.pds.sdk.utils

import java.io.File
import java.io.IOException

/**
 * CRC-64/ECMA-182 in its reflected form (the one object stores call crc64ecma); stringValue is the
 * unsigned decimal text.
 */
class CRC64 private constructor(val value: Long) {
    val stringValue: String
        get() = java.lang.Long.toUnsignedString(value)

    companion object {
        private val POLY = java.lang.Long.parseUnsignedLong("C96C5795D7870F42", 16)
        private val TABLE = LongArray(256) { n ->
            var c = n.toLong()
            repeat(8) { c = if (c and 1L != 0L) (c ushr 1) xor POLY else c ushr 1 }
            c
        }

        /** Null when the file can't be read. */
        fun fromFile(file: File): CRC64? = try {
            var crc = -1L
            file.inputStream().use { input ->
                val buf = ByteArray(1 shl 16)
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    for (i in 0 until n) crc = TABLE[((crc xor buf[i].toLong()) and 0xff).toInt()] xor (crc ushr 8)
                }
            }
            CRC64(crc.inv())
        } catch (e: IOException) {
            null
        }
    }
}

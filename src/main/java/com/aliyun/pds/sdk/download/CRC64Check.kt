/*
 * Passes a file only if its CRC64 string equals hash; a null CRC fails.
 */
package com.aliyun.pds.sdk.download

import com.aliyun.pds.sdk.utils.CRC64
import java.io.File

class CRC64Check : ResultCheck() {
    override fun check(file: File, hash: String): Boolean {
        val crc = CRC64.fromFile(file)
        return crc?.stringValue == hash
    }
}

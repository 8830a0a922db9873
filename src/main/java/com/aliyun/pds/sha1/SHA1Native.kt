/*
 * Declares JNI methods; all but init take a context handle passed as a Long.
 */
package com.aliyun.pds.sha1

class SHA1Native {
    var sha1Context: Long = 0

    external fun doFinal(sha1Context: Long): ByteArray
    external fun getState(sha1Context: Long, result: IntArray)
    external fun init()
    external fun update(sha1Context: Long, data: ByteArray, len: Int)
}

package com.aliyun.pds.sdk.download

import java.io.File

/**
 * Checks a downloaded file against the hash the task was given.
 */
abstract class ResultCheck {
    abstract fun check(file: File, hash: String): Boolean
}

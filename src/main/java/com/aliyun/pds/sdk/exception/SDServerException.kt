package com.aliyun.pds.sdk.exception

/**
 * An error answer of the storage service; errorCode is the code from its body (or HTTP<status>).
 */
class SDServerException(val errorCode: String, message: String?) : Exception("$errorCode: $message")

/*
 * Holds the settings SDClient.init reads, built only through Builder. The token, API host and
 * download URL lifetime are required; the rest start as fast upload on, 3 retries, database
 * "pds_sdk.db" and debug off. Only token changes after build, from inside the module, and it is
 * volatile so request threads see the newest one.
 */
package com.aliyun.pds.sdk

/**
 * expireSec is the token's lifetime in seconds as the caller was told it.
 */
class SDToken(val accessToken: String?, val expireSec: Long = 7200)

class SDConfig private constructor(b: Builder) {
    @Volatile
    var token: SDToken = b.token
        internal set
    val apiHost: String? = b.apiHost
    val downloadUrlExpireSec: Long = b.downloadUrlExpireSec
    val canFastUpload = b.fast
    val maxRetryCount = b.retry
    val userAgent = b.ua
    val databaseName = b.dbName
    val isDebug = b.debug

    class Builder(internal val token: SDToken, internal val apiHost: String?, internal val downloadUrlExpireSec: Long) {
        internal var fast = true
        internal var retry = 3
        internal var ua: String? = null
        internal var dbName = "pds_sdk.db"
        internal var debug = false

        fun canFastUpload(v: Boolean) = apply { fast = v }
        fun maxRetryCount(v: Int) = apply { retry = v }
        fun userAgent(v: String?) = apply { ua = v }
        /**
         * A null or empty name keeps the current one.
         */
        fun databaseName(v: String?) = apply { if (!v.isNullOrEmpty()) dbName = v }
        fun isDebug(v: Boolean) = apply { debug = v }
        fun build() = SDConfig(this)
    }
}

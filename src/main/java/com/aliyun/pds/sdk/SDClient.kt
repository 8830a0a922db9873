package com.aliyun.pds.sdk

import android.content.Context
import com.aliyun.pds.sd_transfer_sdk.TransferConfig
import com.aliyun.pds.sdk.database.DatabaseHelper
import com.aliyun.pds.sdk.download.DownloadRequestInfo
import com.aliyun.pds.sdk.download.SDDownloadTask
import com.aliyun.pds.sdk.exception.SDServerException
import com.aliyun.pds.sdk.upload.SDUploadTask
import com.aliyun.pds.sdk.upload.UploadRequestInfo
import com.aliyun.pds.sdk.utils.LogUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Entry point of the transfer SDK. The settings of the transfer channel (TransferConfig) fill in
 * what init's config or a task leaves empty (host, token, user agent, drive id); the channel's URL
 * lifetime, fast-upload switch and concurrency limits apply on top of the config.
 */
class SDClient {
    companion object {
        @JvmField
        val instance = SDClient()
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }

    @Volatile
    internal var config: SDConfig? = null
    @Volatile
    private var database: DatabaseHelper? = null
    private val databases = HashMap<String, DatabaseHelper>()
    @Volatile
    private var fastUpload = true
    private val running = IntArray(2)
    internal val http = OkHttpClient()
    val fileApi = FileApi()
    val shareApi = ShareApi()

    /** May be called again; the new config replaces the old one for every later request. */
    @Synchronized
    fun init(context: Context, config: SDConfig) {
        val app = context.applicationContext ?: context
        database = databases.getOrPut(app.getDatabasePath(config.databaseName).path) { DatabaseHelper(app, config.databaseName) }
        fastUpload = config.canFastUpload
        LogUtils.instance.isDebug = config.isDebug
        this.config = config
    }

    fun updateToken(token: SDToken) {
        config?.token = token
    }

    fun setFastUpload(enable: Boolean) {
        fastUpload = enable
    }

    /** The task starts at once; listeners are called from its own thread. */
    fun createUploadTask(taskId: String, info: UploadRequestInfo, complete: OnCompleteListener, progress: OnProgressListener? = null): SDUploadTask =
        SDUploadTask(taskId, info, complete, progress).also { it.start() }

    fun createDownloadTask(taskId: String, info: DownloadRequestInfo, complete: OnCompleteListener, progress: OnProgressListener? = null): SDDownloadTask =
        SDDownloadTask(taskId, info, complete, progress).also { it.start() }

    private val settings get() = TransferConfig.getInstance()

    private fun or(own: String?, other: String?) = if (own.isNullOrEmpty()) other else own

    internal fun cfg() = config ?: throw SDException(SDTransferError.Unknown, "SDClient is not initialized")

    internal fun db() = cfg().let { database!! }

    internal fun canFastUpload() = fastUpload && settings.canFastUpload

    internal fun expireSec() = settings.expireSecond.toLong().takeIf { it > 0 } ?: cfg().downloadUrlExpireSec

    internal fun driveId(own: String?) = or(own, settings.driveId)

    internal fun maxRetry() = cfg().maxRetryCount

    /** Waits for a free upload (kind 0) or download (kind 1) slot. */
    internal fun acquire(kind: Int, task: SDTask, g: Int) {
        while (true) {
            synchronized(running) {
                val limit = if (kind == 0) settings.uploadConcurrentCount else settings.downloadConcurrentCount
                if (running[kind] < maxOf(1, limit)) {
                    running[kind]++
                    return
                }
            }
            task.check(g)
            Thread.sleep(50)
        }
    }

    internal fun release(kind: Int) = synchronized(running) { running[kind]-- }

    /** Carries the user agent, the token and the task (as tag, so stop can cancel it). */
    internal fun request(url: String, task: SDTask?): Request.Builder {
        val b = Request.Builder().url(url).tag(task)
        or(cfg().userAgent, settings.userAgent)?.let { b.header("User-Agent", it) }
        or(cfg().token.accessToken, settings.authToken)?.let { b.header("Authorization", "Bearer $it") }
        return b
    }

    internal fun cancel(task: SDTask) = http.dispatcher.runningCalls().filter { it.request().tag() === task }.forEach { it.cancel() }

    /** POSTs body to the API path; returns the HTTP status and the JSON answer. */
    internal fun api(path: String, body: JSONObject, shareToken: String?, task: SDTask? = null): Pair<Int, JSONObject> {
        var host = or(cfg().apiHost, settings.host) ?: throw SDException(SDTransferError.Unknown, "no api host")
        if (!host.contains("://")) host = "https://$host"
        val b = request(host.trimEnd('/') + path, task).post(body.toString().toRequestBody(JSON))
        if (!shareToken.isNullOrEmpty()) b.header("x-share-token", shareToken)
        LogUtils.instance.log("POST $path")
        http.newCall(b.build()).execute().use { return it.code to json(it) }
    }

    /** Like api, but an error answer throws SDServerException. */
    internal fun apiOk(path: String, body: JSONObject, shareToken: String?, task: SDTask?): JSONObject {
        val (code, j) = api(path, body, shareToken, task)
        if (code !in 200..299) throw serverError(code, j)
        return j
    }

    internal fun json(r: Response) = try {
        JSONObject(r.body?.string().orEmpty().ifBlank { "{}" })
    } catch (e: JSONException) {
        JSONObject()
    }

    internal fun serverError(code: Int, j: JSONObject) = SDServerException(j.optString("code").ifEmpty { "HTTP$code" }, j.optString("message"))
}

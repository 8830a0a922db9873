package com.aliyun.pds.sdk

import com.aliyun.pds.sdk.exception.SDServerException
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.concurrent.thread

/** A failure of the SDK's own, with the code to report. */
internal class SDException(val code: SDTransferError, message: String) : Exception(message)

/**
 * A transfer that runs on its own thread. Each start begins a run numbered g; stop ends the run
 * (its in-flight request is cancelled, it reports nothing more and writes no more rows).
 */
abstract class SDTask internal constructor(
    val taskId: String,
    private val completeListener: OnCompleteListener,
    private val progressListener: OnProgressListener?
) {
    @Volatile
    private var gen = 0
    private var running = false
    private var forgotten = false

    /** 0 for uploads, 1 for downloads (the concurrency slot it takes). */
    internal abstract val kind: Int

    internal abstract fun execute(g: Int): SDFileMeta

    /** What to report when a run fails. */
    internal abstract fun failedMeta(): SDFileMeta

    /** Removes the task's rows and temporary file. */
    internal abstract fun forget()

    /** Starts a run unless one is going; a paused task resumes from its recorded rows. */
    fun start() {
        val g = synchronized(this) {
            if (running) return
            running = true
            forgotten = false
            ++gen
        }
        thread(isDaemon = true, name = "SDTask-$taskId") { run(g) }
    }

    /** true cancels the task and forgets its rows and temporary file; false pauses it, keeping them. */
    fun stop(cancel: Boolean) {
        synchronized(this) {
            gen++
            running = false
            if (cancel) {
                forgotten = true
                if (SDClient.instance.config != null) forget()
            }
        }
        SDClient.instance.cancel(this)
    }

    private fun run(g: Int) {
        var meta: SDFileMeta? = null
        val error = try {
            val client = SDClient.instance
            client.cfg()
            client.acquire(kind, this, g)
            try {
                meta = execute(g)
            } finally {
                client.release(kind)
            }
            SDErrorInfo(SDTransferError.None, "")
        } catch (e: Exception) {
            when (e) {
                is SDServerException -> SDErrorInfo(SDTransferError.Server, e.message ?: e.errorCode, e)
                is SDException -> SDErrorInfo(e.code, e.message ?: "", e)
                is IOException -> SDErrorInfo(SDTransferError.Network, e.toString(), e)
                else -> SDErrorInfo(SDTransferError.Unknown, e.toString(), e)
            }
        }
        val report = synchronized(this) {
            if (forgotten && !running) forget() // a stop(true) may race with the run's last writes
            (g == gen).also { if (it) running = false }
        }
        if (report) completeListener.onComplete(taskId, meta ?: failedMeta(), error)
    }

    internal fun alive(g: Int) = g == gen

    internal fun check(g: Int) {
        if (g != gen) throw CancellationException("stopped")
    }

    /** Runs block (database writes) only while run g is current; throws once it is stopped. */
    internal fun <T> guard(g: Int, block: () -> T): T = synchronized(this) {
        check(g)
        block()
    }

    internal fun progress(g: Int, done: Long) {
        if (alive(g)) progressListener?.onProgressChange(done)
    }

    /** Repeats block after an I/O failure, up to the configured retry count. */
    internal fun <T> retrying(g: Int, block: () -> T): T {
        var n = 0
        while (true) {
            try {
                return block()
            } catch (e: IOException) {
                if (!alive(g) || n++ >= SDClient.instance.maxRetry()) throw e
            }
        }
    }
}

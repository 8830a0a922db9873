/*
 * Uploads follow a fixed path. execute checks that the local file exists, and upload either
 * resumes from rows that still match the file's length or creates the file on the server. When the
 * server already holds the content, upload returns at once. Otherwise it gets part URLs and PUTs
 * each unfinished part, on three threads when parallel is set, saving each finished part. It then
 * marks the parts sent, calls complete, and finish clears the rows. An error answer from the
 * service clears the rows, while network failures keep them for a later start.
 */
package com.aliyun.pds.sdk.upload

import com.aliyun.pds.sdk.OnCompleteListener
import com.aliyun.pds.sdk.OnProgressListener
import com.aliyun.pds.sdk.SDClient
import com.aliyun.pds.sdk.SDException
import com.aliyun.pds.sdk.SDFileMeta
import com.aliyun.pds.sdk.SDTask
import com.aliyun.pds.sdk.SDTransferError
import com.aliyun.pds.sdk.exception.SDServerException
import com.aliyun.pds.sdk.http.FileUploadProgressRequestBody
import com.aliyun.pds.sdk.http.HTTPUtils
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONObject

/**
 * Creates the file on the server (with its SHA-1 when fast upload is on, so the server may already
 * hold it), sends the parts recorded in UploadInfo/UploadBlockInfo, completes, then clears the rows.
 */
class SDUploadTask internal constructor(taskId: String, private val info: UploadRequestInfo, complete: OnCompleteListener, progress: OnProgressListener?) :
    SDTask(taskId, complete, progress) {

    companion object {
        /**
         * Parts are 4,194,304 bytes; only the last part may be shorter.
         */
        const val PART_SIZE = 4L shl 20
    }

    /** Set once the server has created the file. */
    var fileId: String? = null
        private set
    /**
     * Replaced by the name the server reports on create and complete.
     */
    private var fileName: String? = info.fileName

    override val kind = 0

    /**
     * Before the server has created the file, the id the request asked for is reported.
     */
    override fun failedMeta() = SDFileMeta(fileId ?: info.fileId, fileName, info.filePath)

    override fun forget() {
        SDClient.instance.db().uploadInfoDao.delete(taskId)
        SDClient.instance.db().uploadBlockInfoDao.delete(taskId)
    }

    override fun execute(g: Int): SDFileMeta {
        val file = File(info.filePath.orEmpty())
        if (!file.isFile) throw SDException(SDTransferError.FileNotExist, "no file at ${info.filePath}")
        // Only SDServerException clears the rows; an IOException or a stop leaves them so the next
        // start can resume.
        try {
            return upload(g, file)
        } catch (e: SDServerException) {
            guard(g) { forget() } // the server's upload can't be resumed
            throw e
        }
    }

    private fun upload(g: Int, file: File): SDFileMeta {
        val client = SDClient.instance
        val infoDao = client.db().uploadInfoDao
        val blockDao = client.db().uploadBlockInfoDao
        val driveId = client.driveId(info.driveId)
        val size = file.length()
        val old = infoDao.get(taskId)
        val oldBlocks = if (old != null) blockDao.getAll(taskId) else emptyList()
        val row: UploadInfo
        val blocks: List<UploadBlockInfo>
        // Rows are reused only when their part sizes add up to the file's current length. A 9 MiB
        // file saved as 4+4+1 MiB resumes, but if it has since grown to 10 MiB it is created
        // again.
        if (old != null && oldBlocks.sumOf { it.size } == size) {
            row = old
            blocks = oldBlocks
        } else { // new, or the file changed since
            // At least one part, so an empty file still sends one part of length 0; 9 MiB gives 3.
            val count = maxOf(1L, (size + PART_SIZE - 1) / PART_SIZE).toInt()
            // Null fields are left out of the body by put; parent and name mode fall back to
            // "root" and "auto_rename".
            val body = JSONObject().put("drive_id", driveId).put("share_id", info.shareId).put("parent_file_id", info.parentId ?: "root")
                .put("name", info.fileName ?: file.name).put("size", size).put("part_count", count).put("file_id", info.fileId)
                .put("content_type", info.mimeType).put("check_name_mode", info.checkNameMode ?: "auto_rename")
            // The whole file is hashed before create, so with fast upload on the server can answer
            // exist.
            if (client.canFastUpload()) body.put("content_hash", sha1(g, file)).put("content_hash_name", "sha1")
            val j = client.apiOk("/v2/file/create", body, info.shareToken, this)
            // A body without file_id or upload_id throws a JSONException, which the run reports as
            // Unknown.
            fileId = j.getString("file_id")
            fileName = j.optString("file_name", fileName)
            if (j.optBoolean("exist")) return finish(g, file, true)
            row = UploadInfo(taskId, 0, fileId, j.getString("upload_id"), 0)
            // Each part is (offset, length, 1-based number); 9 MiB gives lengths 4, 4 and 1 MiB at
            // offsets 0, 4 MiB and 8 MiB.
            blocks = (0 until count).map { UploadBlockInfo(taskId, it * PART_SIZE, minOf(PART_SIZE, size - it * PART_SIZE), it + 1) }
            // forget drops rows of an older layout before the new ones go in.
            guard(g) {
                forget()
                infoDao.insert(row)
                blockDao.insert(blocks)
            }
        }
        fileId = row.fileId
        val ids = JSONObject().put("drive_id", driveId).put("file_id", fileId).put("upload_id", row.uploadId)
        // A state of 1 means every part was sent, so a resumed run goes straight to complete.
        if (row.uploadState == 0) {
            // URLs are requested on every run, and part n is looked up at index n-1.
            val urls = client.apiOk("/v2/file/get_upload_url", ids, info.shareToken, this).getJSONArray("part_info_list")
            // Starts with the sizes of finished parts and is shared by the part threads, hence
            // atomic.
            val done = AtomicLong(blocks.filter { it.completed }.sumOf { it.size })
            val parts = blocks.filter { !it.completed }.map { b ->
                Callable {
                    val url = urls.getJSONObject(b.num - 1).getString("upload_url")
                    val sent = AtomicLong()
                    b.etag = retrying(g) {
                        // Reset on each attempt so bytes of a failed try are not counted twice;
                        // progress is done plus this part's sent bytes.
                        sent.set(0)
                        val body = FileUploadProgressRequestBody(file, info.mimeType, b.size, b.start, object : HTTPUtils.OnTransferChangeListener {
                            override fun onChange(size: Int) = progress(g, done.get() + sent.addAndGet(size.toLong()))
                        })
                        client.http.newCall(client.request(url, this).put(body).build()).execute().use {
                            if (!it.isSuccessful) throw client.serverError(it.code, client.json(it))
                            // The ETag header, possibly null, becomes the part's etag.
                            it.header("ETag")
                        }
                    }
                    b.completed = true
                    done.addAndGet(b.size)
                    // With parallel parts, currentBlock ends up as the number of whichever part
                    // was saved last.
                    guard(g) {
                        blockDao.update(b)
                        row.currentBlock = b.num
                        infoDao.update(row)
                    }
                }
            }
            // invokeAll waits for every part. The first failure's cause is rethrown so the run
            // maps SDServerException and IOException as usual.
            if (info.parallel && parts.size > 1) {
                val pool = Executors.newFixedThreadPool(3)
                try {
                    pool.invokeAll(parts).forEach { it.get() }
                } catch (e: ExecutionException) {
                    throw e.cause as? Exception ?: e
                } finally {
                    pool.shutdownNow()
                }
            } else parts.forEach { it.call() }
            // Saved so a run stopped after this point skips the parts on resume.
            row.uploadState = 1
            guard(g) { infoDao.update(row) }
        }
        val j = client.apiOk("/v2/file/complete", ids, info.shareToken, this)
        fileName = j.optString("name", fileName)
        return finish(g, file, false)
    }

    /**
     * Clears the rows before reporting the full length as progress; the local file is deleted only
     * when isAutoDelete is set, but the meta still carries its path.
     */
    private fun finish(g: Int, file: File, exist: Boolean): SDFileMeta {
        guard(g) { forget() }
        progress(g, file.length())
        if (info.isAutoDelete) file.delete()
        return SDFileMeta(fileId, fileName, file.path, exist)
    }

    /**
     * Returns 40 uppercase hex characters. check(g) after each 64 KiB read lets stop end the
     * hashing of a large file.
     */
    private fun sha1(g: Int, file: File): String {
        val md = MessageDigest.getInstance("SHA-1")
        file.inputStream().use {
            val buf = ByteArray(1 shl 16)
            while (true) {
                val n = it.read(buf)
                if (n < 0) break
                md.update(buf, 0, n)
                check(g)
            }
        }
        return md.digest().joinToString("") { "%02X".format(it) }
    }
}

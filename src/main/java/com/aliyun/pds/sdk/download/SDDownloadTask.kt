/*
 * Downloads run in a fixed order. execute checks the target path, then loads the block rows or
 * splits the file into 4 MiB blocks and inserts them before any byte is fetched. It then asks for
 * a URL if needed, checks free space and calls fetch once per unfinished block under retrying.
 * fetch streams each range into the temporary file and saves the block's offset as it goes. The
 * fields url, size and done are shared: refreshUrl can change url and size in the middle of a
 * fetch, and done adds up bytes across every block for progress.
 */
package com.aliyun.pds.sdk.download

import com.aliyun.pds.sdk.OnCompleteListener
import com.aliyun.pds.sdk.OnProgressListener
import com.aliyun.pds.sdk.SDClient
import com.aliyun.pds.sdk.SDException
import com.aliyun.pds.sdk.SDFileMeta
import com.aliyun.pds.sdk.SDTask
import com.aliyun.pds.sdk.SDTransferError
import com.aliyun.pds.sdk.http.BufferRandomAccessFile
import java.io.EOFException
import java.io.File
import java.io.IOException

/**
 * Fetches byte ranges into "<filePath>.download", recording in DownloadBlockInfo how much of each
 * range is on disk so a paused download resumes, checks the CRC-64 when told to, then moves the
 * file into place. A URL that is missing or answered 403 (expired) is asked for again by file id.
 */
class SDDownloadTask internal constructor(taskId: String, private val info: DownloadRequestInfo, complete: OnCompleteListener, progress: OnProgressListener?) :
    SDTask(taskId, complete, progress) {

    companion object {
        /**
         * BLOCK_SIZE is 4,194,304 bytes and SYNC_SIZE is 262,144, so a block's offset is saved at
         * least every 256 KiB of data.
         */
        const val BLOCK_SIZE = 4L shl 20
        const val SYNC_SIZE = 256 shl 10
    }

    /**
     * Read again at each use, so it falls back to the channel's drive id when the request gave
     * none.
     */
    val driveId: String? get() = SDClient.instance.driveId(info.driveId)
    val shareId = info.shareId
    val fileId = info.fileId
    val fileName = info.fileName
    val revisionId = info.revisionId
    val sharePwd = info.sharePwd
    var shareToken = info.shareToken
    private var url = info.downloadUrl
    private var size = info.fileSize
    /**
     * Bytes in the temporary file across all blocks; it is seeded from the saved offsets, so
     * progress counts earlier runs.
     */
    private var done = 0L
    private val tmp = File(info.filePath.orEmpty() + ".download")

    override val kind = 1

    override fun failedMeta() = SDFileMeta(fileId, fileName, info.filePath)

    /**
     * Called by stop(true), before new rows are inserted, and when a run can't go on.
     */
    override fun forget() {
        SDClient.instance.db().downloadBlockInfoDao.delete(taskId)
        tmp.delete()
    }

    /**
     * A null answer becomes an IOException, so retrying repeats it. A non-2xx answer is rebuilt as
     * JSON for serverError, so a missing error code reports as "HTTP403", for example. The
     * server's size is used only when the caller gave none.
     */
    private fun refreshUrl() {
        val resp = DownloadApi.instance.refreshDownloadUrl(this, SDClient.instance.expireSec()) ?: throw IOException("download url request failed")
        if (resp.code !in 200..299) throw SDClient.instance.serverError(resp.code, org.json.JSONObject().put("code", resp.errorCode).put("message", resp.errorMessage))
        url = resp.url
        if (size <= 0) size = resp.size
    }

    override fun execute(g: Int): SDFileMeta {
        val target = File(info.filePath.orEmpty())
        val dir = target.absoluteFile.parentFile
        if (info.filePath.isNullOrEmpty() || target.isDirectory || dir == null || !(dir.isDirectory || dir.mkdirs()))
            throw SDException(SDTransferError.PathRuleError, "can't write ${info.filePath}")
        val dao = SDClient.instance.db().downloadBlockInfoDao
        var blocks = dao.getAll(taskId)
        // Saved offsets without the file they describe would leave gaps, so the rows are cleared
        // and the next start downloads from the beginning.
        if (blocks.isNotEmpty() && !tmp.exists()) {
            guard(g) { forget() }
            throw SDException(SDTransferError.TmpFileNotExist, "${tmp.path} is gone")
        }
        // The block layout needs size, so an unknown size also triggers the request.
        if (url.isNullOrEmpty() || size <= 0) refreshUrl()
        if (blocks.isEmpty()) {
            // The block count rounds up. A 10 MiB file gives 3 blocks: 0-4194303, 4194304-8388607
            // and 8388608-10485759. A size of 0 gives no blocks and an empty file.
            blocks = (0 until (size + BLOCK_SIZE - 1) / BLOCK_SIZE).map {
                DownloadBlockInfo().apply { taskId = this@SDDownloadTask.taskId; start = it * BLOCK_SIZE; end = minOf(size, start + BLOCK_SIZE) - 1 }
            }
            // forget clears any stale temporary file first. The ids returned by insert are copied
            // onto the blocks in order, so dao.update in fetch hits the right rows.
            guard(g) {
                forget()
                dao.insert(blocks).forEachIndexed { i, id -> blocks[i].id = id.toInt() }
            }
        }
        done = blocks.sumOf { it.offset }
        // Only the bytes still missing must fit.
        if (dir.usableSpace < size - done) throw SDException(SDTransferError.SpaceNotEnough, "not enough space in ${dir.path}")
        val out = BufferRandomAccessFile(tmp)
        try {
            // The file gets its full length up front so each block writes at its own position.
            out.setLength(size)
            for (b in blocks) {
                // After an IOException, retrying calls fetch again, and it resumes from the offset
                // it last reached.
                while (b.start + b.offset <= b.end) retrying(g) { fetch(g, b, out) }
            }
        } finally {
            out.close()
        }
        val hash = info.contentHash
        // The check runs only for the name "crc64" (any case) with a non-empty hash. A mismatch
        // clears the rows so the next start fetches everything again.
        if (info.contentHashName.equals("crc64", true) && !hash.isNullOrEmpty() && !CRC64Check().check(tmp, hash)) {
            guard(g) { forget() }
            throw SDException(SDTransferError.Unknown, "crc64 of the download differs from $hash")
        }
        // The existing target is deleted first so the rename does not meet it; under guard, a
        // stopped run moves and deletes nothing.
        guard(g) {
            target.delete()
            if (!tmp.renameTo(target)) throw IOException("can't move ${tmp.path} to ${target.path}")
            dao.delete(taskId)
        }
        return SDFileMeta(fileId, fileName ?: target.name, target.path)
    }

    /** Reads the rest of block b into out. */
    private fun fetch(g: Int, b: DownloadBlockInfo, out: BufferRandomAccessFile) {
        val client = SDClient.instance
        val dao = client.db().downloadBlockInfoDao
        var tries = 0
        while (true) {
            // The range runs inclusively from the first missing byte to the block's end. For
            // example, the second block with 1 MiB done asks for bytes=5242880-8388607.
            val req = client.request(url!!, this).header("Range", "bytes=${b.start + b.offset}-${b.end}").build()
            client.http.newCall(req).execute().use { r ->
                if (r.code == 403 && tries++ == 0) {
                    refreshUrl()
                    return@use
                }
                // Only a partial answer is taken, because a full 200 body would put the file's
                // first bytes at this block's position.
                if (r.code != 206) throw client.serverError(r.code, client.json(r))
                val input = r.body!!.byteStream()
                val buf = ByteArray(64 shl 10)
                var pending = 0
                out.seek(b.start + b.offset)
                try {
                    while (b.start + b.offset <= b.end) {
                        // Reads are capped at what is left of the block, so no bytes of the next
                        // range are written here.
                        val n = input.read(buf, 0, minOf(buf.size.toLong(), b.end + 1 - b.start - b.offset).toInt())
                        // The stream ending early is an IOException, so retrying resumes from the
                        // saved position.
                        if (n < 0) throw EOFException("connection closed at ${b.start + b.offset}")
                        out.write(buf, 0, n)
                        b.offset += n
                        done += n
                        pending += n
                        // The offset row is updated only after the data is synced, so a saved
                        // offset never runs ahead of what is on disk.
                        if (pending >= SYNC_SIZE || b.start + b.offset > b.end) {
                            out.flushAndSync()
                            guard(g) { dao.update(b) }
                            pending = 0
                            progress(g, done)
                        }
                    }
                } finally {
                    // Bytes written after the last saved offset are fetched and written again on
                    // resume.
                    out.flushAndSync()
                }
                // Leaves the loop; the 403 path uses return@use to go round again.
                return
            }
        }
    }
}

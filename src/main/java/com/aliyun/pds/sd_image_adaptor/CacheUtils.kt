/*
 * Reports and clears the app's Glide image cache. getCache adds up the byte lengths of every file
 * under the cache directory's image_manager_disk_cache folder, recursing into subfolders, and
 * returns the total as a decimal string. clearCache runs three steps in order: Glide's disk cache
 * clear, Glide's memory cache clear, then a recursive delete of the same-named folder under the
 * external cache directory. Each step catches and prints its own exceptions, so a failure in one
 * step does not stop the next.
 */
package com.aliyun.pds.sd_image_adaptor

import android.content.Context
import android.os.Looper
import android.text.TextUtils
import com.bumptech.glide.Glide
import java.io.File

object CacheUtils {

    /**
     * Returns "0" when the folder is missing or unreadable, because getFolderSize catches the
     * failure and keeps its starting total.
     */
    fun getCache(context: Context): String {
        return getFolderSize(File("${context.cacheDir}/image_manager_disk_cache")).toString()
    }

    fun clearCache(context: Context) {
        clearImageDiskCache(context)
        clearImageMemoryCache(context)
        deleteCacheFile(context)
    }

    /**
     * 清除磁盘缓存
     */
    private fun clearImageDiskCache(context: Context) {
        try {
            // Glide's clearDiskCache may not run on the main thread. On the main thread it is
            // handed to a new thread, and this method returns before the clear finishes. On any
            // other thread it runs inline.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Thread(Runnable {
                    Glide.get(context).clearDiskCache()
                }).start()
            } else {
                Glide.get(context).clearDiskCache()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 清除内存中的图片缓存
     */
    private fun clearImageMemoryCache(context: Context?) {
        try {
            // Glide's clearMemory must run on the main thread, so this step does nothing when
            // called from any other thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context!!).clearMemory()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun deleteCacheFile(context: Context) {
        try {
            val dir = "${context.externalCacheDir}/image_manager_disk_cache"
            // Passing true removes the folder's contents and then the folder itself, on the
            // calling thread.
            deleteFolderFile(dir, true)
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Thread(Runnable {
                }).start()
            } else {
                deleteFolderFile(dir, true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 删除文件夹的文件
     *
     * @param filePath：文件路径
     * @param deleteThisPath：是否删除根目录
     */
    private fun deleteFolderFile(filePath: String?, deleteThisPath: Boolean) {
        // Deletion is depth first: children are removed before their parent, so a directory is
        // already empty when its own delete is tried.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                val file = File(filePath)
                if (file.isDirectory) {// 处理目录
                    // listFiles returns null on an I/O error. The exception this causes is caught
                    // below, and that whole subtree is left in place.
                    val files = file.listFiles()!!
                    for (value in files) {
                        deleteFolderFile(value.absolutePath, true)
                    }
                }
                if (deleteThisPath) {
                    if (!file.isDirectory) {// 如果是文件，删除
                        file.delete()
                    } else { // 目录
                        // If a child failed to delete, the directory still has entries and is
                        // kept.
                        if (file.listFiles().size == 0) {// 目录下没有文件或者目录，删除
                            file.delete()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 取得文件大小
     */
    private fun getFolderSize(file: File): Long {
        // For a folder with a 100-byte file and a subfolder holding a 50-byte file, the result is
        // 150. An unreadable folder counts as 0.
        var size = 0L
        try {
            val fileList = file.listFiles()!!
            for (child in fileList) {
                size += if (child.isDirectory) {
                    getFolderSize(child)
                } else {
                    child.length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

}

/*
 * Decodes images and videos with Glide at a requested size and either returns the encoded bytes
 * through a Flutter MethodChannel result or callback, or writes them as cached thumbnails under
 * filesDir/.thumbnails. Every Glide load skips the memory cache, and the file-based loads also
 * skip the disk cache; encoding and file writing run on ThreadManger background threads.
 * saveBitmap and saveFile form the cache-writing path, and getThumbnailPath and
 * getImageThumbnailPath look thumbnails up through MediaStore instead. The strip part keeps its
 * state in object fields: generateBigThumbnail or insertIntoBigThumbnail resets that state, then
 * selectHandleImg, drawBitmap and judgeComposeImageFinsh visit the assets one at a time and finish
 * by saving the strip and replying with JSON. Because these fields are shared, a second strip
 * started before the first one finishes overwrites the canvas, offset and entity list that the
 * first is still using.
 */
package top.brinonor.imagescanner.thumb

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.media.ThumbnailUtils
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.myapplication.ThumbnailEntity
import com.google.gson.Gson

import io.flutter.plugin.common.MethodChannel

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import top.brinonor.imagescanner.Asset
import top.brinonor.imagescanner.core.ThreadManger
import top.brinonor.imagescanner.core.entity.AssetEntity
import top.brinonor.imagescanner.util.ResultHandler

object ThumbnailUtil {

    /**
     * Loads the file at path into a target built with width and height. A ready bitmap is encoded
     * at quality 100, as PNG when format is 1 and as JPEG for any other value, and the bytes are
     * sent through a ResultHandler. A cleared or failed load replies null instead.
     */
    fun getThumbnailByGlide(ctx: Context, path: String, width: Int, height: Int, format: Int, result: MethodChannel.Result) {
        val handler = ResultHandler(result)
        val file = File(path)
        Glide.with(ctx)
                .asBitmap()
                .load(file)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(object : BitmapTarget(width, height) {
                    override fun onLoadCleared(placeholder: Drawable?) {
                        handler.reply(null)
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        super.onResourceReady(resource, transition)

                        // The compression runs on a HIGH priority background thread, so encoding a
                        // large bitmap does not block the thread that delivers the Glide callback.
                        ThreadManger.getInstance().runOnBackground(ThreadManger.Priority.HIGH) {

                            val baos = ByteArrayOutputStream()
                            resource.compress(if (format == 1) {
                                Bitmap.CompressFormat.PNG
                            } else {
                                Bitmap.CompressFormat.JPEG
                            }, 100, baos)
                            handler.reply(baos.toByteArray())
                        }
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        handler.reply(null)
                    }
                })
    }

    /**
     * Writes a cached thumbnail for a file through saveBitmap, using LOW priority background work.
     * The callback gets the saved path, or an empty string when the load fails; a cleared load is
     * ignored.
     */
    fun saveThumbnailWithFile(ctx: Context, id: String, file: File, imageType: Int, width: Int, height: Int, callback: ((String) -> Unit)? = null) {
        Glide.with(ctx)
                .asBitmap()
                .load(file)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(object : BitmapTarget(width, height) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        ThreadManger.getInstance().runOnBackground(ThreadManger.Priority.LOW) {
                            saveBitmap(ctx, id, resource, imageType, width, height, callback)
                        }
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (callback != null) {
                            callback("")
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        // do nothing
                    }
                })
    }

    /**
     * Same flow as saveThumbnailWithFile, but it decodes from an in-memory byte array and
     * schedules the save at HIGH priority.
     */
    fun saveThumbnailWithByteArray(ctx: Context, id: String, source: ByteArray, imageType: Int, width: Int, height: Int, callback: ((String) -> Unit)? = null) {
        Glide.with(ctx)
                .asBitmap()
                .load(source)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(object : BitmapTarget(width, height) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        ThreadManger.getInstance().runOnBackground(ThreadManger.Priority.HIGH) {
                            saveBitmap(ctx, id, resource, imageType, width, height, callback)
                        }
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (callback != null) {
                            callback("")
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        // do nothing
                    }
                })
    }

    /**
     * Loads a video file through a file Uri so Glide decodes a frame, then saves it with
     * saveBitmap, using the same callback rules as the other save methods.
     */
    fun saveThumbnailWithVideo(ctx: Context, id: String, file: File, imageType: Int, width: Int, height: Int, callback: ((String) -> Unit)? = null) {
        Glide.with(ctx)
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(Uri.fromFile(file))
                .into(object : BitmapTarget(width, height) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        ThreadManger.getInstance().runOnBackground(ThreadManger.Priority.LOW) {

                            // Falls back to the platform video thumbnail when Glide's bitmap is
                            // already recycled or larger than 100 MiB (104,857,600 bytes). For
                            // example, an 8000x4000 ARGB_8888 frame takes 128,000,000 bytes and so
                            // takes this branch.
                            if (resource.isRecycled || resource.byteCount > 100 * 1024 * 1024) {
                                // mem error , sample load it
                                val bitmap = ThumbnailUtils.createVideoThumbnail(file.absolutePath, MediaStore.Video.Thumbnails.MINI_KIND)
                                // On this path the method returns without invoking the callback.
                                if (bitmap == null || bitmap.byteCount == 0) {
                                    return@runOnBackground
                                }
                                // extractThumbnail scales and center-crops the frame to width x
                                // height, and OPTIONS_RECYCLE_INPUT frees the MINI_KIND bitmap.
                                val cropped = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
                                saveBitmap(ctx, id, cropped, imageType, width, height, callback)
                                // Recycling is possible here because saveBitmap has already
                                // compressed cropped to disk synchronously by the time it returns.
                                cropped.recycle()
                            } else {
                                saveBitmap(ctx, id, resource, imageType, width, height, callback)
                            }
                        }
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (callback != null) {
                            callback("")
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        // do nothing
                    }
                })
    }

    /**
     * @param resource : Bitmap
     * @param imageType: 0 => small, 1 => middle (also writes small), 2 => big, other => large
     */
    fun saveBitmap(ctx: Context, id: String, resource: Bitmap?, imageType: Int, w: Int, h: Int, callback: ((String) -> Unit)? = null) {
        // A null or zero-byte bitmap writes nothing and reports an empty path, the same signal the
        // callers use for a failed load.
        if (resource == null || resource.byteCount == 0) {
            if (callback != null) {
                callback("")
            }
            return
        }
        // Every cache file lives in a subfolder of this directory and is named "_" plus id with no
        // extension, so the same id in different folders does not collide.
        val dir = File(ctx.filesDir, ".thumbnails")

        // Type 1 saves the full bitmap to middle and also derives a small copy from it when the
        // small file does not exist yet.
        if (imageType == 1) {

            val smallDir = File(dir, "small")
            if (!smallDir.exists()) {
                smallDir.mkdirs()
            }

            val middleDir = File(dir, "middle")
            if (!middleDir.exists()) {
                middleDir.mkdirs()
            }

            val file = File(middleDir, "_$id")
            saveFile(file, resource)

            val smallFile = File(smallDir, "_$id")
            if (!smallFile.exists()) {
                // 裁剪 smallFile
                val min = if (resource.width < resource.height) resource.width else resource.height
                // Scaling by 60 divided by the shorter side brings that side to 60 pixels and
                // keeps the aspect ratio. For example, 1080x1920 gives a scale of about 0.0556 and
                // a result of about 60x107.
                val scale = 60f / min
                val matrix = Matrix()
                matrix.postScale(scale, scale)

                // Passing true turns on bilinear filtering for the downscale.
                val bitmap = Bitmap.createBitmap(resource, 0, 0, resource.width, resource.height, matrix, true)
                saveFile(smallFile, bitmap)
            }
            if (callback != null) {
                callback(file.absolutePath)
            }
        } else {
            // Only 0 and 2 have named folders; 1 is handled above, and every other value,
            // including negatives, goes to large.
            val saveDir = when (imageType) {
                0 -> File(dir, "small")
                2 -> File(dir, "big")
                else -> File(dir, "large")
            }
            if (!saveDir.exists()) {
                saveDir.mkdirs()
            }
            val saveFile = File(saveDir, "_$id")
            // saveFile leaves an existing file untouched, so the callback reports the cached path
            // even when nothing new was written.
            saveFile(saveFile, resource)
            if (callback != null) {
                callback(saveFile.absolutePath)
            }
        }
    }

    /**
     * Writes bitmap as WEBP at quality 75 unless the file already exists, in which case the
     * earlier content is kept. Cache entries are never refreshed by this method.
     */
    fun saveFile(file: File, bitmap: Bitmap) {
        if (file.exists()) {
            return
        }
        val fos = FileOutputStream(file)
        val result = bitmap.compress(Bitmap.CompressFormat.WEBP, 75, fos)
        // JPEG is tried on the same stream only when WEBP compression reports failure and the file
        // is still empty.
        if (!result && file.length() <= 0) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos)
        }
        fos.flush()
        fos.close()
    }

    /**
     * Replies with a JPEG at quality 100 of the frame Glide decodes from asset.path, or with null
     * when the load is cleared or fails.
     */
    fun getThumbnailWithVideo(ctx: Context, asset: Asset, width: Int, height: Int, result: MethodChannel.Result) {
        val handler = ResultHandler(result)
        Glide.with(ctx)
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(File(asset.path))
                .into(object : BitmapTarget(width, height) {
                    override fun onLoadCleared(placeholder: Drawable?) {
                        handler.reply(null)
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        super.onResourceReady(resource, transition)
                        ThreadManger.getInstance().runOnBackground(ThreadManger.Priority.HIGH) {
                            val baos = ByteArrayOutputStream()
                            resource.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                            handler.reply(baos.toByteArray())
                        }
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        handler.reply(null)
                    }
                })
    }

    /**
     * Callback variant of the path-based loaders: it always encodes JPEG at quality 100 and passes
     * null on a cleared or failed load.
     */
    fun getThumb(ctx: Context, path: String, width: Int, height: Int, callback: (ByteArray?) -> Unit) {
        Glide.with(ctx)
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(File(path))
                .into(object : BitmapTarget(width, height) {
                    override fun onLoadCleared(placeholder: Drawable?) {
                        callback(null)
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        super.onResourceReady(resource, transition)
                        ThreadManger.getInstance().runOnBackground(ThreadManger.Priority.HIGH) {
                            val baos = ByteArrayOutputStream()
                            resource.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                            callback(baos.toByteArray())
                        }
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        callback(null)
                    }
                })
    }

    /**
     * Re-decodes an in-memory Bitmap at the target size and encodes it as PNG when format is 1,
     * otherwise as JPEG, returning null on a cleared or failed load.
     */
    fun getThumb(ctx: Context, bitmap: Bitmap?, width: Int, height: Int, format: Int, callback: (ByteArray?) -> Unit) {
        Glide.with(ctx)
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(bitmap)
                .into(object : BitmapTarget(width, height) {
                    override fun onLoadCleared(placeholder: Drawable?) {
                        callback(null)
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        super.onResourceReady(resource, transition)
                        ThreadManger.getInstance().runOnBackground(ThreadManger.Priority.HIGH) {
                            val baos = ByteArrayOutputStream()
                            resource.compress(if (format == 1) {
                                Bitmap.CompressFormat.PNG
                            } else {
                                Bitmap.CompressFormat.JPEG
                            }, 100, baos)
                            callback(baos.toByteArray())
                        }
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        callback(null)
                    }
                })
    }


    fun getThumbnailPath(ctx: Context, id: String, isImage: Boolean): String {
        // A non-numeric id maps to -1, which makes the method return an empty string below. A
        // literal id of "-1" is treated the same way.
        val longId = try {
            id.toLong()
        } catch (e: Exception) {
            -1L
        }

        var dir = File(ctx.filesDir, ".thumbnails")
        if (!dir.exists()) {
            dir.mkdirs()
        }

        if (longId == -1L) {
            return ""
        }
        // This cache uses "_" plus id with a .jpg extension directly in .thumbnails, separate from
        // the extension-less files that saveBitmap writes into subfolders.
        var file = File(dir, "_$id.jpg")
        if (file.exists()) {
            return file.absolutePath
        }
        // Asks MediaStore for a MICRO_KIND thumbnail from the image or video table, depending on
        // isImage.
        val bitmap = if (isImage) {
            MediaStore.Images.Thumbnails.getThumbnail(ctx.contentResolver, id.toLong(), MediaStore.Images.Thumbnails.MICRO_KIND, null)
        } else {
            MediaStore.Video.Thumbnails.getThumbnail(ctx.contentResolver, id.toLong(), MediaStore.Images.Thumbnails.MICRO_KIND, null)
        }
        if (bitmap != null) {
            val fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        }

        // When MediaStore returned no bitmap, nothing is written, yet this path is still returned,
        // so the caller may receive a path to a file that does not exist.
        return file.absolutePath
    }

    fun getImageThumbnailPath(ctx: Context, id: String): String {
        // Asks MediaStore for an existing MICRO_KIND image thumbnail row. When one exists, its
        // DATA column path is returned directly; otherwise getThumbnailPath generates a JPEG.
        val thumb = MediaStore.Images.Thumbnails.queryMiniThumbnail(ctx.contentResolver, id.toLong(), MediaStore.Images.Thumbnails.MICRO_KIND, arrayOf(
                MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA,
                MediaStore.Images.Thumbnails.KIND

        ))

        if (thumb.moveToFirst()) {
            val path = thumb.getString(thumb.getColumnIndex(MediaStore.Images.Thumbnails.DATA))
            Log.d("--------------", "=====================")
            Log.d("getImageThumbnailPath", path)
            Log.d("--------------", "=====================")
            // The cursor is closed on both branches before returning.
            thumb.close()
            return path
        }
        thumb.close()

        return getThumbnailPath(ctx, id, true)

    }

    /**
     * 合成大图的变量
     */
    var composeName = ""
    /**
     * Set by generateBigThumbnail or insertIntoBigThumbnail before any drawing; drawBitmap and
     * saveComposeBitmap read it.
     */
    lateinit var composeDir: File
    /**
     * The strip is one slot of iWidth x iHeight per asset. saveComposeBitmap recycles it after
     * writing, which judgeComposeImageFinsh checks through isRecycled.
     */
    lateinit var result: Bitmap // 最终生成图片
    lateinit var canvas: Canvas
    /**
     * The x offset of the next free slot. It resets to 0 at each start and grows by iWidth after
     * each drawn asset.
     */
    var drawX = 0 // 画图位置
    /**
     * Holds the placeholder bitmaps for empty slots until the strip is finished, when
     * judgeComposeImageFinsh recycles and clears them. Access is synchronized because the
     * background callbacks add to it.
     */
    val tempBitmapList = ArrayList<Bitmap>() // 临时图片集合

    /**
     * Holds one entry per drawn asset with its offset in the strip. It is serialized to JSON as
     * the final reply.
     */
    var thumbnailEntityArrayList = ArrayList<ThumbnailEntity>() // 缩略图对象集合

    /**
     * Starts a new strip named compose plus the current milliseconds. For example, 10 assets at
     * 200x200 give a 2000x200 RGB_565 bitmap, which takes 800,000 bytes at 2 bytes per pixel. An
     * empty or null list replies an empty string and creates nothing.
     */
    fun generateBigThumbnail(context: Context?, iWidth: Int, iHeight: Int, assetList: List<AssetEntity>?, resultHandler: ResultHandler){
        if (assetList.isNullOrEmpty()){
            resultHandler.reply("");
            return;
        }

        var file = File(context!!.filesDir, ".thumbnails")
        composeDir = File(file, "compose")
        if (!composeDir.exists()) {
            composeDir.mkdirs()
        }
        drawX = 0
        composeName = "compose" + System.currentTimeMillis()
        thumbnailEntityArrayList.clear();

        result = Bitmap.createBitmap(assetList.size * iWidth, iHeight, Bitmap.Config.RGB_565)
        canvas = Canvas(result)

        //遍历res
        selectHandleImg(context, assetList, 0, iWidth, iHeight, resultHandler)
    }

    /**
     * Extends an existing strip: the new assets fill slots 0 to size-1 and the old strip is copied
     * to their right. Only entries for the new assets appear in the reply.
     */
    fun insertIntoBigThumbnail(context: Context?, iWidth: Int, iHeight: Int, insertPath: String, assetList: List<AssetEntity>?, resultHandler: ResultHandler){
        if (assetList.isNullOrEmpty()){
            resultHandler.reply("");
            return;
        }

        val file = File(context!!.filesDir, ".thumbnails")
        composeDir = File(file, "compose")
        if (!composeDir.exists()) {
            composeDir.mkdirs()
        }

        val insertBitmap = BitmapFactory.decodeFile(insertPath)
        //判断是否大于200
        if (insertBitmap == null || insertBitmap.width / iWidth + assetList.size > 200){
            result = Bitmap.createBitmap(assetList.size * iWidth, iHeight, Bitmap.Config.RGB_565)
            canvas = Canvas(result)
            drawX = 0
            composeName = "compose" + System.currentTimeMillis()
        } else {
            // Continuing that example, the strip becomes 5 x 100 + 3000 = 3500 wide and the old
            // image starts at x = 500.
            result = Bitmap.createBitmap(assetList.size * iWidth + insertBitmap.width, iHeight, Bitmap.Config.RGB_565)
            canvas = Canvas(result)
            //绘制插入图片
            canvas.drawBitmap(insertBitmap, (assetList.size * iWidth).toFloat(), 0f, null)
            //从插入图片路径中取合成图名
            composeName = insertPath.substring(insertPath.lastIndexOf("compose"))
            drawX = 0
        }

        thumbnailEntityArrayList.clear();

        //遍历res
        selectHandleImg(context, assetList, 0, iWidth, iHeight, resultHandler)

        // The old strip was drawn onto the canvas synchronously above, so recycling it here does
        // not affect the asynchronous steps that follow.
        if (insertBitmap != null){
            insertBitmap.recycle()
        }
    }

    /**
     * 递归选择处理视频或图片，注意可能出现的产生空单元格
     */
    private fun selectHandleImg(context: Context?, assetList: List<AssetEntity>, index: Int, iWidth: Int, iHeight: Int, resultHandler: ResultHandler){
        // Handles asset index. Type 1 with a non-empty file is loaded from the file, type 2 with a
        // non-empty file is loaded through a Uri with a fallback for oversized frames, and
        // anything else gets an empty slot. The next asset is started only from
        // judgeComposeImageFinsh after this one is drawn, so slots follow list order.
        var assetEntity = assetList.get(index)
        var file = File(assetEntity.path)
        // Draws a blank iWidth x iHeight bitmap into the current slot, so drawX and the entity
        // list stay aligned with the asset indices, and then continues the chain.
        val drawEmptyBitmap = {
            var bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.RGB_565)
            drawBitmap(bitmap, iWidth, iHeight, assetEntity)

            //加入集合
            synchronized(tempBitmapList){
                tempBitmapList.add(bitmap)
            }
            judgeComposeImageFinsh(context, assetList, index, iWidth, iHeight, resultHandler)
        }
        // centerCrop makes each decoded bitmap fill the iWidth x iHeight slot exactly.
        if (assetEntity.type == 1 && file.length() > 0) {
            Glide.with(context!!)
                    .asBitmap()
                    .load(File(assetEntity.path))
                    .centerCrop()
                    .into(object: BitmapTarget(iWidth, iHeight){
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            ThreadManger.getInstance().runOnBackground(ThreadManger.Priority.LOW) {
                                // A recycled resource cannot be drawn, so the slot is filled with
                                // a blank bitmap instead.
                                if (!resource.isRecycled){
                                    drawBitmap(resource, iWidth, iHeight, assetEntity)
                                    judgeComposeImageFinsh(context, assetList, index, iWidth, iHeight, resultHandler)
                                } else {
                                    drawEmptyBitmap.invoke()
                                }
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                            // do nothing
                        }

                        // A failed load still fills the slot and advances the chain; otherwise the
                        // strip would never finish and no reply would be sent.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            ThreadManger.getInstance().runOnBackground(ThreadManger.Priority.LOW) {
                                drawEmptyBitmap.invoke()
                            }
                        }
                    })
        } else if (assetEntity.type == 2 && file.length() > 0) {
            Glide.with(context!!)
                    .asBitmap()
                    .load(Uri.fromFile(file))
                    .centerCrop()
                    .into(object : BitmapTarget(iWidth, iHeight){
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            ThreadManger.getInstance().runOnBackground(ThreadManger.Priority.LOW) {
                                // Videos use a 30 MiB (31,457,280 bytes) limit here, lower than
                                // the 100 MiB in saveThumbnailWithVideo, before switching to the
                                // MINI_KIND platform thumbnail.
                                if (resource.isRecycled || resource.byteCount > 30 * 1024 * 1024) {
                                    // mem error , sample load it
                                    val bitmap = ThumbnailUtils.createVideoThumbnail(file.absolutePath, MediaStore.Video.Thumbnails.MINI_KIND)
                                    if (bitmap == null || bitmap.byteCount == 0) {
                                        drawEmptyBitmap.invoke()
                                        return@runOnBackground
                                    }
                                    // OPTIONS_RECYCLE_INPUT frees bitmap, so only cropped needs
                                    // recycling after it is drawn.
                                    var cropped = ThumbnailUtils.extractThumbnail(bitmap, iWidth, iHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
                                    drawBitmap(cropped, iWidth, iHeight, assetEntity)
                                    cropped.recycle()

                                    judgeComposeImageFinsh(context, assetList, index, iWidth, iHeight, resultHandler)
                                } else {
                                    val baos = ByteArrayOutputStream()
                                    resource.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                                    drawBitmap(resource, iWidth, iHeight, assetEntity)
                                    judgeComposeImageFinsh(context, assetList, index, iWidth, iHeight, resultHandler)
                                }
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                            // do nothing
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            ThreadManger.getInstance().runOnBackground(ThreadManger.Priority.LOW){
                                drawEmptyBitmap.invoke()
                            }
                        }
                    })
        } else {
            // Covers other types and missing or empty files, so each index still produces a slot.
            drawEmptyBitmap.invoke()
        }
    }

    /**
     * 判断集合中的图片是否全部生成合成
     */
    fun judgeComposeImageFinsh(context: Context?, assetList: List<AssetEntity>, index: Int, iWidth: Int, iHeight: Int, resultHandler: ResultHandler) {
        // Finishing happens when index is the last position. For example, with 3 assets, index 2
        // gives 3 >= 3, which saves the strip and replies; smaller indices move on to index + 1.
        if (index + 1 >= assetList.size) {
            if (!result.isRecycled){
                // The save runs on a background thread, so the JSON reply can reach the caller
                // before the compose file exists on disk.
                saveComposeBitmap(result)
                resultHandler.reply(Gson().toJson(thumbnailEntityArrayList))
            } else {
                resultHandler.reply(Gson().toJson(""));
            }
            // The placeholders are recycled only after every slot is drawn, because the canvas
            // drew from them.
            synchronized(tempBitmapList){
                for (bitmap in tempBitmapList){
                    bitmap.recycle();
                }
                tempBitmapList.clear();
            }
        } else {
            selectHandleImg(context, assetList, index + 1, iWidth, iHeight, resultHandler)
        }
    }

    /**
     * Draws at the current offset along the top edge and records the asset id, slot size, full
     * compose file path and offset. For example, the third asset lands at x = 2 x iWidth, and
     * drawX then moves to 3 x iWidth.
     */
    fun drawBitmap(resource: Bitmap, iWidth: Int, iHeight: Int, assetEntity: AssetEntity){
        canvas.drawBitmap(resource, drawX.toFloat(), 0f, null)
        val thumbnailEntity = ThumbnailEntity(assetEntity.id, iWidth, iHeight,
                composeDir.absolutePath + File.separator + composeName, drawX)
        thumbnailEntityArrayList.add(thumbnailEntity)
        drawX += iWidth
    }

    /**
     * 保存最终图片
     */
    private fun saveComposeBitmap(result: Bitmap){
        // Any existing file is deleted first, because saveFile skips existing files and an insert
        // reuses the old name. The strip is written as WEBP at quality 75 and then recycled.
        ThreadManger.getInstance().runOnBackground(ThreadManger.Priority.LOW) {
            //合成图片完成后保存
            if (!result.isRecycled) {
                var saveFile = File(composeDir, composeName)
                if (saveFile.exists()) {
                    saveFile.delete()
                }
                saveFile(saveFile, result)
                result.recycle()
            }
        }
    }
}

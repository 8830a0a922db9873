/*
 * Lets Glide decode a byte buffer holding a HEIF/HEIC image into a Bitmap through the native HEIF
 * library. handles turns the buffer into a byte array and asks the native side whether the bytes
 * are HEIC. decode turns the buffer into bytes again and reads the frame info to size an ARGB_8888
 * bitmap. The native code then writes RGBA pixels into that bitmap, and the result is wrapped as a
 * pool-backed resource.
 */
package com.aliyun.pds.sd_image_adaptor.gilde_heif

import android.graphics.Bitmap
import com.aliyun.libheif.HeifInfo
import com.aliyun.libheif.HeifNative
import com.aliyun.libheif.HeifSize
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.util.ByteBufferUtil
import com.bumptech.glide.util.Preconditions
import java.io.IOException
import java.nio.ByteBuffer

class HeifByteBufferBitmapDecoder(bitmapPool: BitmapPool) : ResourceDecoder<ByteBuffer, Bitmap> {

    private val bitmapPool: BitmapPool = Preconditions.checkNotNull(bitmapPool)

    override fun handles(byteBuffer: ByteBuffer, options: Options): Boolean {
        val bytes = ByteBufferUtil.toBytes(byteBuffer)
        return HeifNative.isHeic(bytes.size, bytes)
    }

    override fun decode(byteBuffer: ByteBuffer, width: Int, height: Int, options: Options): Resource<Bitmap> {
        val bytes = ByteBufferUtil.toBytes(byteBuffer)

        val heifInfo = HeifInfo()
        HeifNative.getInfo(heifInfo, bytes.size, bytes)
        // Only the first frame's size is used; an empty frame list, or a first entry that is not a
        // HeifSize, ends in an IOException.
        val wh = heifInfo.frameList.firstOrNull() as? HeifSize
            ?: throw IOException("HEIF image has no frames")
        // Sizes are multiplied as Long so the check cannot overflow itself; e.g. 30000x20000 needs
        // 2,400,000,000 bytes at 4 per pixel, above Int.MAX_VALUE, so it is rejected.
        if (wh.width <= 0 || wh.height <= 0 ||
            wh.width.toLong() * wh.height.toLong() * 4L > Int.MAX_VALUE.toLong()
        ) {
            throw IOException("Invalid HEIF image size: ${wh.width}x${wh.height}")
        }
        val bitmap = Bitmap.createBitmap(wh.width, wh.height, Bitmap.Config.ARGB_8888)
        // The requested width and height are not used, so the bitmap always has the image's full
        // size.
        HeifNative.toRgba(bytes.size.toLong(), bytes, bitmap)

        // Tying the bitmap to the pool lets Glide hand it back to the pool when the resource is
        // released.
        return BitmapResource.obtain(bitmap, bitmapPool)
    }

    companion object {
        private const val TAG = "HeifBitmapDecoder"
    }
}

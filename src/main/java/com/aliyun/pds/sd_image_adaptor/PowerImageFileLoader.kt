package com.aliyun.pds.sd_image_adaptor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.taobao.power_image.loader.PowerImageLoaderProtocol
import com.taobao.power_image.loader.PowerImageLoaderProtocol.PowerImageResponse
import com.taobao.power_image.loader.PowerImageResult
import com.taobao.power_image.request.PowerImageRequestConfig
import java.io.File

const val bigSize = 800

const val middleSize = 360

const val smallSize = 60

const val largeSize = 1080

/**
 * Level codes 0 through 3, increasing like the sizes above.
 */
const val small = 0

const val middle = 1

const val big = 2

const val large = 3

/**
 * Loads a local path, or a file or content Uri ("photoAsset" uses it too). The request's width and
 * height size the bitmap; without them both sides are the size of the level in src["level"]
 * (middle when absent).
 */
class PowerImageFileLoader(private val context: Context) : PowerImageLoaderProtocol {
    override fun handleRequest(request: PowerImageRequestConfig, response: PowerImageResponse) {
        val src = request.srcString()
        if (src.isNullOrEmpty()) {
            response.onResult(PowerImageResult.genFailRet("empty src"))
            return
        }
        val model: Any = if (src.contains("://")) Uri.parse(src) else File(src)
        var width = request.width
        var height = request.height
        if (width <= 0 || height <= 0) {
            width = when ((request.src["level"] as? Number)?.toInt() ?: middle) {
                small -> smallSize
                big -> bigSize
                large -> largeSize
                else -> middleSize
            }
            height = width
        }
        loadBitmap(Glide.with(context).asBitmap().load(model), width, height, response)
    }
}

/**
 * Answers the bitmap Glide decodes at width x height (a side <= 0 keeps the original), or a failure.
 */
internal fun loadBitmap(builder: RequestBuilder<Bitmap>, width: Int, height: Int, response: PowerImageResponse) {
    builder.into(object : CustomTarget<Bitmap>(if (width > 0) width else Target.SIZE_ORIGINAL,
        if (height > 0) height else Target.SIZE_ORIGINAL) {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            response.onResult(PowerImageResult.genSucRet(resource))
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            response.onResult(PowerImageResult.genFailRet("load failed"))
        }

        override fun onLoadCleared(placeholder: Drawable?) {
        }
    })
}

/*
 * Builds a Glide bitmap load for a remote image and hands it, with the target size and the
 * response, to loadBitmap. An empty or null src fails at once with "empty src" and no load is
 * started.
 */
package com.aliyun.pds.sd_image_adaptor

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.LazyHeaders
import com.taobao.power_image.loader.PowerImageLoaderProtocol
import com.taobao.power_image.loader.PowerImageLoaderProtocol.PowerImageResponse
import com.taobao.power_image.loader.PowerImageResult
import com.taobao.power_image.request.PowerImageRequestConfig

/**
 * Loads the URL in src["src"], sending the headers of src["headers"]; a non-blank src["cacheId"]
 * keys Glide's cache instead of the URL (see GlideSDUrl).
 */
class PowerImageNetworkLoader(private val context: Context) : PowerImageLoaderProtocol {
    override fun handleRequest(request: PowerImageRequestConfig, response: PowerImageResponse) {
        val url = request.srcString()
        if (url.isNullOrEmpty()) {
            response.onResult(PowerImageResult.genFailRet("empty src"))
            return
        }
        val headers = LazyHeaders.Builder()
        (request.src["headers"] as? Map<*, *>)?.forEach { (key, value) ->
            if (key != null && value != null) headers.addHeader(key.toString(), value.toString())
        }
        // A cacheId that is not a String is passed as null.
        val model = GlideSDUrl(url, headers.build(), request.src["cacheId"] as? String)
        loadBitmap(Glide.with(context).asBitmap().load(model), request.width, request.height, response)
    }
}

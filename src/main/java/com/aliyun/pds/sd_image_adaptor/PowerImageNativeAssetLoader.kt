package com.aliyun.pds.sd_image_adaptor

import android.content.Context
import android.net.Uri
import com.bumptech.glide.Glide
import com.taobao.power_image.loader.PowerImageLoaderProtocol
import com.taobao.power_image.loader.PowerImageLoaderProtocol.PowerImageResponse
import com.taobao.power_image.request.PowerImageRequestConfig

/**
 * src["src"] names a drawable or mipmap of the app; any other name is read from the app's assets.
 */
class PowerImageNativeAssetLoader(private val context: Context) : PowerImageLoaderProtocol {
    override fun handleRequest(request: PowerImageRequestConfig, response: PowerImageResponse) {
        val name = request.srcString() ?: ""
        val res = context.resources
        var id = res.getIdentifier(name, "drawable", context.packageName)
        // Drawables are searched first, so a drawable wins over a mipmap of the same name;
        // getIdentifier gives 0 when nothing matches.
        if (id == 0) id = res.getIdentifier(name, "mipmap", context.packageName)
        val model: Any = if (id != 0) id else Uri.parse("file:///android_asset/$name")
        loadBitmap(Glide.with(context).asBitmap().load(model), request.width, request.height, response)
    }
}

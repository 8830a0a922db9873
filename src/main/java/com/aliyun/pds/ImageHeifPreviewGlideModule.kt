/*
 * Subclasses HeifGlideModule with an empty registerComponents override that never calls super, so
 * it registers nothing itself.
 */
package com.aliyun.pds

import android.content.Context

import com.aliyun.pds.sd_image_adaptor.gilde_heif.HeifGlideModule
import com.bumptech.glide.Registry

class ImageHeifPreviewGlideModule : HeifGlideModule() {
    override fun registerComponents(context: Context, registry: Registry) {
    }
}

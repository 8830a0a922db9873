/*
 * Glide app module whose registerComponents override is empty, so it adds no components to Glide's
 * registry.
 */
package com.aliyun.pds

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.module.AppGlideModule

class ImagePreviewGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
    }
}

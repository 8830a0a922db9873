/*
 * A Glide URL whose cache key can differ from the address, so one image fetched through changing
 * URLs keeps a single cache entry.
 */
package com.aliyun.pds.sd_image_adaptor

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers

class GlideSDUrl(private val url: String?, headers: Headers?, private var cacheId: String?) :
    GlideUrl(url, headers) {
    override fun getCacheKey(): String {
        // A null, empty or whitespace cacheId falls back to Glide's default key.
        return if (cacheId.isNullOrBlank()) {
            super.getCacheKey()
        } else {
            cacheId.toString()
        }
    }

    override fun toStringUrl(): String {
        return url ?: ""
    }
}

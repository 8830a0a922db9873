/*
 * Holds one shared Cronet engine and turns it into an OkHttp interceptor; init must run before
 * cronetIntercept, since engine is lateinit and unset until then.
 */
package com.aliyun.pds.sdk.cronet

import android.content.Context
import com.google.net.cronet.okhttptransport.CronetInterceptor
import okhttp3.Interceptor
import org.chromium.net.CronetEngine

class CronetUtils {
    lateinit var engine: CronetEngine
        private set

    fun init(context: Context) {
        engine = CronetEngine.Builder(context).build()
    }

    fun cronetIntercept(): Interceptor {
        return CronetInterceptor.newBuilder(engine).build() as Interceptor
    }

    companion object {
        val instance: CronetUtils = CronetUtils()
    }
}

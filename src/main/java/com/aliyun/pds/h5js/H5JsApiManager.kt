/*
 * Holds the Flutter-side API proxies built from one BinaryMessenger and forwards requests from the
 * web container to them. setBinaryMessenger has to run first: until then every proxy is null, so
 * each forwarding call does nothing and its callback is never answered. One shared instance is
 * created lazily by the companion getter.
 */
package com.aliyun.pds.h5js

import com.aliyun.pds.h5js.webview.SDWebContainerFlutterApiImpl
import com.aliyun.pds.h5js.webview.SDWebContainerUserFlutterApiImpl
import com.aliyun.pds.sd_index.AIAssistantFlutterApi
import com.aliyun.pds.sd_index.FlutterError
import com.aliyun.pds.sd_index.WebContainerFlutterAPI
import com.aliyun.pds.sd_index.WebContainerUserFlutterAPI
import io.flutter.plugin.common.BinaryMessenger

class H5JsApiManager private constructor() {
    var userFlutterApi: SDWebContainerUserFlutterApiImpl? = null
    var containerFlutterApi: SDWebContainerFlutterApiImpl? = null
    var aiAssistantFlutterApi: AIAssistantFlutterApi? = null
    fun setBinaryMessenger(messenger: BinaryMessenger?) {
        // A null messenger throws here, before any field is assigned, so proxies from an earlier
        // call stay in place.
        userFlutterApi = SDWebContainerUserFlutterApiImpl(messenger!!)
        containerFlutterApi = SDWebContainerFlutterApiImpl(messenger)
        aiAssistantFlutterApi = AIAssistantFlutterApi(messenger)
    }

    fun getUserInfo(result: WebContainerUserFlutterAPI.Result<WebContainerUserFlutterAPI.AiUserInfo>?) {
        userFlutterApi?.getUserInfo(result!!)
    }

    fun openSpeechRecognizer(result: WebContainerFlutterAPI.NullableResult<String>?) {
        // The callback gets a Kotlin Result; a failure that is not a FlutterError falls to the
        // else branch, where getOrNull gives null, so the page sees success(null).
        aiAssistantFlutterApi?.openSpeechRecognizer {
            // A failure goes on as the error the web container's callers answer the page with.
            val error = it.exceptionOrNull() as? FlutterError
            if (error != null) result?.error(WebContainerFlutterAPI.FlutterError(error.code, error.message, error.details))
            else result?.success(it.getOrNull())
        }
    }

    fun closePage(result: WebContainerFlutterAPI.VoidResult?) {
        containerFlutterApi?.closePage(result!!)
    }

    fun getSafeAreaPadding(result: WebContainerFlutterAPI.Result<WebContainerFlutterAPI.SafeAreaPadding>?) {
        containerFlutterApi?.getSafeAreaPadding(result!!)
    }

    fun openPage(urlArg: String, paramsJsonArg: String, result: WebContainerFlutterAPI.VoidResult) {
        containerFlutterApi?.openPage(urlArg, result)
    }

    companion object {
        /**
         * Created on first read and kept; the private setter means only this getter assigns it,
         * which the plugin's !! calls rely on.
         */
        @JvmStatic
        var instance: H5JsApiManager? = null
            get() {
                if (field == null) {
                    field = H5JsApiManager()
                }
                return field
            }
            private set
    }
}

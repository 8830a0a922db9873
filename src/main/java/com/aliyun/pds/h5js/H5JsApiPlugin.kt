/*
 * Bridges JavaScript calls from an H5 container page to the Flutter side. onPrepare registers the
 * five action names so the container routes them to handleEvent. handleEvent matches the action
 * ignoring case and calls the matching H5JsApiManager method with a callback. It returns true to
 * mark the event handled, or false for any other action. Each callback wraps its reply in the
 * envelope from JSResponseDataUtil and sends it through the bridge context, and that is what the
 * page's JavaScript callback receives.
 */
package com.aliyun.pds.h5js

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5CoreNode
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.h5container.api.H5EventFilter
import com.alipay.mobile.h5container.api.H5SimplePlugin
import com.aliyun.pds.sd_index.WebContainerFlutterAPI
import com.aliyun.pds.sd_index.WebContainerUserFlutterAPI

/**
 *js插件
 */
class H5JsApiPlugin : H5SimplePlugin() {
    /**
     * Actions not added to the filter never reach handleEvent, so a new action needs both a filter
     * entry here and a branch there.
     */
    override fun onPrepare(filter: H5EventFilter) {
        Log.e("h5js", "onPrepare")
        super.onPrepare(filter)
        filter.addAction(JSApiEvent.GET_USERINFO)
        filter.addAction(JSApiEvent.OPEN_VOICE_PAGE)
        filter.addAction(JSApiEvent.CLOSE_VOICE_PAGE)
        filter.addAction(JSApiEvent.GET_SAFE_AREA)
        filter.addAction(JSApiEvent.OPEN_PAGE)
    }

    override fun onInitialize(coreNode: H5CoreNode) {
        Log.e("h5js", "onInitialize")
        super.onInitialize(coreNode)
    }

    override fun handleEvent(event: H5Event, context: H5BridgeContext): Boolean {
        Log.e("h5js", "handleEvent")
        val action = event.action
        if (JSApiEvent.GET_USERINFO.equals(action, ignoreCase = true)) {//获取用户信息
            // The reply arrives asynchronously through the callback; handleEvent has already
            // returned true by then, and the context is kept to answer later.
            H5JsApiManager.instance!!.getUserInfo(object : WebContainerUserFlutterAPI.Result<WebContainerUserFlutterAPI.AiUserInfo> {
                override fun success(result: WebContainerUserFlutterAPI.AiUserInfo) {
                    val data = HashMap<String, Any?>()
                    // These key names are what the page reads, so renaming one breaks the page
                    // even though the Flutter fields stay the same.
                    data["access_token"] = result.value
                    data["expired_time"] = result.expiredTime
                    data["semantic_query_config_enable"] = result.enableSemanticQuery
                    data["ai_assistant_config_doc_size_limit"] = result.docSizeLimit
                    data["drive_ids"] = result.driveIds
                    data["language"] = result.language
                    data["apiHost"] = result.apiHost
                    // The page receives
                    // {"result":{"data":{"access_token":...,"apiHost":...},"success":true}}.
                    context.sendBridgeResult(JSONObject(JSResponseDataUtil.getSuccessResult(data)))
                }

                override fun error(error: Throwable) {
                    // Only FlutterError failures are turned into a fail result with message and
                    // code; any other Throwable sends nothing back.
                    if (error is WebContainerFlutterAPI.FlutterError) {
                        context.sendBridgeResult(JSONObject(JSResponseDataUtil.getFailResult(error.message!!, error.code)))
                    }
                }
            })

            return true
        } else if (JSApiEvent.OPEN_VOICE_PAGE.equals(action, ignoreCase = true)) {
            H5JsApiManager.instance!!.openSpeechRecognizer(object : WebContainerFlutterAPI.NullableResult<String> {
                override fun success(result: String?) {
                    // If no text was recognised, success still goes out with empty data, so the
                    // page gets success true and data {}.
                    if (result != null) {
                        val data = HashMap<String, Any?>()
                        data["text"] = result
                        context.sendBridgeResult(JSONObject(JSResponseDataUtil.getSuccessResult(data)))
                    } else {
                        context.sendBridgeResult(JSONObject(JSResponseDataUtil.getSuccessResult(HashMap())))
                    }
                }

                override fun error(error: Throwable) {
                    if (error is WebContainerFlutterAPI.FlutterError) {
                        context.sendBridgeResult(JSONObject(JSResponseDataUtil.getFailResult(error.message!!, error.code)))
                    }
                }
            })
            return true
        } else if (JSApiEvent.CLOSE_VOICE_PAGE.equals(action, ignoreCase = true)) {//关闭h5页面
            // Both callbacks are empty, so the page gets no bridge result whether the close works
            // or fails.
            H5JsApiManager.instance!!.closePage(object : WebContainerFlutterAPI.VoidResult {
                override fun success() {
                }

                override fun error(error: Throwable) {
                }
            })
            return true
        } else if (JSApiEvent.OPEN_PAGE.equals(action, ignoreCase = true)) {//打开flutter页面
            // The url comes from the event's parameters, and an empty string is passed as the
            // params JSON.
            val url = event.param.getString("url")
            H5JsApiManager.instance!!.openPage(url, "", object : WebContainerFlutterAPI.VoidResult {
                // Success sends no bridge result; the page hears back only when opening the page
                // fails.
                override fun success() {
                }

                override fun error(error: Throwable) {
                    if (error is WebContainerFlutterAPI.FlutterError) {
                        context.sendBridgeResult(JSONObject(JSResponseDataUtil.getFailResult(error.message!!, error.code)))
                    }
                }
            })
            return true
        } else if (JSApiEvent.GET_SAFE_AREA.equals(action, ignoreCase = true)) {
            H5JsApiManager.instance!!.getSafeAreaPadding(object : WebContainerFlutterAPI.Result<WebContainerFlutterAPI.SafeAreaPadding> {
                override fun success(result: WebContainerFlutterAPI.SafeAreaPadding) {
                    // The four insets are nested under "padding", giving
                    // {"result":{"data":{"padding":{"top":...,"right":...}},"success":true}}.
                    val padding = HashMap<String, Any?>()
                    padding["top"] = result.top
                    padding["bottom"] = result.bottom
                    padding["left"] = result.left
                    padding["right"] = result.right
                    val data = HashMap<String, Any?>()
                    data["padding"] = padding
                    context.sendBridgeResult(JSONObject(JSResponseDataUtil.getSuccessResult(data)))
                }

                override fun error(error: Throwable) {
                    if (error is WebContainerFlutterAPI.FlutterError) {
                        context.sendBridgeResult(JSONObject(JSResponseDataUtil.getFailResult(error.message!!, error.code)))
                    }
                }
            })
            return true
        }
        // Returning false leaves any other action to the container's other handlers.
        return false
    }

}

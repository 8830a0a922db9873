/*
 * Builds the reply envelopes sent to the page. Both put a map under "result" that holds a
 * "success" flag. Success payloads sit one level deeper under "data", and failures carry "message"
 * and "code" instead.
 */
package com.aliyun.pds.h5js

object JSResponseDataUtil {
    /**
     * 获取成功结果
     * @param response  成功返回内容
     */
    fun getSuccessResult(response: Map<String, Any?>): Map<String, Any?> {
        val result = HashMap<String, Any?>()
        val data = HashMap<String, Any?>()
        // For example, a map of "text" to "hi" gives
        // {"result":{"data":{"text":"hi"},"success":true}}.
        data["data"] = response
        data["success"] = true
        result["result"] = data
        return result
    }

    /**
     * 获得失败结果
     *
     * @param message 错误日志
     * @param code   错误码
     */
    @JvmStatic
    fun getFailResult(message: String, code: String): Map<String, Any?> {
        val result = HashMap<String, Any?>()
        val data = HashMap<String, Any?>()
        data["message"] = message
        data["code"] = code
        data["success"] = false
        result["result"] = data
        return result
    }
}

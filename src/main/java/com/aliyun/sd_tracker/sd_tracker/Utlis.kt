/*
 * Converts a JSON object string into a HashMap of its top-level keys and values.
 */
package com.aliyun.sd_tracker.sd_tracker

import org.json.JSONObject

object Utlis {
    fun getMap(jsonString: String): HashMap<String,Any> {
        try {
            val jsonObject = JSONObject(jsonString)

            val keysItr = jsonObject.keys()
            val map = HashMap<String, Any>()
            while (keysItr.hasNext()) {
                val key = keysItr.next()
                // Nested objects and arrays stay as JSONObject or JSONArray values rather than
                // becoming maps.
                val value = jsonObject.get(key)
                map[key] = value
            }
            return map
        } catch (e: Exception) {
            // Any parse failure, such as the input "[1]", returns an empty map instead of
            // throwing.
            return HashMap()
        }
    }
}

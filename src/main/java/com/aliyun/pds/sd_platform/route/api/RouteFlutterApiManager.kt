package com.aliyun.pds.sd_platform.route.api

import android.util.Log
import io.flutter.plugin.common.BinaryMessenger

/** Holds the route API of the current engine, so native code can open Flutter pages. */
class RouteFlutterApiManager {
    companion object {
        private val instance = RouteFlutterApiManager()

        fun getInstance(): RouteFlutterApiManager = instance
    }

    private var routeFlutterApi: RouteFlutterApi? = null

    fun setBinaryMessenger(binaryMessenger: BinaryMessenger) {
        routeFlutterApi = RouteFlutterApi(binaryMessenger)
    }

    /** Asks Flutter to open the page at the url; without an engine nothing is opened. */
    fun openPage(url: String?) {
        routeFlutterApi?.openPage(url) { result ->
            result.exceptionOrNull()?.let { Log.e("RouteFlutterApiManager", "openPage failed", it) }
        }
    }
}

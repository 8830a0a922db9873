/*
 * Holds the final outcome of one diagnosis run in mutable fields; the flags start false and the
 * device info and speed strings start null until they are set.
 */
package com.aliyun.net.model

class DiagnoserResultsInfo {
    /**
     * 设备信息
     */
    var deviceInfo: PDSNetCurrentDeviceInfo? = null

    /**
     * 是否打开web(百度)
     */
    var isOpenWeb = false

    /**
     * 是否打开域名
     */
    var isOpenDomain = false

    /**
     * 是否在线
     */
    var isOnline = false

    /**
     * 是否ping通
     */
    var isPing = false

    /**
     * 上传速度
     */
    var uploadSpeed: String? = null

    /**
     * 下载速度
     */
    var downloadSpeed: String? = null
}

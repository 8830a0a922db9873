package com.aliyun.net.utils

object IPUtil {
    /**
     * Takes a textual address as InetAddress.hostAddress gives it: only IPv6 addresses contain a
     * colon.
     */
    fun isIPv6Address(address: String): Boolean {
        return address.contains(':')
    }
}

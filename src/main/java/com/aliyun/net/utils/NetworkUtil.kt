/*
 * Reports device network facts through the system connectivity, telephony and Wi-Fi services, and
 * runs simple reachability probes. networkType is the hub: it returns None when there is no usable
 * active network, Wi-Fi when Wi-Fi is connecting or connected, and otherwise maps the telephony
 * network type to a generation. getLocalIPAddress relies on it to choose between the Wi-Fi address
 * and a scan of network interfaces. The operator name, DNS list, connection check, ping and URL
 * test each stand alone and read the system services afresh on every call.
 */
package com.aliyun.net.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import com.aliyun.net.model.PDSNetworkType
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.URL

/**
 * The Context is kept only to look up system services, and no result is cached, so every property
 * access queries the system again.
 */
class NetworkUtil(private val context: Context) {
    private val TAG = "NetworkUtil"
    /**
     * Codes are compared with TelephonyManager.simOperator, which holds the country code followed
     * by the network code; each of the three arrays maps to one fixed operator name in
     * simOperatorName.
     */
    private val MOBIE_CODE = arrayOf("46000", "46002", "46004", "46007", "46008")
    private val UNICOM_CODE = arrayOf("46001", "46006", "46009")
    private val TELECOM_CODE = arrayOf("46003", "46005", "46011", "46020")

    /**
     * 运营商名称
     */
    val simOperatorName: String
        get() {
            // The SIM's display name is used first. Only when it is empty is the numeric code
            // looked up in the arrays; for example, "46001" matches the second array. An unknown
            // code is returned as it is, and an empty code gives the no-SIM text.
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            //获取运营商名称
            if (manager.simOperatorName.isNotEmpty()) {
                return manager.simOperatorName
            }

            //获取运营商代码
            val simOperator = manager.simOperator
            if (simOperator.isNotEmpty()) {
                when {
                    MOBIE_CODE.contains(simOperator) -> return "中国移动"
                    UNICOM_CODE.contains(simOperator) -> return "中国联通"
                    TELECOM_CODE.contains(simOperator) -> return "中国电信"
                    else -> return simOperator
                }
            }

            return "未插入SIM卡"
        }

    /**
     * 获取当前网络类型
     * @return PDSNetworkType 返回网络类型
     */
    val networkType: PDSNetworkType
        get() {
            val con = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A missing or an unavailable active network both give None before Wi-Fi or cellular
            // are examined.
            if (con.activeNetworkInfo == null) {
                return PDSNetworkType.PDSNetworkTypeNone
            }
            if (!con.activeNetworkInfo!!.isAvailable) {
                return PDSNetworkType.PDSNetworkTypeNone
            }
            // Wi-Fi takes precedence: connecting or connected Wi-Fi gives Wi-Fi even if cellular
            // is also up. A null Wi-Fi info leaves state null, so control falls through to the
            // cellular path.
            val wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            val state      = wifiInfo?.state
            if ((state == NetworkInfo.State.CONNECTING) || (state == NetworkInfo.State.CONNECTED)) {
                return PDSNetworkType.PDSNetworkTypeWIFI
            } else {
                try {
                    val systemService = context.getSystemService(Context.TELEPHONY_SERVICE)
                    if (systemService is TelephonyManager) {
                        // The raw type is checked against 19 and NR first, then against the 2G, 3G
                        // and LTE groups. Any type not listed, including unknown, gives None; for
                        // example, EDGE gives 2G and HSPAP gives 3G.
                        val networkTypeValue = systemService.networkType
                        // 19 为 LTE_CA（隐藏常量）
                        if (networkTypeValue == 19) {
                            return PDSNetworkType.PDSNetworkType4G
                        }
                        if (networkTypeValue == TelephonyManager.NETWORK_TYPE_NR) {
                            return PDSNetworkType.PDSNetworkType5G
                        }

                        if (networkTypeValue == TelephonyManager.NETWORK_TYPE_GPRS || networkTypeValue == TelephonyManager.NETWORK_TYPE_EDGE || networkTypeValue == TelephonyManager.NETWORK_TYPE_CDMA || networkTypeValue == TelephonyManager.NETWORK_TYPE_1xRTT || networkTypeValue == TelephonyManager.NETWORK_TYPE_IDEN)
                        //2G移动数据，
                            return PDSNetworkType.PDSNetworkType2G
                        else if (networkTypeValue == TelephonyManager.NETWORK_TYPE_UMTS
                                || networkTypeValue == TelephonyManager.NETWORK_TYPE_EVDO_0 || networkTypeValue == TelephonyManager.NETWORK_TYPE_EVDO_A || networkTypeValue == TelephonyManager.NETWORK_TYPE_HSDPA || networkTypeValue == TelephonyManager.NETWORK_TYPE_HSUPA || networkTypeValue == TelephonyManager.NETWORK_TYPE_HSPA || networkTypeValue == TelephonyManager.NETWORK_TYPE_EVDO_B || networkTypeValue == TelephonyManager.NETWORK_TYPE_EHRPD || networkTypeValue == TelephonyManager.NETWORK_TYPE_HSPAP)
                        //3G移动数据，
                            return PDSNetworkType.PDSNetworkType3G
                        else if (networkTypeValue == TelephonyManager.NETWORK_TYPE_LTE)
                        //4G移动数据，
                            return PDSNetworkType.PDSNetworkType4G
                        else
                        //未知类型，可根据实际需要进行扩展。
                            return PDSNetworkType.PDSNetworkTypeNone
                    } else
                    //移动数据状态管理器
                        return PDSNetworkType.PDSNetworkTypeNone
                } catch (e: Exception) {
                    // Any exception while reading the telephony type is reported as None instead
                    // of being thrown to the caller.
                    return PDSNetworkType.PDSNetworkTypeNone
                }
            }
        }

    /**
     * On Wi-Fi, the address comes from WifiManager. Otherwise the first non-loopback IPv4 address
     * found while walking the interfaces, in enumeration order, is returned. If none is found or
     * the scan throws, the empty ipv4 value is returned.
     */
    fun getLocalIPAddress(): String {
        var ipv4: String = ""
        if (this.networkType == PDSNetworkType.PDSNetworkTypeWIFI) {
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            // WifiManager reports the address as an int, which intToIp turns into dotted form.
            return intToIp(wifiInfo.ipAddress)
        }
        try {
            // 获取网络接口列表
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val intf = interfaces.nextElement()
                val enumIpAddr = intf.inetAddresses

                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress = enumIpAddr.nextElement()

                    // 过滤掉回环地址
                    if (!inetAddress.isLoopbackAddress) {
                        // IPv6 addresses are skipped, so a host with only IPv6 addresses gives an
                        // empty string.
                        if (inetAddress is Inet4Address) {
                            // 如果需要IPv6地址，可以检查是否为 Inet6Address
                            return inetAddress.hostAddress.toString()
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        return ipv4
    }

    // 将整数IP地址转换为字符串格式
    fun intToIp(ipInt: Int): String {
        // The lowest byte is written first. For example, 0x0101A8C0 gives C0=192, A8=168, 01=1 and
        // 01=1, which is 192.168.1.1. The mask with 0xFF keeps each part in 0..255 even for
        // negative ints, where shr copies the sign bit.
        return StringBuilder().apply {
            append(ipInt and 0xFF).append(".")
            append((ipInt shr 8) and 0xFF).append(".")
            append((ipInt shr 16) and 0xFF).append(".")
            append((ipInt shr 24) and 0xFF)
        }.toString()
    }

    val localDNS: String
        @SuppressLint("ObsoleteSdkInt")
        get() {
            // 通过当前活动网络的 LinkProperties 获取 DNS 服务器地址
            val connectivityManager =
                context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // If the active network has no LinkProperties, the getter returns an empty string.
            connectivityManager.getLinkProperties(connectivityManager.activeNetwork) ?: return ""

            val linkProperties = connectivityManager.getLinkProperties(connectivityManager.activeNetwork)
            val dnsServers = linkProperties!!.dnsServers
            var dnsString = ""
            // Each server address is followed by a newline, so two servers give "a\nb\n" with a
            // trailing newline, and an empty list gives an empty string.
            for (dnsServer in dnsServers) {
                dnsString += dnsServer.hostAddress + "\n" // 直接输出 IP 地址
            }
            return dnsString
        }



    /**
     * 判断网络连接是否开启，true 表示开启，false 表示未开启
     */
    fun checkNetworkAvailable(): Boolean {
        val conn = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns true as soon as any listed network is CONNECTED, whether or not it is the active
        // one. Unlike networkType, a network that is only connecting does not count, and an empty
        // array gives false.
        val net = conn.allNetworkInfo
        if (net.isNotEmpty()) {
            for (i in net.indices) {
                if (net.get(i).state == NetworkInfo.State.CONNECTED) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * ping 地址
     *
     * @param address   地址
     * @param pingTime  ping 次数
     * @param timeOut   耗时
     * @return  成功或失败
     */
    fun ping(address: String, pingTime: Int, timeOut: Int): Boolean {
        try {
            // The host is resolved first, so an unresolvable name throws, is caught and returns
            // false before any process starts.
            val inetAddress = InetAddress.getByName(address)
            var targetHost = inetAddress.hostAddress

            val cmd: String
            // When IPUtil.isIPv6Address accepts the resolved address, ping6 is used; otherwise
            // ping. If hostAddress is empty, the host name is passed instead.
            if (targetHost.isNotEmpty()) {
                if (IPUtil.isIPv6Address(targetHost)) {
                    cmd = "ping6"
                } else {
                    cmd = "ping"
                }
            } else {
                cmd = "ping"
                targetHost = inetAddress.hostName
            }

            // -c sets the number of echo requests and -w the deadline in seconds; for example,
            // pingTime 3 and timeOut 5 give "ping -c 3 -w 5 host".
            val process = Runtime.getRuntime().exec("$cmd -c $pingTime -w $timeOut $targetHost")
            // This blocks the calling thread until the ping process ends.
            process.waitFor()
            val exitValue = process.exitValue()

            // Only exit code 0 counts as success, and the output is read and logged only on that
            // path.
            if (exitValue == 0) {
                BufferedReader(InputStreamReader(process.inputStream)).use { stdInput ->
                    var s: String? = null
                    while ((stdInput.readLine().also({ s = it })) != null) {
                        LogUtil.e(TAG, "=========> " + s)
                    }
                }

                return true
            } else {
                // On a nonzero exit, the process is destroyed and false is returned without
                // reading its output.
                process.destroy()
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 检测指定地址是否能打开成功
     *
     * @param address   地址
     * @return 能或不能
     */
    fun isOpenWeb(address: String): Boolean {
        // Success means the stream opened; nothing is read from it, and it is closed at once. A
        // malformed address throws MalformedURLException, a subclass of IOException, so it also
        // returns false.
        try {
            val url = URL(address)
            val openStream = url.openStream()
            openStream.close()

            return true
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
    }
}

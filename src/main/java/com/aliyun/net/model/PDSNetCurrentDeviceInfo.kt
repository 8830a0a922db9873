/*
 * Takes a one-time snapshot of device, network and storage details from a Context. The init block
 * copies each value from DeviceInfoUtil, NetworkUtil and StorageUtil into read-only strings, so
 * the object never refreshes and changed conditions need a new instance. A private mapper turns
 * the network type enum into a Chinese label, and toString joins all fields into a multi-line
 * text.
 */
package com.aliyun.net.model

import android.content.Context
import com.aliyun.net.utils.DeviceInfoUtil
import com.aliyun.net.utils.NetworkUtil
import com.aliyun.net.utils.StorageUtil

class PDSNetCurrentDeviceInfo(context: Context) {
    /**
     * 获取唯一设备码
     */
    val deviceId: String
    
    /**
     * 手机厂商
     */
    val manufacturer: String
    
    /**
     * 手机型号
     */
    val model: String
    
    /**
     * 安卓版本号
     */
    val sdkVersionName: String
    
    /**
     * sdk版本
     */
    val sdkVersionCode: String
    
    /**
     * 网络状态
     */
    val networkType: String
    
    /**
     * 网络运营商
     */
    val operatorName: String
    
    /**
     * IP 地址
     */
    val ip: String
    
    /**
     * DNS 地址
     */
    val dns: String
    
    /**
     * 内部存储剩余空间
     */
    val availableInternalSize: String
    
    /**
     * 内部存储总空间
     */
    val totalInternalSize: String
    
    /**
     * 外部存储剩余空间
     */
    val availableExternalSize: String
    
    /**
     * 外部存储总空间
     */
    val totalExternalSize: String

    /**
     * Every field is assigned here exactly once, so all utility reads happen during construction
     * on the caller's thread, and any exception they throw comes out of the constructor.
     */
    init {
        val deviceInfoUtil = DeviceInfoUtil(context)
        val networkUtil = NetworkUtil(context)
        
        deviceId = deviceInfoUtil.getDeviceId()
        manufacturer = deviceInfoUtil.manufacturer
        model = deviceInfoUtil.getModel()
        sdkVersionName = deviceInfoUtil.sdkVersionName
        sdkVersionCode = deviceInfoUtil.sdkVersionCode
        // Only the label is kept, not the enum; for example PDSNetworkTypeWIFI is stored as
        // "wifi网络", so callers cannot compare against PDSNetworkType afterwards.
        networkType = getNetworkDes(networkUtil.networkType)
        operatorName = networkUtil.simOperatorName
        ip = networkUtil.getLocalIPAddress()
        dns = networkUtil.localDNS
        availableInternalSize = StorageUtil.getAvailableInternalMemorySize()
        totalInternalSize = StorageUtil.getTotalInternalMemorySize()
        availableExternalSize = StorageUtil.getAvailableExternalMemorySize()
        totalExternalSize = StorageUtil.getTotalExternalMemorySize()
    }

    /**
     * The when has no else branch and covers all six constants, so adding a constant to
     * PDSNetworkType stops this compiling until that constant gets a label.
     */
    private fun getNetworkDes(networkType: PDSNetworkType): String {
        return when (networkType) {
            PDSNetworkType.PDSNetworkTypeNone -> "无网络"
            PDSNetworkType.PDSNetworkType2G -> "2G网络"
            PDSNetworkType.PDSNetworkType3G -> "3G网络"
            PDSNetworkType.PDSNetworkType4G -> "4G网络"
            PDSNetworkType.PDSNetworkType5G -> "5G网络"
            PDSNetworkType.PDSNetworkTypeWIFI -> "wifi网络"
        }
    }

    /**
     * Every field after the first is preceded by a space and a newline, which gives one
     * "label：value" per line.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("设备ID：").append(deviceId)
            .append(" \n手机厂商：").append(manufacturer)
            .append(" \n手机型号：").append(model)
            .append(" \nsdk版本名称：").append(sdkVersionName)
            .append(" \nsdk版本号：").append(sdkVersionCode)
            .append(" \n网络类型：").append(networkType)
            .append(" \n运营商名称：").append(operatorName)
            .append(" \nip: ").append(ip)
            .append(" \ndns: ").append(dns)
            .append(" \n内部存储剩余空间：").append(availableInternalSize)
            .append(" \n内部存储总空间：").append(totalInternalSize)
            .append(" \nSD卡剩余空间: ").append(availableExternalSize)
            .append(" \nSD卡总空间：").append(totalExternalSize)
        return sb.toString()
    }
}

/*
 * Names each diagnosis step, from device info and network state through the ping and domain checks
 * to separate upload and download speed tests.
 */
package com.aliyun.net.model

enum class NetworkDiagnoserType {
    /**
     * 设备信息
     */
    DiagnoserDeviceInfo,

    /**
     * 网络状态
     */
    DiagnoserNetworkState,

    /**
     * ping
     */
    DiagnoserPing,

    /**
     * ping百度
     */
    DiagnoserCallBaidu,

    /**
     * 解析域名
     */
    DiagnoserCallDomain,

    /**
     * 上传速度
     */
    DiagnoserUploadSpeed,

    /**
     * 下载速度
     */
    DiagnoserDownloadSpeed;
}

package com.aliyun.net.model

/**
 * 收集信息类型点
 */
enum class CollectInfoType {
    /**
     * 设备信息
     */
    DeviceInfo,
    
    /**
     * 网络状态
     */
    NetworkState,
    
    /**
     * ping结果
     */
    Ping,
    
    /**
     * ping结果 百度
     */
    CallBaidu,
    
    /**
     * 域名解析结果
     */
    CallDomain,
    
    /**
     * 传输速度测试
     */
    TransferSpeed;
}

package com.aliyun.net.model

/**
 * 网络类型
 */
enum class PDSNetworkType {
    /**
     * 无网络
     */
    PDSNetworkTypeNone,
    
    /**
     * 2G
     */
    PDSNetworkType2G,
    
    /**
     * 3G
     */
    PDSNetworkType3G,
    
    /**
     * 4G
     */
    PDSNetworkType4G,
    
    /**
     * 5G
     */
    PDSNetworkType5G,
    
    /**
     * wifi
     */
    PDSNetworkTypeWIFI;
}

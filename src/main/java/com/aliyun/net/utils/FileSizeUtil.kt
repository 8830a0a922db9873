/*
 * Turns a byte count into a short size string with 1024-based units and two decimals.
 */
package com.aliyun.net.utils

import java.text.DecimalFormat

/**
 * 文件大小格式化工具类
 */
object FileSizeUtil {
    private const val K_SIZE = 1 * 1024
    private const val M_SIZE = K_SIZE * 1024
    private const val G_SIZE = M_SIZE * 1024

    /**
     * 格式化文件大小
     * @param size 文件大小
     * @return 格式化后的文件大小
     */
    fun formatFileSize(size: Long): String {
        var format = "0 B"
        // Zero returns early because the "#.00" pattern would print it as ".00".
        if (size == 0L) {
            return format
        }
        // Units step at 1024: 512 gives "512.00 B", 1536 gives 1.5 and so "1.50 K", and 3 × 1024³
        // gives "3.00 G"; larger sizes stay in G.
        val decimalFormat = DecimalFormat("#.00")
        if (size < K_SIZE) {
            format = decimalFormat.format(size) + " B"
        } else if (size < M_SIZE) {
            val KSize = size.toDouble() / K_SIZE
            format = decimalFormat.format(KSize) + " K"
        } else if (size < G_SIZE) {
            val MSize = size.toDouble() / M_SIZE
            format = decimalFormat.format(MSize) + " M"
        } else {
            val GSize = size.toDouble() / G_SIZE
            format = decimalFormat.format(GSize) + " G"
        }
        return format
    }
}

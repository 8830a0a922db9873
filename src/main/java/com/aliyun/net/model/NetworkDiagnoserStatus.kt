/*
 * Phases a diagnosis step reports: start, end or intermediate state.
 */
package com.aliyun.net.model

enum class NetworkDiagnoserStatus {
    /**
     * 开始
     */
    start,

    /**
     * 结束
     */
    end,

    /**
     * 状态
     */
    state;
}

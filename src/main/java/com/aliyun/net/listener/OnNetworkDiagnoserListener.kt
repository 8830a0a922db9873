package com.aliyun.net.listener

import com.aliyun.net.model.DiagnoserResultsInfo
import com.aliyun.net.model.NetworkDiagnoserStatus
import com.aliyun.net.model.NetworkDiagnoserType

/**
 * onEnd carries the raw, unformatted map for one diagnosis type; onComplete carries the combined
 * DiagnoserResultsInfo.
 */
interface OnNetworkDiagnoserListener {
    /**
     * 诊断开始回调
     *
     * @param type 诊断类型
     */
    fun onStart(type: NetworkDiagnoserType)

    /**
     * 诊断返回中间状态
     *
     * @param type 诊断类型
     * @param status 诊断状态
     */
    fun onProgress(type: NetworkDiagnoserType, status: NetworkDiagnoserStatus)

    /**
     * 诊断项目返回
     *
     * @param type 诊断类型
     * @param result 未格式化的诊断结果
     */
    fun onEnd(type: NetworkDiagnoserType, result: Map<Any,Any>)

    /**
     * 诊断返回最后结果
     *
     * @param resultsInfo 诊断结果封装为一个类返回
     */
    fun onComplete(resultsInfo: DiagnoserResultsInfo)
}

/*
 * Callback that lets a subscriber refresh its UI with check and all-check flags.
 */
package me.renranex.filepicker.bean

/**
 * 此接口用于订阅 FileItemBean 的更新
 */
interface BeanSubscriber {
    fun updateItemUI(isCheck : Boolean = false, isAllCheck : Boolean = false)
}

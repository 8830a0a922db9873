/*
 * Action names that the page's JavaScript calls and that the plugin both registers and compares,
 * ignoring case.
 */
package com.aliyun.pds.h5js

object JSApiEvent {
    /**打开语音输入界面 */
    const val OPEN_VOICE_PAGE: String = "sd.openVoicePage"

    /**获取用户信息 */
    const val GET_USERINFO: String = "sd.getUserInfo"

    /**获取安全区域信息 */
    const val GET_SAFE_AREA: String = "sd.getSafeArea"

    /**关闭前端页面 */
    const val CLOSE_VOICE_PAGE: String = "sd.closeH5Page"

    /**切换flutter页面 */
    const val OPEN_PAGE: String = "sd.openPage"
}

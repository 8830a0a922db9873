/*
 * Login failure kinds, each tied to a distinct negative code, from -1 for unknown down to -12 for
 * a session key time-out.
 */
package com.aliyun.pds.sd_login

public enum class SDLoginError(val code: Int) {
    SDLoginErrorCodeUnknown(-1),

    SDLoginErrorCodeFailed(-2),

    SDLoginErrorCodeParametersInvalid(-3),

    SDLoginErrorCodeAppNotInstalled(-4),

    SDLoginErrorCodeInitLoginSDK(-5),

    SDLoginErrorCodeCancelLogin(-6),

    SDLoginErrorCodeNotSupported(-7),

    SDLoginErrorCodeLowAppVersion(-8),

    SDLoginErrorCodeNoPrivileges(-9),

    SDLoginErrorCodeInvalidCall(-10),

    SDLoginErrorCodeNetwork(-11),

    SDLoginErrorCodeSessionKeyTimeOut(-12),
}

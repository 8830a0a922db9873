package com.aliyun.sd_platform_swift.usersession

import com.aliyun.sd_platform_swift.usersession.api.UserSessionSyncAPI

/** Answers the user session sync calls from Dart; the API declares no methods yet. */
class UserSessionSyncNativeApiImpl : UserSessionSyncAPI.UserSessionSyncNativeApi

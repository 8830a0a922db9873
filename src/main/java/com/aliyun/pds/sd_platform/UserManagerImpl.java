package com.aliyun.pds.sd_platform;

/**
 * Answers the user manage calls from Dart; the API declares no methods yet.
 */
public class UserManagerImpl implements UserManageAPI.UserManageApi {
}

// Stand-in for the WeCom sign-in SDK's com.tencent.wework.api.model.BaseMessage.
package com.tencent.wework.api.model;

public abstract class BaseMessage {
}

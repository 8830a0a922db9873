// Stand-in for the WeCom sign-in SDK's com.tencent.wework.api.IWWAPIEventHandler.
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPIEventHandler {
    void handleResp(BaseMessage resp);
}

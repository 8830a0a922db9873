// Stand-in for the WeCom sign-in SDK's com.tencent.wework.api.IWWAPI. Installed means the WeCom
// package is installed; sendMessage hands the request to that app by an intent, and the app's
// answer, an intent to the registered scheme carrying errCode and code, reaches the handler.
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPI {
    boolean registerApp(String scheme);

    boolean isWWAppInstalled();

    boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler);
}

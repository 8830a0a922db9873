// Stand-in for the DingTalk share SDK's com.android.dingtalk.share.ddsharemodule.IDDShareApi (not served anywhere reachable).
package com.android.dingtalk.share.ddsharemodule;

import android.content.Context;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;

public interface IDDShareApi {
    /** Hands the request to the installed DingTalk app by an intent; false when it could not. */
    boolean sendReq(BaseReq req);

    /** The share API level the installed DingTalk app declares; 0 when it is not installed. */
    int getDDSupportAPI();

    /** Starts the installed DingTalk app; false when it is not installed. */
    boolean openDDApp(Context context);
}

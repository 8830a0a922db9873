// Stand-in for the WeCom (WeChat Work) sign-in SDK's com.tencent.wework.api.WWAPIFactory, a sign-in
// service that can't be had here. See IWWAPI for what the stand-in does.
package com.tencent.wework.api;

import android.content.Context;

public class WWAPIFactory {
    public static IWWAPI createWWAPI(Context context) {
        return new WWAPIImpl(context.getApplicationContext());
    }
}

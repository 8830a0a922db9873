// Stand-in for the DingTalk share SDK's message.BaseReq: a request that writes itself into the intent bundle.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public abstract class BaseReq {
    public abstract void toBundle(Bundle bundle);
}

// Stand-in for the H5 web container's com.alipay.mobile.h5container.api.H5BridgeContext: the way back
// to the page that made a JS call.
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public interface H5BridgeContext {
    /** Hands the result to the page's JS callback. */
    boolean sendBridgeResult(JSONObject result);
}

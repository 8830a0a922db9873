// Stand-in for the H5 web container's com.alipay.mobile.h5container.api.H5CoreNode: a container node
// holding plug-ins. It does the container's part: register() calls the plug-in's onPrepare and
// onInitialize, and sendEvent() hands a page's JS call only to the plug-ins that added its action.
package com.alipay.mobile.h5container.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class H5CoreNode {
    private final Map<H5SimplePlugin, H5EventFilter> plugins = new LinkedHashMap<>();

    public void register(H5SimplePlugin plugin) {
        H5EventFilter filter = new H5EventFilter();
        plugin.onPrepare(filter);
        plugin.onInitialize(this);
        plugins.put(plugin, filter);
    }

    /** Returns whether a plug-in handled the event. */
    public boolean sendEvent(H5Event event, H5BridgeContext context) {
        for (Map.Entry<H5SimplePlugin, H5EventFilter> entry : plugins.entrySet()) {
            if (entry.getValue().hasAction(event.getAction()) && entry.getKey().handleEvent(event, context)) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in for the H5 web container's com.alipay.mobile.h5container.api.H5SimplePlugin (the container
// is not served anywhere reachable): the base class of a JS-API plug-in. H5CoreNode calls onPrepare
// and onInitialize when it registers the plug-in, then handleEvent for each action the plug-in added.
package com.alipay.mobile.h5container.api;

public class H5SimplePlugin {
    public void onPrepare(H5EventFilter filter) {
    }

    public void onInitialize(H5CoreNode coreNode) {
    }

    /** Returns whether the plug-in handled the event; the base class handles none. */
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        return false;
    }
}

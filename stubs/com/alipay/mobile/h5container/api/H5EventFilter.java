// Stand-in for the H5 web container's com.alipay.mobile.h5container.api.H5EventFilter: the set of JS
// actions a plug-in asks for in onPrepare.
package com.alipay.mobile.h5container.api;

import java.util.LinkedHashSet;
import java.util.Set;

public class H5EventFilter {
    private final Set<String> actions = new LinkedHashSet<>();

    public void addAction(String action) {
        actions.add(action);
    }

    public boolean hasAction(String action) {
        return actions.contains(action);
    }
}

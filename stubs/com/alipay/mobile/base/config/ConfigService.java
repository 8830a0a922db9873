// Stand-in for com.alipay.mobile.base.config.ConfigService (the mobile config service, not served
// here): only the listener interface that MPConfigService takes.
package com.alipay.mobile.base.config;

import java.util.List;

public abstract class ConfigService {

    public interface ConfigChangeListener {
        /** The keys this listener watches. */
        List<String> getKeys();

        /** Called on the main thread with the new value, null when the key was removed. */
        void onConfigChange(String key, String value);
    }
}

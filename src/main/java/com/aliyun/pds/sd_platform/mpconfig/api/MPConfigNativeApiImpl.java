/*
 * Backs the native configuration API with the static MPConfigService calls and pushes each change
 * for a watched key back to Flutter through MPConfigFlutterApi. addConfigChangeListener creates
 * one listener per key and records it in the map. That record lets removeConfigChangeListener hand
 * the same object back for removal.
 */
package com.aliyun.pds.sd_platform.mpconfig.api;

import com.alipay.mobile.base.config.ConfigService;
import com.mpaas.configservice.adapter.api.MPConfigService;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MPConfigNativeApiImpl implements MPConfigNativeAPI.MPConfigNativeApi {

    MPConfigFlutterAPI.MPConfigFlutterApi flutterApi;
    /**
     * The listener added for each key, so that removing the key removes that same listener.
     */
    private final Map<String, ConfigService.ConfigChangeListener> listeners = new HashMap<>();

    public MPConfigNativeApiImpl(BinaryMessenger argBinaryMessenger) {
        flutterApi = new MPConfigFlutterAPI.MPConfigFlutterApi(argBinaryMessenger);
    }

    @Override
    public String getConfig(String configKey) {
        // Passes the key straight through; whatever MPConfigService returns goes back to Flutter
        // as is.
        return MPConfigService.getConfig(configKey);
    }

    @Override
    public void loadConfig(Boolean immediately) {
        // Unboxing means a null flag throws here, which the channel handler reports as an error;
        // true passes 500 to the immediate-load call.
        if (immediately.booleanValue()) {
            MPConfigService.loadConfigImmediately(500L);
        } else {
            MPConfigService.loadConfig();
        }
    }

    @Override
    public void addConfigChangeListener(String configKey) {
        ConfigService.ConfigChangeListener listener = new ConfigService.ConfigChangeListener() {
            @Override
            public List<String> getKeys() {
                List<String> list = new ArrayList<>();
                list.add(configKey);
                return list;
            }

            @Override
            public void onConfigChange(String key, String newValue) {
                // Both callbacks are empty, so a failed delivery to Flutter, including no handler
                // on that side, is dropped silently.
                flutterApi.configChange(key, newValue, new MPConfigFlutterAPI.Result<Void>() {
                    @Override
                    public void error(Throwable e) {
                    }

                    @Override
                    public void success(Void result) {
                    }
                });
            }
        };
        listeners.put(configKey, listener);
        MPConfigService.addConfigChangeListener(listener);
    }

    @Override
    public void removeConfigChangeListener(String configKey) {
        // If no listener is stored for the key, a new one watching the same key is built and
        // passed instead.
        ConfigService.ConfigChangeListener registered = listeners.remove(configKey);
        MPConfigService.removeConfigChangeListener(registered != null ? registered : new ConfigService.ConfigChangeListener() {
            @Override
            public List<String> getKeys() {
                List<String> list = new ArrayList<>();
                list.add(configKey);
                return list;
            }

            @Override
            public void onConfigChange(String key, String newValue) {
                flutterApi.configChange(key, newValue, new MPConfigFlutterAPI.Result<Void>() {
                    @Override
                    public void error(Throwable e) {
                    }

                    @Override
                    public void success(Void result) {
                    }
                });
            }
        });
    }
}

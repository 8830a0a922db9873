// Stand-in for com.mpaas.configservice.adapter.api.MPConfigService (the mobile config service, not
// served here). Its "server" is a local properties file (key=value lines, UTF-8): the path in the
// system property "mpconfig.file", else "mpconfig.properties" in java.io.tmpdir (the app's cache
// directory on a device). A run may edit that file. loadConfig and loadConfigImmediately read it
// on the main thread into the in-memory config that getConfig answers from (empty until the first
// load), and tell each listener watching a key whose value changed (null when it was removed).
package com.mpaas.configservice.adapter.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alipay.mobile.base.config.ConfigService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MPConfigService {
    private static final String TAG = "MPConfigService";
    private static final List<ConfigService.ConfigChangeListener> listeners = new CopyOnWriteArrayList<>();
    private static Map<String, String> config = new HashMap<>();

    public static synchronized String getConfig(String key) {
        return config.get(key);
    }

    public static void loadConfig() {
        new Handler(Looper.getMainLooper()).post(MPConfigService::reload);
    }

    /** Loads after delayMillis. */
    public static void loadConfigImmediately(long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(MPConfigService::reload, delayMillis);
    }

    public static void addConfigChangeListener(ConfigService.ConfigChangeListener listener) {
        listeners.add(listener);
    }

    /** Removes the listener and every listener watching the same keys. */
    public static void removeConfigChangeListener(ConfigService.ConfigChangeListener listener) {
        Set<String> keys = new HashSet<>(listener.getKeys());
        listeners.removeIf(l -> l == listener || keys.equals(new HashSet<>(l.getKeys())));
    }

    private static void reload() {
        Map<String, String> fresh = read();
        Map<String, String> old;
        synchronized (MPConfigService.class) {
            old = config;
            config = fresh;
        }
        Set<String> keys = new HashSet<>(old.keySet());
        keys.addAll(fresh.keySet());
        for (String key : keys) {
            if (Objects.equals(old.get(key), fresh.get(key))) {
                continue;
            }
            for (ConfigService.ConfigChangeListener listener : listeners) {
                if (listener.getKeys().contains(key)) {
                    listener.onConfigChange(key, fresh.get(key));
                }
            }
        }
    }

    /** A missing or unreadable file is an empty configuration. */
    private static Map<String, String> read() {
        File file = new File(System.getProperty("mpconfig.file",
                new File(System.getProperty("java.io.tmpdir"), "mpconfig.properties").getPath()));
        Properties properties = new Properties();
        if (file.isFile()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                properties.load(reader);
            } catch (IOException e) {
                Log.w(TAG, "cannot read " + file, e);
            }
        }
        Map<String, String> map = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            map.put(name, properties.getProperty(name));
        }
        return map;
    }
}

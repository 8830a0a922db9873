// Stand-in for com.alibaba.fastjson.JSONObject (the real fastjson is not pulled in): a JSON object
// backed by the map it is built from.
package com.alibaba.fastjson;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

public class JSONObject extends AbstractMap<String, Object> {
    private final Map<String, Object> map;

    public JSONObject(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        return map.entrySet();
    }

    /** The value as a string, or null when absent. */
    public String getString(String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }
}

/*
 * Turns a bridge call's JSON payload into the flat maps the page tracker reports. parseSdkArgs,
 * parseCusp and parseAp each take one nested object out of the payload and flatten it through
 * toMap. handle answers every command with the same fixed success object. The parse methods return
 * null when their key is absent or not an object, and they swallow conversion errors instead of
 * throwing.
 */
package com.umeng.spm.ext;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonArgsParser implements BridgeHandler {
    // {"result":{},"msg":"UA_SUCCESS","code":0}

    private static final String DEFAULT_RESPONSE = "{\"result\":{},\"msg\":\"UA_SUCCESS\",\"code\":0}";

    /**
     * Ignores the command, callback name and args. Each call parses a new success object, so a
     * caller may modify the result without affecting later calls.
     */
    @Override
    public JSONObject handle(String command, String callbackName, JSONObject args) {
        return successResponse();
    }

    /**
     * Returns null only if the constant fails to parse as JSON.
     */
    public JSONObject successResponse(){
        try {
            return new JSONObject(DEFAULT_RESPONSE);
        }catch (JSONException e){

        }
        return null;
    }

    public Map<String,Object> parseSdkArgs(JSONObject jsonObject){
        JSONObject json = null;
        if(jsonObject.has("sdkArgs")) {
            json = jsonObject.optJSONObject("sdkArgs");
            try {
                // Writes into the caller's own nested sdkArgs object, so the outer bridge name and
                // version travel with the SDK arguments and also stay in the payload afterwards.
                if(jsonObject.has("_bridgeName"))json.put("_bridgeName",jsonObject.optString("_bridgeName"));
                if(jsonObject.has("_bridgeVersion"))json.put("_bridgeVersion",jsonObject.optString("_bridgeVersion"));
            } catch (Throwable e) {
            }
        }
        Map<String,Object> data = null;
        try {
            if (json != null) {
                data = toMap(json);
            }
        } catch (Throwable e) {
        }
        return data;
    }

    public Map<String,Object> parseCusp(JSONObject jsonObject){
        JSONObject json = null;
        if(jsonObject.has("cusp")) {
            json = jsonObject.optJSONObject("cusp");
        }
        Map<String,Object> data = null;
        try {
            if (json != null) {
                data = toMap(json);
            }
        } catch (Throwable e) {
        }
        // A cusp object that is present but empty, such as {"cusp":{}}, yields {"$$_ignore":"1"}
        // instead of an empty map; a missing cusp still returns null.
        if(data != null && data.size() == 0) {
            data.put(PageTracker.IGNORE_KEY, "1");
        }
        return data;
    }

    public Map<String,Object> parseAp(JSONObject jsonObject){
        JSONObject json = null;
        if(jsonObject.has("ap")){
            json = jsonObject.optJSONObject("ap");
        }
        Map<String,Object> data = null;
        try {
            if (json != null) {
                data = toMap(json);
            }
        } catch (Throwable e) {
        }
        return data;
    }

    /**
     * Values keep their org.json types except nested objects, which become their JSON text;
     * {"a":{"b":1}} maps a to the string {"b":1}. Empty keys are skipped, and so is any key whose
     * read throws.
     */
    public Map<String,Object> toMap(JSONObject json){
        Map<String,Object> map = new HashMap<String,Object>();
        Iterator<?> keys = json.keys();
        while(keys.hasNext()){
            try {
                String key = String.valueOf(keys.next());
                if(!TextUtils.isEmpty(key)) {
                    Object value = json.get(key);
                    if(value != null) {
                        if (value instanceof JSONObject) {
                            map.put(key, value.toString());
                        } else {
                            map.put(key, value);
                        }
                    }
                }
            }catch (Exception e){

            }
        }
        return map;
    }
}

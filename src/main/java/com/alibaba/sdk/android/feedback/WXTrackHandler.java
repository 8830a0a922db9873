/*
 * Handles three tracking bridge actions, sendHit, sendHitBegin and sendHitEnd, by reading the
 * event name from the JSON params, logging it at debug level and acknowledging the callback. Each
 * action maps to its own method, and all three parse the same way and report bad params as
 * HY_PARAM_ERR.
 */
package com.alibaba.sdk.android.feedback;

import android.text.TextUtils;

import org.json.JSONObject;

public class WXTrackHandler extends BridgeHandler {

    @Override
    public boolean handle(String action, String params, ResponseCallback callback) {
        // TextUtils.equals tolerates a null action, which matches none of the three names and ends
        // in false.
        if (TextUtils.equals("sendHit", action)) {
            sendHit(callback, params);
            // The action counts as handled even when its params fail to parse; that outcome
            // reaches the caller through the callback.
            return true;
        }
        if (TextUtils.equals("sendHitBegin", action)) {
            sendHitBegin(callback, params);
            return true;
        }
        if (TextUtils.equals("sendHitEnd", action)) {
            sendHitEnd(callback, params);
            return true;
        }
        return false;
    }

    /**
     * The params must be a JSON object whose "name" is a string. A missing key, a non-string value
     * or bad JSON lands in the catch, which fails the callback with HY_PARAM_ERR.
     */
    public final void sendHit(ResponseCallback callback, String params) {
        try {
            JSONObject varInfo = new JSONObject(params);
            String key = (String) varInfo.get("name");
            Logger.debug("WXTrack", "sendHit:" + key);
            // A null callback is allowed: the hit is then only logged, and a failure only printed.
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                HybridResponse errorResponse = new HybridResponse();
                errorResponse.setError("HY_PARAM_ERR");
                callback.onFailure(errorResponse);
            }
        }
    }

    /**
     * Same parsing rules as sendHit. A bad payload is printed and fails the callback.
     */
    public final void sendHitBegin(ResponseCallback callback, String params) {
        try {
            JSONObject varInfo = new JSONObject(params);
            String key = (String) varInfo.get("name");
            Logger.debug("WXTrack", "sendHitBegin:" + key);
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                HybridResponse errorResponse = new HybridResponse();
                errorResponse.setError("HY_PARAM_ERR");
                callback.onFailure(errorResponse);
            }
        }
    }

    /**
     * Parses and logs like sendHit: {"name":"page"} logs "sendHitEnd:page" and calls onSuccess,
     * while {"name":3} throws ClassCastException and fails with HY_PARAM_ERR.
     */
    public final void sendHitEnd(ResponseCallback callback, String params) {
        try {
            JSONObject varInfo = new JSONObject(params);
            String key = (String) varInfo.get("name");
            Logger.debug("WXTrack", "sendHitEnd:" + key);
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                HybridResponse errorResponse = new HybridResponse();
                errorResponse.setError("HY_PARAM_ERR");
                callback.onFailure(errorResponse);
            }
        }
    }

}

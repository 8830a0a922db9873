/*
 * Answers the "setToolBar" bridge action by parsing its JSON params into a ToolBarInfo and handing
 * it to the inherited listener with code 406. Each field defaults to an empty string when its key
 * is absent, so the info can carry partial settings. Any parse failure is reported through the
 * callback as HY_PARAM_ERR.
 */
package com.alibaba.sdk.android.feedback;

import android.text.TextUtils;

import com.alibaba.sdk.android.feedback.model.ToolBarInfo;

import org.json.JSONObject;

/**
 * 设置页面顶部TitleBar
 */
public class ToolBarHandler extends BridgeHandler {

    @Override
    public boolean handle(String action, String params, ResponseCallback callback) {
        if (TextUtils.equals("setToolBar", action)) {
            Logger.info("WVToolBarManager", "FeedbackAPI " + action + " " + params);
            // An empty string means "not given"; canGoBack and haveRightNavButton end up as
            // "true", "false" or stay empty.
            String bgColor = "";
            String textColor = "";
            String pageTitle = "";
            String canGoBack = "";
            String backCallback = "";
            String haveRightNavButton = "";
            String rightButtonContent = "";
            String rightButtonCallback = "";
            try {
                JSONObject info = new JSONObject(params);
                // Colors come from navbar.style.color and navbar.style.backgroundColor; for
                // {"navbar":{"style":{"color":"#fff"}}} only textColor becomes "#fff" and bgColor
                // stays empty.
                if (info.has("navbar")) {
                    JSONObject navbar = info.getJSONObject("navbar");
                    if (navbar.has("style")) {
                        JSONObject style = navbar.getJSONObject("style");
                        if (style.has("color")) {
                            textColor = style.getString("color");
                        }
                        if (style.has("backgroundColor")) {
                            bgColor = style.getString("backgroundColor");
                        }
                    }
                }
                if (info.has("pageTitle")) {
                    pageTitle = info.getString("pageTitle");
                }
                if (info.has("canGoBack")) {
                    // backCallback is required only when canGoBack is true, and both right-button
                    // strings only when haveRightNavButton is true; getString throws on a missing
                    // key, which lands in the catch and fails the call.
                    if (info.getBoolean("canGoBack")) {
                        canGoBack = "true";
                        backCallback = info.getString("backCallback");
                    } else {
                        canGoBack = "false";
                    }
                }
                if (info.has("haveRightNavButton")) {
                    if (info.getBoolean("haveRightNavButton")) {
                        haveRightNavButton = "true";
                        rightButtonContent = info.getString("rightButtonContent");
                        rightButtonCallback = info.getString("rightButtonCallback");
                    } else {
                        haveRightNavButton = "false";
                    }
                }

                ToolBarInfo barInfo = new ToolBarInfo(pageTitle, canGoBack, backCallback, haveRightNavButton, rightButtonContent,
                        rightButtonCallback, textColor, bgColor);

                // On success the result goes only to the listener; the callback is used only on
                // failure.
                listener.onMessage(406, barInfo);
            } catch (Exception e) {
                Logger.error("WVToolBarManager", "json parse error, the value is: " + params);
                HybridResponse errorResponse = new HybridResponse();
                errorResponse.setError("HY_PARAM_ERR");
                callback.onFailure(errorResponse);
            }

            // Returns true for "setToolBar" even when parsing failed, and false for any other
            // action, leaving it unhandled.
            return true;
        }
        return false;
    }

}

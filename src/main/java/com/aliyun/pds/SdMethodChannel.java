/*
 * Handles Dart calls on the main activity's method channel. The calls store a volume-key flag,
 * return the public Download directory path, return the WebView user agent, start an IWWAPI auth
 * login or open a login URL in an external app. The IWWAPI path checks its four arguments,
 * registers the app with the scheme, checks that the app is installed and then sends an auth
 * request. The response is posted to the main looper before the pending result is completed.
 * Method names that match no branch get no reply.
 */
package com.aliyun.pds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.aliyun.pds.sd_login.SDLoginError;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IWWAPIEventHandler;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.Objects;

public class SdMethodChannel implements MethodChannel.MethodCallHandler {
    private final Context appContext;
    /**
     * Set from Dart by "flutter.hideVolumeView" and returned by MainActivity.onKeyDown for the
     * volume keys.
     */
    boolean hideVolumeViewUp = false;
    /**
     * Replaced by every registerIWWApi call and marked volatile so the latest instance is visible
     * across threads.
     */
    private volatile IWWAPI iwwapi;

    public SdMethodChannel(Context applicationContext) {
        this.appContext = applicationContext;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("flutter.hideVolumeView".equals(call.method)) {
            hideVolumeViewUp = call.argument("hideVolumeView");
            result.success(null);
        } else if ("download.dir".equals(call.method)) {
            File downloadFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            result.success(downloadFile.toString());
        } else if ("webView.userAgent".equals(call.method)){
            // A new WebView is built from the application context on each call just to read its
            // default user-agent string.
            String userAgent = new WebView(appContext).getSettings().getUserAgentString();// 获取 WebView 的 User-Agent
            if (userAgent != null) {
                result.success(userAgent);
            } else {
                result.error("UNAVAILABLE", "User agent is not available", null);
            }
        } else if(Objects.equals(call.method, "loginByWeChat")){
            String appId = call.argument("appId");
            String agentId = call.argument("agentId");
            String state = call.argument("state");
            String scheme = call.argument("scheme");
            // appId, agentId, state and scheme must all be non-null and non-empty; otherwise the
            // call fails with the parameters-invalid SDLoginError code, sent as a string.
            if (appId != null && !appId.isEmpty() && agentId != null && !agentId.isEmpty() && state != null && !state.isEmpty() && scheme != null && !scheme.isEmpty()) {

                // Registration runs on every login call, and iwwapi must be set before the
                // installed check below.
                boolean status = registerIWWApi(scheme);
                if(!status) {
                    result.error(String.valueOf(SDLoginError.SDLoginErrorCodeInitLoginSDK.getCode()), "register WeChat SDK failed", null);
                    return;
                }

                boolean weChatInstalled = iwwapi.isWWAppInstalled();
                if(!weChatInstalled){
                    result.error(String.valueOf(SDLoginError.SDLoginErrorCodeAppNotInstalled.getCode()), "wechat not installed", null);
                    return;
                }

                // The result is not completed here; loginIWWApi completes it when the auth
                // response arrives.
                loginIWWApi(appId, agentId, state, scheme, result);
            } else {
                result.error(String.valueOf(SDLoginError.SDLoginErrorCodeParametersInvalid.getCode()), "parameters invalid, appId/agentId/scheme/state required", null);
            }
        } else if (Objects.equals(call.method, "loginByAlilang")){
            String loginUrl = call.argument("url");
            Uri uri = Uri.parse(loginUrl);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context. Any exception, such as no app handling the URL, is reported
            // with the app-not-installed code.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try{
                appContext.startActivity(intent);
                result.success(null);
            } catch (Exception e){
                result.error(String.valueOf(SDLoginError.SDLoginErrorCodeAppNotInstalled.getCode()), "alilang not installed", null);
            }
        }
    }

    private boolean registerIWWApi(String scheme) {
        iwwapi = WWAPIFactory.createWWAPI(appContext);

        return iwwapi.registerApp(scheme);
    }

    /**
     * Completes the result from the auth response on the main thread, as Flutter requires. errCode
     * 0 gives success with "0"; 1 means cancel, ERR_FAIL means failed, 5 means no privileges and
     * any other code is unknown. A response that is not a WWAuthMessage.Resp completes nothing.
     */
    private void loginIWWApi(String appId, String agentId, String state, String scheme, MethodChannel.Result result) {
        WWAuthMessage.Req req = new WWAuthMessage.Req();
        req.appId = appId;
        req.agentId = agentId;
        req.sch = scheme;
        req.state = state;
        iwwapi.sendMessage(req, new IWWAPIEventHandler() {
            @Override
            public void handleResp(BaseMessage baseMessage) {
                new Handler(Looper.getMainLooper()).post(()->{
                    if(baseMessage instanceof WWAuthMessage.Resp){
                        WWAuthMessage.Resp resp = (WWAuthMessage.Resp)baseMessage;
                        if (resp.errCode == 1) {
                            result.error(String.valueOf(SDLoginError.SDLoginErrorCodeCancelLogin.getCode()), "cancel login", null);
                        } else if (resp.errCode == WWAuthMessage.ERR_FAIL) {
                            result.error(String.valueOf(SDLoginError.SDLoginErrorCodeFailed.getCode()), "login failed", null);
                        } else if (resp.errCode == 0) {
                            result.success(String.valueOf(resp.errCode));
                        } else if (resp.errCode == 5) {
                            result.error(String.valueOf(SDLoginError.SDLoginErrorCodeNoPrivileges.getCode()), "no privileges", null);
                        } else {
                            result.error(String.valueOf(SDLoginError.SDLoginErrorCodeUnknown.getCode()), "unknown", null);
                        }
                    }
                });

            }
        });
    }
}

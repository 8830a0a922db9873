// Stand-in for the DingTalk share SDK's com.android.dingtalk.share.ddsharemodule.DDShareApiFactory
// (not served anywhere reachable). The API talks to the installed DingTalk app (com.alibaba.android.rimet):
// requests go to it as intents (action SEND_REQ, the request's bundle as extras), and its API level is the
// int meta-data SUPPORT_API_KEY of its application.
package com.android.dingtalk.share.ddsharemodule;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;

public class DDShareApiFactory {
    public static final String DD = "com.alibaba.android.rimet";
    public static final String SEND_REQ = "com.android.dingtalk.share.ddsharemodule.SEND_REQ";
    public static final String SUPPORT_API_KEY = "com.alibaba.android.rimet.DD_SHARE_SUPPORT_API";

    /**
     * checkSignature is ignored here: nothing checks that the installed DingTalk app is signed as
     * expected, which the SDK does when the flag is true.
     */
    public static IDDShareApi createDDShareApi(Context context, String appId, boolean checkSignature) {
        return new IDDShareApi() {
            @Override
            public boolean sendReq(BaseReq req) {
                if (!installed()) {
                    return false;
                }
                Bundle extras = new Bundle();
                req.toBundle(extras);
                Intent intent = new Intent(SEND_REQ).setPackage(DD).putExtras(extras)
                        .putExtra("appId", appId).putExtra("callerPackage", context.getPackageName());
                return start(context, intent);
            }

            @Override
            public int getDDSupportAPI() {
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(DD, PackageManager.GET_META_DATA);
                    return info.metaData == null ? 0 : info.metaData.getInt(SUPPORT_API_KEY, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return 0;
                }
            }

            @Override
            public boolean openDDApp(Context ctx) {
                Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(DD);
                return intent != null && start(ctx, intent);
            }

            private boolean installed() {
                try {
                    context.getPackageManager().getPackageInfo(DD, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
        };
    }

    static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}

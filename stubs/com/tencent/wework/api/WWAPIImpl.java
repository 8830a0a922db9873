// Stand-in for the WeCom sign-in SDK's implementation of IWWAPI: the request goes to the WeCom app
// (package com.tencent.wework) as an intent with the request's fields as extras; the app answers
// with a broadcast whose action is the scheme registered with registerApp.
package com.tencent.wework.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;

class WWAPIImpl implements IWWAPI {
    static final String WEWORK_PACKAGE = "com.tencent.wework";
    static final String ACTION_AUTH = "com.tencent.wework.api.AUTH";
    private final Context context;
    private String scheme;
    private IWWAPIEventHandler handler;
    private final BroadcastReceiver answers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WWAuthMessage.Resp resp = new WWAuthMessage.Resp();
            resp.errCode = intent.getIntExtra("errCode", WWAuthMessage.ERR_FAIL);
            resp.code = intent.getStringExtra("code");
            resp.state = intent.getStringExtra("state");
            IWWAPIEventHandler current = handler;
            handler = null;
            if (current != null) {
                current.handleResp(resp);
            }
        }
    };

    WWAPIImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String scheme) {
        if (scheme == null || scheme.isEmpty()) {
            return false;
        }
        this.scheme = scheme;
        IntentFilter filter = new IntentFilter(scheme);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(answers, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(answers, filter);
        }
        return true;
    }

    @Override
    public boolean isWWAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WEWORK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler) {
        if (!(message instanceof WWAuthMessage.Req) || scheme == null || !isWWAppInstalled()) {
            return false;
        }
        WWAuthMessage.Req req = (WWAuthMessage.Req) message;
        Intent intent = new Intent(ACTION_AUTH).setPackage(WEWORK_PACKAGE)
                .putExtra("appId", req.appId).putExtra("agentId", req.agentId)
                .putExtra("sch", req.sch).putExtra("state", req.state)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.handler = handler;
        context.startActivity(intent);
        return true;
    }
}

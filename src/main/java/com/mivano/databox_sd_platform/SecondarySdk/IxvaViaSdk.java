package com.mivano.databox_sd_platform.SecondarySdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.mivano.databox_sd_platform.IxvaViaApplication;
import com.mivano.databox_sd_platform.IxvaViaShare;

/**
 * The secondary SDK started by IxvaViaApplication.init: it sets up the share config and follows
 * the run-mode broadcast that init's lifecycle callbacks send on each foreground/background change.
 */
public class IxvaViaSdk {
    private static final String TAG = "IxvaViaSdk";
    private static BroadcastReceiver runModeReceiver;

    /**
     * Starts once; later calls do nothing. Throws when init has not set the context yet.
     */
    public static synchronized void start() {
        if (runModeReceiver != null) {
            return;
        }
        Context ctx = IxvaViaApplication.getCtx();
        IxvaViaShare.initShareConfig(ctx);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean inBackground = intent.getBooleanExtra(IxvaViaApplication.RunModeBroadcastInBackgroundKey, false);
                Log.i(TAG, "run mode " + intent.getStringExtra("state") + ", inBackground=" + inBackground);
            }
        };
        IntentFilter filter = new IntentFilter(IxvaViaApplication.RunModeBroadcastAction);
        // The broadcast comes from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(receiver, filter);
        }
        runModeReceiver = receiver;
    }
}

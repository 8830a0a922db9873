/*
 * Foreground service that keeps a low-priority notification up while transfers run. onCreate
 * creates the notification channel on Android O and later and calls startForeground at once, as a
 * service started with startForegroundService must do. Each later start intent can update the
 * notification text with the current task count.
 */
package com.aliyun.pds.sd_transfer_sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.aliyun.smartdrive.sd_transfer_sdk.R;

public class SDTransferService extends Service {
    /**
     * Notification channel id, created in onCreate on Android O and later.
     */
    public static final String CHANNEL_ID = "com.aliyun.sd_transfer_sdk.SDTransferService";
    /**
     * Intent extra that carries the number of running transfer tasks shown in the notification.
     */
    public static final String TRANSFER_TASK_NUMS = "EXTRA_TASK_NUMS";
    public static final int NOTIFY_ID = 1000;
    private NotificationCompat.Builder mNotifyBuilder = null;
    private NotificationManager mNotificationManager = null;
    private static final String TAG = "SDTransferService";

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate 启动服务");
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_MIN keeps the channel's notification as unobtrusive as the platform
            // allows.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.transfer_task_title), NotificationManager.IMPORTANCE_MIN);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        mNotifyBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        mNotifyBuilder.setSmallIcon(R.mipmap.app_icon); // icon
        mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        // Called in onCreate so the foreground notification is posted before any start intent is
        // handled.
        startForeground(NOTIFY_ID, mNotifyBuilder.build());
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand"); // 启动服务
        // With START_STICKY the system may recreate the service with a null intent, so the extra
        // is read only when an intent exists.
        if (intent != null) {
            int nums = intent.getIntExtra(TRANSFER_TASK_NUMS, 0);
            // A count of zero or less, or a missing extra, leaves the notification text unchanged.
            if (nums > 0) {
                mNotifyBuilder.setContentText(getString(R.string.transfer_task_content, nums));
                mNotificationManager.notify(NOTIFY_ID, mNotifyBuilder.build());
            }
        }
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "SDTransferService---->onDestroy，前台service被杀死");
        // Passing true also removes the notification.
        stopForeground(true);
    }
}

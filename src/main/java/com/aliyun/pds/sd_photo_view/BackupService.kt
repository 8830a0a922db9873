/*
 * Foreground service that keeps a minimal-priority notification up during backup and shows
 * progress text in it. onCreate must run first: it fetches the notification manager, creates the
 * channel on Android O and later, and prepares one shared builder. Each onStartCommand reuses that
 * builder. When a progress extra is present, it updates the text and tap target, and it always
 * calls startForeground. onDestroy cancels the notification and leaves the foreground state.
 */
package com.aliyun.pds.sd_photo_view

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat

/**
 * 备份前台service.
 */

class BackupService : Service() {

    /**
     * Returning null means clients can only start this service, never bind to it.
     */
    override fun onBind(intent: Intent): IBinder? {
        Log.d(TAG, "onBind")
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate 启动服务")
        mNotificationManager = this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26; below that, the builder's priority alone
        // ranks the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                CHANNEL_ID,
                getString(R.string.backup_title),
                NotificationManager.IMPORTANCE_MIN
            )
            mNotificationManager.createNotificationChannel(notificationChannel)
        }
        mNotifyBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
        mNotifyBuilder.setSmallIcon(R.mipmap.app_icon)
        //设置notification的优先级，优先级高的notification，在notification bar中显示的优先级越高
        mNotifyBuilder.priority = NotificationCompat.PRIORITY_MIN;
        Log.d(TAG, "BackupService onCreate" + System.currentTimeMillis())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val progress = intent?.getStringExtra(EXTRA_TASK_PROGRESS)
        val url = intent?.getStringExtra(EXTRA_TASK_URL)
        // A missing or empty progress skips the update, so the notification keeps its earlier text
        // and tap target.
        if (!progress.isNullOrEmpty()) {
            // Tapping opens MainActivity, named by class, with action BACKUP_TASK_LIST and the
            // task url.
            var backupIntent = Intent()
            backupIntent.setClassName(
                application,
                "com.aliyun.pds.MainActivity"
            )
            backupIntent.setAction("BACKUP_TASK_LIST")
            backupIntent.putExtra("url", url)
            backupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, replacing its
            // extras each time.
            val backupPendingIntent: PendingIntent =
                PendingIntent.getActivity(this, 0, backupIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            mNotifyBuilder.setContentIntent(backupPendingIntent)
            mNotifyBuilder.setContentText(getString(R.string.backup_task_content) + progress)
            mNotificationManager.notify(NOTIFY_ID, mNotifyBuilder.build())
        }
        // Runs on every start, with or without progress, under the same NOTIFY_ID that notify
        // used, so one notification is updated.
        startForeground(NOTIFY_ID, mNotifyBuilder.build())
        // START_STICKY lets the system restart the service with a null intent, which the null-safe
        // extra reads handle.
        return START_STICKY;
    }


    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "backup 前台service被杀死")
        mNotificationManager.cancel(NOTIFY_ID)
        stopForeground(true)
    }

    /**
     * Set in onCreate; any use before that throws.
     */
    private lateinit var mNotifyBuilder: NotificationCompat.Builder
    private lateinit var mNotificationManager: NotificationManager

    companion object {
        private const val TAG = "BackupService"
        const val NOTIFY_ID = 2000
        const val CHANNEL_ID = "com.aliyun.pds.backup"

        const val EXTRA_TASK_PROGRESS = "EXTRA_TASK_PROGRESS"
        const val EXTRA_TASK_URL = "EXTRA_TASK_URL"
    }
}

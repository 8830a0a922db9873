/*
 * Implements the backup commands by starting or stopping BackupService, passing along only the
 * progress text and URL from the incoming BackupServiceInfo; the two counts are not forwarded to
 * the service.
 */
package com.aliyun.pds.sd_photo_view.backupLive.api;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.aliyun.pds.sd_photo_view.BackupService;

public class BackupLiveNativeImpl implements BackupLiveNativeAPI.BackupLiveNativeApi {
    Context context;

    public BackupLiveNativeImpl(Context context) {
        this.context = context;
    }

    @Override
    public void enableServiceInfo(BackupLiveNativeAPI.BackupServiceInfo arg) {
        String progress = arg.getProgress();
        String url = arg.getUrl();
        Intent intent = new Intent(this.context, BackupService.class);
        intent.putExtra(BackupService.EXTRA_TASK_PROGRESS, progress);
        intent.putExtra(BackupService.EXTRA_TASK_URL, url);
        // From API 26 (Build.VERSION_CODES.O) a service launched this way must go through
        // startForegroundService; older releases use plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.context.startForegroundService(intent);
        } else {
            this.context.startService(intent);
        }
    }

    @Override
    public void disableService() {
        Intent intent = new Intent(this.context, BackupService.class);
        this.context.stopService(intent);
    }
}

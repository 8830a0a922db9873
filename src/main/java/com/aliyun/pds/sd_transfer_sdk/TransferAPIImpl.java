/*
 * Native side of the Flutter transfer API. setup configures the shared SDClient and clears the
 * task manager, and the token and fast-upload calls update that client later. The batch calls pass
 * task lists or ids straight to the TransferTaskManager singleton, which does the work.
 * saveAssetToAlbum asks the media scanner to index a finished file.
 */
package com.aliyun.pds.sd_transfer_sdk;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.aliyun.pds.sdk.SDClient;
import com.aliyun.pds.sdk.SDConfig;
import com.aliyun.pds.sdk.SDToken;

import java.util.List;

public class TransferAPIImpl implements TransferAPI.TransferApi {
    private static final String TAG = TransferAPIImpl.class.getName();
    private Context mContext;

    public TransferAPIImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public void setup(TransferAPI.TransferConfig options) {
        // user token
        SDToken token = new SDToken(options.getAccessToken(), 7200);
        // The client is built with 3 retries, debug off and fast upload on. setEnableFastUpload
        // can change fast upload after setup.
        SDConfig config = new SDConfig.Builder(token, options.getApiHost(), 3600)
                .canFastUpload(true)
                .maxRetryCount(3)
                .userAgent(options.getUserAgent())
                .databaseName(options.getDbName())
                .isDebug(false)
                .build();
        // Pending tasks are cleared before SDClient is set up again, so no task keeps running
        // under the old configuration.
        TransferTaskManager.getInstance().clean();//先清理一下
        SDClient.instance.init(mContext, config);
    }

    @Override
    public void setAccessToken(String accessToken) {
        // A new token gets the same 7200 value as the one built in setup.
        SDToken token = new SDToken(accessToken, 7200);
        SDClient.instance.updateToken(token);
    }

    @Override
    public void setEnableFastUpload(Boolean enable) {
        SDClient.instance.setFastUpload(enable);
    }

    @Override
    public void batchStartUploadTask(List<TransferAPI.UploadTaskInfo> taskInfos) {
        TransferTaskManager.getInstance().createUploadTask(taskInfos);
    }

    @Override
    public void batchStopUploadTask(List<String> taskIds) {
        // Upload and download share the same stop and pause calls, so task ids alone pick the
        // tasks.
        TransferTaskManager.getInstance().stopTasks(taskIds);
    }

    @Override
    public void batchPauseUploadTask(List<String> taskIds) {
        TransferTaskManager.getInstance().pauseTasks(taskIds);
    }

    @Override
    public void batchStartDownloadTask(List<TransferAPI.DownloadTaskInfo> taskInfos) {
        TransferTaskManager.getInstance().createDownloadTask(taskInfos);
    }

    @Override
    public void batchStopDownloadTask(List<String> taskIds) {
        TransferTaskManager.getInstance().stopTasks(taskIds);
    }

    @Override
    public void batchPauseDownloadTask(List<String> taskIds) {
        TransferTaskManager.getInstance().pauseTasks(taskIds);
    }

    @Override
    public void saveAssetToAlbum(String path) {
        // A null or empty path is ignored and no scan starts.
        if (path == null || path.length() <= 0) {
            return;
        }
        String[] files = {path};
        // A null MIME type array lets the scanner infer the type from the file extension; the
        // listener only logs the result.
        MediaScannerConnection.scanFile(mContext, files, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.d(TAG, "scan completed");
                Log.d(TAG, path);
            }
        });
    }
}

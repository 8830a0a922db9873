/*
 * Runs a network diagnosis through PDSNetDiagnoserManager and reports it to the Flutter side
 * through InspectAPI.InspectCallback. start stores the caller's parameters and restart reuses
 * them. Both go through startInspect, which opens a fresh result list and hands the manager one
 * listener. Each finished check adds an InspectResult and, after a short delay, sends a progress
 * message; onComplete then sends a summary that holds every collected result. setupWithCallback
 * must run before any check ends, because both callbacks use mCallback, and stop mutes later
 * per-check callbacks through isInspect.
 */
package com.aliyun.pds.sd_transfer_sdk;

import android.content.Context;
import android.os.Handler;

import com.aliyun.net.PDSNetDiagnoserManager;
import com.aliyun.net.listener.OnNetworkDiagnoserListener;
import com.aliyun.net.model.DiagnoserResultsInfo;
import com.aliyun.net.model.NetworkDiagnoserStatus;
import com.aliyun.net.model.NetworkDiagnoserType;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InspectAPIImpl implements InspectAPI.InspectApi {
    private final PDSNetDiagnoserManager manager;
    /**
     * Created by setupWithCallback; every progress and completion message goes through it, so it
     * must be set before a diagnosis reaches its first onEnd.
     */
    private InspectAPI.InspectCallback mCallback;
    /**
     * Delay before each progress message, overwritten on every onEnd: 100 ms after the device-info
     * check and 400 ms after any other check.
     */
    private int delayMillis = 0;
    /**
     * Cleared by stop so that onEnd callbacks still arriving from a cancelled run add no results
     * and send no progress.
     */
    private boolean isInspect = true;
    /**
     * Set by onComplete so that progress messages still waiting on the Handler are dropped instead
     * of arriving after the final result.
     */
    private boolean isComplete = false;
    /**
     * Replaced by a new list on each run and filled by onEnd; onComplete hands the whole list to
     * Flutter.
     */
    List<InspectAPI.InspectResult> results;
    private InspectAPI.CustomParameters customParameters;

    public InspectAPIImpl(Context context) {
        manager = new PDSNetDiagnoserManager(context);
    }

    public void setupWithCallback(BinaryMessenger binaryMessenger) {
        mCallback = new InspectAPI.InspectCallback(binaryMessenger);
    }

    @Override
    public void start(InspectAPI.CustomParameters option) {
        isInspect = true;
        customParameters = option;
        startInspect();
    }

    @Override
    public void restart() {
        // Reuses customParameters from the last start call, so start must have run at least once
        // before this.
        isInspect = true;
        startInspect();
    }

    @Override
    public void stop() {
        // The flag is cleared before cancelling, so onEnd callbacks fired during or after the
        // cancellation are ignored.
        isInspect = false;
        if (manager != null) {
            manager.cancelCollect();
        }
    }

    private void startInspect() {
        // Cleared so that progress messages from this new run are sent even if an earlier run
        // already completed.
        isComplete = false;
        if (manager == null) {
            return;
        }
        // A fresh list per run keeps results from earlier runs out of the new summary.
        results = new ArrayList<InspectAPI.InspectResult>();
        // The ping address goes to the ping check, the DNS address to the web check that resolves
        // and opens a site, and the domain address to the domain check.
        manager.startCollectInfo(customParameters.getDriveId(), new OnNetworkDiagnoserListener() {
            @Override
            public void onStart(NetworkDiagnoserType type) {
            }

            @Override
            public void onProgress(NetworkDiagnoserType type, NetworkDiagnoserStatus status) {
            }

            @Override
            public void onEnd(NetworkDiagnoserType type, Map<Object, ?> obj) {
                if (!isInspect) {
                    return;
                }
                // A check whose own entry is missing adds no result, but its progress message
                // below is still sent.
                if (obj.get(type) != null) {
                    // For the speed checks, the entry under the type holds the measured speed and
                    // a separate state entry holds the outcome.
                    if (type == NetworkDiagnoserType.DiagnoserUploadSpeed
                            || type == NetworkDiagnoserType.DiagnoserDownloadSpeed) {
                        // Boolean.valueOf yields true only for the text "true" in any letter case,
                        // so any other state counts as a failure.
                        String isSuccess = obj.get(NetworkDiagnoserStatus.state).toString();
                        results.add(new InspectAPI.InspectResult.Builder()
                                .setSuccess(Boolean.valueOf(isSuccess))
                                .setContent(obj.get(type).toString())
                                .build());
                    } else if (type == NetworkDiagnoserType.DiagnoserDeviceInfo) {
                        // Device info has no pass or fail outcome; it is always recorded as a
                        // success and carries its text as content.
                        results.add(new InspectAPI.InspectResult.Builder()
                                .setSuccess(true)
                                .setContent(obj.get(type).toString())
                                .build());
                    } else {
                        // For the remaining checks, the entry under the type holds the outcome
                        // itself, so the result has a success flag but no content.
                        String isSuccess = obj.get(type).toString();
                        results.add(new InspectAPI.InspectResult.Builder()
                                .setSuccess(Boolean.valueOf(isSuccess))
                                .build());
                    }
                }
                // 延迟回调进度
                if (type == NetworkDiagnoserType.DiagnoserDeviceInfo)
                    delayMillis = 100;
                else
                    delayMillis = 400;
                // The Handler is created on the thread that calls onEnd. Sending is delayed so
                // Flutter sees progress in steps rather than in one burst.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Once onComplete has run, a progress message still waiting here is
                        // dropped, so it never arrives after the final summary.
                        if (isComplete) {
                            return;
                        }
                        // The status is always the end status, because this message is only sent
                        // once a check has finished.
                        mCallback.progressCallback(getTaskType(type),
                                getTaskStatus(NetworkDiagnoserStatus.end),
                                new InspectAPI.Result<Void>() {
                                    @Override
                                    public void success(Void result) {
                                    }

                                    @Override
                                    public void error(Throwable error) {
                                    }
                                });
                    }
                }, delayMillis);
            }

            @Override
            public void onComplete(DiagnoserResultsInfo model) {
                isComplete = true;
                StringBuilder content = new StringBuilder();
                // One line of text that sums up the manager's final model: device info, the
                // reachability flags and both speeds.
                content.append("DeviceInfo: " + model.getDeviceInfo().toString())
                        .append(" isOnline: " + model.isOnline())
                        .append(" isPing: " + model.isPing())
                        .append(" isOpenWeb: " + model.isOpenWeb())
                        .append(" isOpenDomain: " + model.isOpenDomain())
                        .append(" uploadSpeed: " + model.getUploadSpeed())
                        .append(" downloadSpeed: " + model.getDownloadSpeed());
                // Overall success requires exactly seven recorded results, one per check. A check
                // whose entry was missing lowers the count and marks the whole run failed.
                InspectAPI.InspectResult result = new InspectAPI.InspectResult.Builder()
                        .setResults(results)
                        .setContent(content.toString())
                        .setSuccess(results.size() == 7)
                        .build();
                mCallback.completeCallback(result, true, new InspectAPI.Result<Void>() {
                    @Override
                    public void success(Void result) {
                    }

                    @Override
                    public void error(Throwable error) {
                    }
                });
            }
        }, customParameters.getPingAddress(), customParameters.getDnsAddress(), customParameters.getMyDomainAddress());
    }

    /**
     * Maps a diagnoser check to the index Flutter expects. Any type not listed falls back to the
     * info task, and the network-state check is reported as the DNS task.
     */
    private long getTaskType(NetworkDiagnoserType type) {
        InspectAPI.NetTaskType TaskType = InspectAPI.NetTaskType.NET_TASK_TYPE_INFO;
        if (type == NetworkDiagnoserType.DiagnoserDeviceInfo) { // 检测设备信息状态
            TaskType = InspectAPI.NetTaskType.NET_TASK_TYPE_INFO;
        } else if (type == NetworkDiagnoserType.DiagnoserNetworkState) { // 检测网络状态
            TaskType = InspectAPI.NetTaskType.NET_TASK_TYPE_DNS;
        } else if (type == NetworkDiagnoserType.DiagnoserPing) { // 检测ping 状态
            TaskType = InspectAPI.NetTaskType.NET_TASK_TYPE_PING;
        } else if (type == NetworkDiagnoserType.DiagnoserCallBaidu) { // 检测百度连接状态
            TaskType = InspectAPI.NetTaskType.NET_TASK_TYPE_BAIDU;
        } else if (type == NetworkDiagnoserType.DiagnoserCallDomain) { // 检测域名连接状态
            TaskType = InspectAPI.NetTaskType.NET_TASK_TYPE_MY_DOMAIN;
        } else if (type == NetworkDiagnoserType.DiagnoserUploadSpeed) { // 检测上传速度状态
            TaskType = InspectAPI.NetTaskType.NET_TASK_TYPE_UPLOAD;
        } else if (type == NetworkDiagnoserType.DiagnoserDownloadSpeed) { // 检测下载速度状态
            TaskType = InspectAPI.NetTaskType.NET_TASK_TYPE_DOWNLOAD;
        }
        // The Flutter side receives the enum's ordinal, so reordering NetTaskType would change the
        // meaning of every value sent.
        return TaskType.ordinal();
    }

    /**
     * Maps start to the in-progress status and end to the finished status; any other status gives
     * the start status. The result is also sent as an ordinal.
     */
    private long getTaskStatus(NetworkDiagnoserStatus status) {
        InspectAPI.InspectTaskStatus TaskStatus = InspectAPI.InspectTaskStatus.INSPECT_TASK_STATUS_START;
        if (status == NetworkDiagnoserStatus.start) {//开始
            TaskStatus = InspectAPI.InspectTaskStatus.INSPECT_TASK_STATUS_ING;
        } else if (status == NetworkDiagnoserStatus.end) {//完成
            TaskStatus = InspectAPI.InspectTaskStatus.INSPECT_TASK_STATUS_END;
        }
        return TaskStatus.ordinal();
    }
}

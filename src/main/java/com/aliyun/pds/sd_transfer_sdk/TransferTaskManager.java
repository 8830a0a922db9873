/*
 * Keeps a registry of transfer tasks created through SDClient, keyed by the task id Flutter
 * supplies, and relays their progress and completion back to Flutter through a TransferCallback.
 * The list-taking create methods either restart a known task or build and register a new one. Stop
 * and pause act only on registered ids. Each progress or completion event is posted to the main
 * looper. There, completion works out the Flutter error code, decides whether a network failure
 * gets a delayed automatic restart, and drops the task once Flutter acknowledges a final result.
 */
package com.aliyun.pds.sd_transfer_sdk;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.pds.sdk.OnCompleteListener;
import com.aliyun.pds.sdk.OnProgressListener;
import com.aliyun.pds.sdk.SDClient;
import com.aliyun.pds.sdk.SDErrorInfo;
import com.aliyun.pds.sdk.SDFileMeta;
import com.aliyun.pds.sdk.SDTask;
import com.aliyun.pds.sdk.SDTransferError;
import com.aliyun.pds.sdk.download.DownloadRequestInfo;
import com.aliyun.pds.sdk.exception.SDServerException;
import com.aliyun.pds.sdk.upload.UploadRequestInfo;

import io.flutter.plugin.common.BinaryMessenger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferTaskManager {

    /**
     * Created lazily by getInstance; the constructor is public too, and a separately constructed
     * manager has its own empty maps and no callback.
     */
    private static TransferTaskManager instance;

    /**
     * Number of automatic restarts allowed for a task while failures keep arriving within five
     * seconds of its last restart; isNeedRetry compares the stored count against it.
     */
    private final int TaskRetryMaxCount  = 3;

    /**
     * Registered tasks by Flutter task id. The list-taking create methods fill it, and retry, stop
     * and pause look tasks up in it. An entry is removed after Flutter acknowledges a finish that
     * needs no retry, and clean empties it all at once.
     */
    private Map<String, SDTask> tasks = new HashMap<>();
    private Map<String, Integer> taskRetryCounts = new HashMap<>(); //任务重试次数
    private Map<String, Long> lastRetryTimes = new HashMap<>();  //任务最后一次重试时间戳

    private TransferAPI.TransferCallback mTransferCallback;

    /**
     * Bound to the main looper, so the completion runnable, and the retry handler it creates
     * there, read and write the maps on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public TransferTaskManager() {}

    /**
     * 获取单例句柄
     * @return 实例句柄
     */
    public static TransferTaskManager getInstance() {
        if (instance == null) {
            instance = new TransferTaskManager();
        }
        return instance;
    }

    /**
     * 设置callback
     * @param messenger 句柄
     */
    public void setupCallback(BinaryMessenger messenger) {
        // Must be called before any task reports, because the progress and completion runnables
        // call mTransferCallback without a null check.
        mTransferCallback = new TransferAPI.TransferCallback(messenger);
    }

    /**
     * Forgets tasks and retry history without stopping the tasks. A pending retry then finds no
     * entry and does nothing, and later stop or pause calls for those ids are ignored.
     */
    public void clean() {
        tasks.clear();
        taskRetryCounts.clear();
        lastRetryTimes.clear();
    }

    /**
     * 设置进度信息
     * @param taskType 任务类型
     * @param taskId 任务id
     * @param currentSize 当前传输大小
     * @param fileSize 总大小
     */
    private void setProgressCallback(TransferAPI.TaskType taskType, String taskId, long currentSize, long fileSize) {
        // Each report is posted to the main thread; Flutter's reply, success or error, is ignored,
        // so a lost progress message is not resent.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTransferCallback.taskProgress(taskType, taskId, currentSize, fileSize,
                        new TransferAPI.Result<Void>() {
                            @Override
                            public void success(Void result) {}

                            @Override
                            public void error(Throwable error) {}
                        });
            }
        });
    }

    /**
     * 错误信息转换
     * @param sdErrorInfo 错误信息
     * @return 错误code
     */
    private TransferAPI.TransferError covertError(SDErrorInfo sdErrorInfo) {
        // Listed SDK codes map one to one, and Server errors are refined by the server's error
        // code string. Unlisted server strings become SERVER and any other SDK code becomes
        // UNKNOWN. For example "NotFound.Revision" gives REMOTE_FILE_NOT_EXIST while
        // "NotFound.FileId" gives FILE_NOT_EXIST, and both "InvalidResourceStatus.Drive" and
        // "ForbiddenNoPermission.File" give PERMISSION_DENIED.
        switch (sdErrorInfo.getCode()) {
            case None:
                return TransferAPI.TransferError.NONE;
            case SpaceNotEnough:
                return TransferAPI.TransferError.SPACE_NOT_ENOUGH;
            case PathRuleError:
                return TransferAPI.TransferError.PATH_RULE_ERROR_EXCEPTION;
            case Network:
                return TransferAPI.TransferError.NETWORK;
            case FileNotExist:
                return TransferAPI.TransferError.FILE_NOT_EXIST;
            case TmpFileNotExist:
                return TransferAPI.TransferError.TMP_FILE_NOT_EXIST_EXCEPTION;
            case Server:
                // Only in the Server case is the attached exception read, as an SDServerException
                // carrying the server's code string.
                SDServerException sdServerException = (SDServerException)sdErrorInfo.getException();
                switch (sdServerException.getErrorCode()) {
                    case "QuotaExhausted.Drive":
                        return TransferAPI.TransferError.SPACE_NOT_ENOUGH;
                    case "InvalidResourceStatus.Drive":
                        return TransferAPI.TransferError.PERMISSION_DENIED;
                    case "InvalidResourceStatus.File":
                    case "NotFound.File":
                    case "NotFound.Revision":
                    case "NotFound.ParentFileId":
                        return TransferAPI.TransferError.REMOTE_FILE_NOT_EXIST;
                    case "ShareLink.Cancelled":
                        return TransferAPI.TransferError.SHARE_LINK_CANCELLED;
                    case "ForbiddenFileInTheRecycleBin":
                        return TransferAPI.TransferError.FILE_IN_RECYCLE_BIN;
                    case "ForbiddenNoPermission.File":
                        return TransferAPI.TransferError.PERMISSION_DENIED;
                    case "ShareLink.GlobalDisabled":
                        return TransferAPI.TransferError.SHARE_LINK_GLOBAL_DISABLED;
                    case "InvalidParameter.SizeExceed":
                        return TransferAPI.TransferError.SIZE_EXCEED;
                    case "FileCategoryIsInvalid":
                        return TransferAPI.TransferError.FILE_CATEGORY_IS_INVALID;
                    case "FileSizeExceedUploadLimit":
                        return TransferAPI.TransferError.FILE_SIZE_EXCEED_UPLOAD_LIMIT;
                    case "NotFound.FileId":
                        return TransferAPI.TransferError.FILE_NOT_EXIST;
                    default:
                        return TransferAPI.TransferError.SERVER;
                }
            default:
                return TransferAPI.TransferError.UNKNOWN;
        }
    }

    /**
     * 设置结果信息
     * @param taskType 任务类型
     * @param taskId 任务id
     * @param sdFileMeta 文件信息
     * @param sdErrorInfo 错误信息
     */
    private void setCompleteCallback(TransferAPI.TaskType taskType, String taskId, SDFileMeta sdFileMeta, SDErrorInfo sdErrorInfo) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //finish
                TransferAPI.TransferResult result = new TransferAPI.TransferResult.Builder().setFileName(sdFileMeta.getFileName()).setFileId(sdFileMeta.getFileId()).setFilePath(sdFileMeta.getFilePath()).setExist(sdFileMeta.getExist()).build();
                TransferAPI.TransferErrorInfo errorInfo = new TransferAPI.TransferErrorInfo.Builder().setError(covertError(sdErrorInfo)).build();
                // Evaluated once and captured, so the acknowledgement below makes the same
                // keep-or-remove choice as the retry decision; the check itself may also reset the
                // retry count.
                boolean isNeedRetry  = isNeedRetry(sdErrorInfo, taskId);
                if (isNeedRetry) {
                    // The restart is scheduled before the finish is reported, so Flutter still
                    // receives this attempt's NETWORK error while the task keeps its registry
                    // entry for the retry.
                    taskRetry(taskId, true);
                }
                mTransferCallback.taskFinished(taskType, taskId, result, errorInfo,
                        new TransferAPI.Result<Void>() {
                            @Override
                            public void success(Void result) {
                                // The task leaves the map only after Flutter acknowledges, and
                                // not while a scheduled retry still needs it.
                                if (!isNeedRetry) {
                                    tasks.remove(taskId);
                                }
                            }

                            @Override
                            public void error(Throwable error) {}
                        });
            }
        });
    }

    /**
     * 获取历史重试次数
     * @param taskId 任务id
     * @return 重试次数
     */
    private int getRetryCount(String taskId) {
        if (taskRetryCounts.containsKey(taskId)) {
            return taskRetryCounts.get(taskId).intValue();
        }
        return 0;
    }

    /**
     * 获取上次重试时间
     * @param taskId 任务id
     * @return 时间戳
     */
    private long getLastRetryTime(String taskId) {
        if (lastRetryTimes.containsKey(taskId)) {
            return lastRetryTimes.get(taskId).longValue();
        }
        return 0l;
    }

    /**
     * 是否需要重试
     * @param error 错误信息
     * @param taskId 任务id
     * @return 是否重试
     */
    private boolean isNeedRetry(SDErrorInfo error, String taskId) {
        //判断是否距离上次5s以上, 重试次数清零
        if (System.currentTimeMillis() - getLastRetryTime(taskId) > 5000) {
            taskRetryCounts.put(taskId, 0);
        }
        // The count resets whenever more than 5000 ms separate now from the last restart,
        // including a never-restarted task whose stored time is 0. Only a Network error with fewer
        // than TaskRetryMaxCount restarts in that window qualifies. Trace: three failures, each
        // within 5 s of the last restart, see counts 0, 1 and 2 and are each restarted; a fourth
        // failure sees 3 and is final.
        return error.getCode() == SDTransferError.Network && getRetryCount(taskId) < TaskRetryMaxCount;
    }

    /**
     * 任务重试
     * @param taskId 任务id
     * @param retry 是否重试
     */
    private void taskRetry(String taskId, boolean retry) {
        // The delay uses the count read now, before the runnable increments it: 450 ms for count
        // 0, then 900 and 1350. The Handler binds to the calling thread's looper, which is the
        // main one when called from the completion runnable; the retry flag is not read.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A task dropped meanwhile, for example by clean, is not restarted and its retry
                // history stays unchanged.
                if (!tasks.containsKey(taskId)) return;
                SDTask sdTask = tasks.get(taskId);
                // The same SDTask object is started again, so its original listeners, with the
                // task info they captured, report this attempt too.
                sdTask.start();
                tasks.put(taskId, sdTask);
                // Count and timestamp are written only after the restart, so the next failure's
                // isNeedRetry measures the 5 s window from this moment.
                taskRetryCounts.put(taskId, getRetryCount(taskId)+1);
                lastRetryTimes.put(taskId,System.currentTimeMillis());
            }
        }, (getRetryCount(taskId) + 1) * 450);
    }

    ///public install methods///

    /**
     * 下载任务
     * @param taskInfo 任务信息
     * @return 任务句柄
     */
    public SDTask createDownloadTask(TransferAPI.DownloadTaskInfo taskInfo) {
        //create info
        DownloadRequestInfo requestInfo = new DownloadRequestInfo.Builder()
        .downloadUrl(taskInfo.getDownloadUrl())
        .fileId(taskInfo.getFileId())
        .fileName(taskInfo.getFileName())
        .filePath(taskInfo.getFilePath())
        .fileSize(taskInfo.getFileSize())
        .driveId(taskInfo.getDriveId())
        .shareId(taskInfo.getShareId())
        .shareToken(taskInfo.getShareToken())
        .sharePwd(taskInfo.getSharePwd())
        .revisionId(taskInfo.getRevisionId())
        .contentHash(taskInfo.getHashValue())
        .contentHashName(taskInfo.getHashType())
        .build();
        // Both listeners report under the id from taskInfo rather than the id passed to
        // onComplete, and progress uses the caller's file size as the total.
        return SDClient.instance.createDownloadTask(taskInfo.getTaskId(), requestInfo,
                new OnCompleteListener() {
                    @Override
                    public void onComplete(String taskId, SDFileMeta sdFileMeta, SDErrorInfo sdErrorInfo) {
                        setCompleteCallback(TransferAPI.TaskType.DOWNLOAD, taskInfo.getTaskId(), sdFileMeta, sdErrorInfo);
                    }
                },
                new OnProgressListener() {
                    @Override
                    public void onProgressChange(long currentProgress) {
                        setProgressCallback(TransferAPI.TaskType.DOWNLOAD, taskInfo.getTaskId(), currentProgress, taskInfo.getFileSize());
                    }
                });
    }

    /**
     * 下载任务
     * @param taskInfos 任务信息列表
     */
    public void createDownloadTask(List<TransferAPI.DownloadTaskInfo> taskInfos) {
        // Null or empty lists do nothing. An id already registered is restarted rather than
        // rebuilt, so its original request info is reused; a duplicate id later in the same list
        // restarts the task just created.
        if (taskInfos != null && taskInfos.size() > 0) {
            for (int i = 0; i < taskInfos.size(); i++) {
                String taskId = taskInfos.get(i).getTaskId();
                if (tasks != null && tasks.containsKey(taskId)) {
                    tasks.get(taskId).start();
                } else {
                    SDTask sdTask = createDownloadTask(taskInfos.get(i));
                    tasks.put(taskId, sdTask);
                }
            }
        }
    }

    /**
     * 上传
     *
     * @param taskInfo 任务信息
     * @return 任务句柄
     */
    public SDTask createUploadTask(TransferAPI.UploadTaskInfo taskInfo) {
        //create info
        File file = new File(taskInfo.getFilePath());
        // The size is taken from the local file, overriding what Flutter sent. File.length returns
        // 0 for a missing file, and this value is also the progress total.
        taskInfo.setFileSize(file.length());
        boolean isBackup = taskInfo.getIsBackup();
        UploadRequestInfo requestInfo = new UploadRequestInfo.Builder()
        .fileName(taskInfo.getFileName())
        .filePath(taskInfo.getFilePath())
        .fileSize(taskInfo.getFileSize())
        .fileId(taskInfo.getFileId())
        .parentId(taskInfo.getParentId())
        .driveId(taskInfo.getDriveId())
        .shareId(taskInfo.getShareId())
        .shareToken(taskInfo.getShareToken())
        .sharePwd(taskInfo.getSharePwd())
        .mimeType(taskInfo.getContentType())
        .checkNameMode(taskInfo.getCheckNameMode())
        .parallel(taskInfo.getEnableParallelUpload())
        .isAutoDelete(taskInfo.getIsAutoDelete())
        .build();
        // Backup only changes the task type reported to Flutter; the request is built the same
        // way.
        TransferAPI.TaskType type = isBackup ? TransferAPI.TaskType.BACKUP : TransferAPI.TaskType.UPLOAD;
        return SDClient.instance.createUploadTask(taskInfo.getTaskId(), requestInfo,
                new OnCompleteListener() {
                    @Override
                    public void onComplete(String taskId, SDFileMeta sdFileMeta, SDErrorInfo sdErrorInfo) {
                        setCompleteCallback(type, taskInfo.getTaskId(), sdFileMeta, sdErrorInfo);
                    }
                },
                new OnProgressListener() {
                    @Override
                    public void onProgressChange(long currentProgress) {
                        setProgressCallback(type, taskInfo.getTaskId(), currentProgress, taskInfo.getFileSize());
                    }
                });
    }

    /**
     * 上传
     * @param taskInfos 任务信息列表
     */
    public void createUploadTask(List<TransferAPI.UploadTaskInfo> taskInfos) {
        if (taskInfos != null && taskInfos.size() > 0) {
            for (int i = 0; i < taskInfos.size(); i++) {
                String taskId = taskInfos.get(i).getTaskId();
                // Same restart-or-create rule as the download list method.
                if (tasks != null && tasks.containsKey(taskId)) {
                    tasks.get(taskId).start();
                } else {
                    SDTask sdTask = createUploadTask(taskInfos.get(i));
                    tasks.put(taskId, sdTask);
                }
            }
        }
    }

    /**
     * 停止任务
     * @param taskIds 任务id列表
     */
    public void stopTasks(List<String> taskIds) {
        // Passing true here versus false in pauseTasks is the only difference between the two;
        // unknown ids are skipped and stopped tasks stay registered.
        for(String taskId : taskIds) {
            if (tasks.get(taskId) != null)
                tasks.get(taskId).stop(true);
        }
    }

    /**
     * 暂停任务
     * @param taskIds 任务id列表
     */
    public void pauseTasks(List<String> taskIds) {
        for(String taskId : taskIds) {
            if (tasks.get(taskId) != null)
                tasks.get(taskId).stop(false);
        }
    }
}

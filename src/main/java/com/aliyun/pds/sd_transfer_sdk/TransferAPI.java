/*
 * Carries transfer traffic both ways between Flutter and the transfer SDK. TransferApi.setUp
 * registers one channel per method through setUpMethod; each channel takes args[0] from Dart's
 * message, casts it and calls the implementation. TransferCallback sends taskProgress and
 * taskFinished to Dart and turns Dart's reply into a Result. Both directions share
 * TransferAPICodec, which writes enums and data classes behind tag bytes. The data classes move as
 * field lists through toList and fromList, so the field positions must match on both ends.
 */
package com.aliyun.pds.sd_transfer_sdk;

import android.util.Log;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Transfer channels between Flutter and the transfer SDK: TransferApi is called from Dart,
 * TransferCallback calls into Dart. Every reply is a list: one element holding the result on
 * success, or the three elements from wrapError on failure.
 */
public class TransferAPI {

    /**
     * Packs a failure as [code, message, details], the same way as the other Pigeon files.
     */
    protected static ArrayList<Object> wrapError(Throwable exception) {
        // A capacity of 3 matches the [code, message, details] triple; both branches add exactly
        // three elements.
        ArrayList<Object> errorList = new ArrayList<>(3);
        if (exception instanceof FlutterError) {
            FlutterError error = (FlutterError) exception;
            errorList.add(error.code);
            errorList.add(error.getMessage());
            errorList.add(error.details);
        } else {
            errorList.add(exception.toString());
            errorList.add(exception.getClass().getSimpleName());
            // getCause() is concatenated as a string, so a missing cause appears as "null". The
            // full stack trace goes into the details slot.
            errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        }
        return errorList;
    }

    /**
     * Used when the reply is not a list, which is what arrives when no Dart handler is listening.
     */
    protected static FlutterError createConnectionError(String channelName) {
        // details is an empty string, not null, so a receiver always gets three elements.
        return new FlutterError("channel-error", "Unable to establish connection on channel: " + channelName + ".", "");
    }

    /**
     * Used two ways: implementations throw it so wrapError keeps their code and details, and
     * TransferCallback.send builds one from a Dart error reply.
     */
    public static class FlutterError extends RuntimeException {
        public final String code;
        public final Object details;

        public FlutterError(String code, String message, Object details) {
            super(message);
            this.code = code;
            this.details = details;
        }
    }

    /**
     * The codec writes the index number but reads an enum back with values()[n], so each index
     * must equal the constant's position. For example, BACKUP is written as 2 and read back as
     * values()[2].
     */
    public enum TaskType {
        UPLOAD(0),
        DOWNLOAD(1),
        BACKUP(2);

        /**
         * This is the number put on the wire after tag 129.
         */
        final int index;

        TaskType(final int index) {
            this.index = index;
        }
    }

    /**
     * Listed in the order TransferTaskManager.covertError names them; the index crosses the channel.
     */
    public enum TransferError {
        /**
         * The same index rule as TaskType holds here. A number read outside 0 to 15 throws
         * ArrayIndexOutOfBoundsException inside readValueOfType.
         */
        NONE(0),
        SPACE_NOT_ENOUGH(1),
        PATH_RULE_ERROR_EXCEPTION(2),
        NETWORK(3),
        FILE_NOT_EXIST(4),
        TMP_FILE_NOT_EXIST_EXCEPTION(5),
        PERMISSION_DENIED(6),
        REMOTE_FILE_NOT_EXIST(7),
        SHARE_LINK_CANCELLED(8),
        FILE_IN_RECYCLE_BIN(9),
        SHARE_LINK_GLOBAL_DISABLED(10),
        SIZE_EXCEED(11),
        FILE_CATEGORY_IS_INVALID(12),
        FILE_SIZE_EXCEED_UPLOAD_LIMIT(13),
        SERVER(14),
        UNKNOWN(15);

        final int index;

        TransferError(final int index) {
            this.index = index;
        }
    }

    /**
     * StandardMessageCodec decodes whole numbers that fit in 32 bits as Integer, so both are
     * widened to Long.
     */
    static Long toLong(Object value) {
        // A null value stays null. A value that is not a Number throws ClassCastException. For
        // example, a size of 1024 decoded as Integer 1024 becomes 1024L, while a size above
        // 2147483647 already arrives as a Long.
        return value == null ? null : ((Number) value).longValue();
    }

    /**
     * Options of TransferApi.setup.
     */
    public static final class TransferConfig {
        /**
         * These sit on the wire in this order: accessToken at 0, apiHost at 1, userAgent at 2 and
         * dbName at 3.
         */
        private String accessToken;
        private String apiHost;
        private String userAgent;
        private String dbName;

        public String getAccessToken() {
            return this.accessToken;
        }

        public void setAccessToken(String setterArg) {
            this.accessToken = setterArg;
        }

        public String getApiHost() {
            return this.apiHost;
        }

        public void setApiHost(String setterArg) {
            this.apiHost = setterArg;
        }

        public String getUserAgent() {
            return this.userAgent;
        }

        public void setUserAgent(String setterArg) {
            this.userAgent = setterArg;
        }

        public String getDbName() {
            return this.dbName;
        }

        public void setDbName(String setterArg) {
            this.dbName = setterArg;
        }

        /**
         * The positions here must mirror fromList; reordering either one alone would put values
         * into the wrong fields.
         */
        ArrayList<Object> toList() {
            return new ArrayList<>(Arrays.asList(this.accessToken, this.apiHost, this.userAgent, this.dbName));
        }

        /**
         * The list needs at least four elements, or get throws IndexOutOfBoundsException while the
         * codec is decoding.
         */
        static TransferConfig fromList(ArrayList<Object> list) {
            TransferConfig pigeonResult = new TransferConfig();
            pigeonResult.setAccessToken((String) list.get(0));
            pigeonResult.setApiHost((String) list.get(1));
            pigeonResult.setUserAgent((String) list.get(2));
            pigeonResult.setDbName((String) list.get(3));
            return pigeonResult;
        }
    }

    /**
     * One upload as Flutter describes it. The wire order is the field order below.
     */
    public static final class UploadTaskInfo {
        /**
         * Only fileSize has a setter; fromList assigns the other fields directly, and no other
         * shown code writes them.
         */
        private String taskId;
        private String fileId;
        private String fileName;
        private String filePath;
        private Long fileSize;
        private String parentId;
        private String driveId;
        private String shareId;
        private String shareToken;
        private String sharePwd;
        private String contentType;
        private String checkNameMode;
        private Boolean enableParallelUpload;
        private Boolean isAutoDelete;
        private Boolean isBackup;

        public String getTaskId() {
            return this.taskId;
        }

        public String getFileId() {
            return this.fileId;
        }

        public String getFileName() {
            return this.fileName;
        }

        public String getFilePath() {
            return this.filePath;
        }

        public Long getFileSize() {
            return this.fileSize;
        }

        public void setFileSize(Long setterArg) {
            this.fileSize = setterArg;
        }

        public String getParentId() {
            return this.parentId;
        }

        public String getDriveId() {
            return this.driveId;
        }

        public String getShareId() {
            return this.shareId;
        }

        public String getShareToken() {
            return this.shareToken;
        }

        public String getSharePwd() {
            return this.sharePwd;
        }

        public String getContentType() {
            return this.contentType;
        }

        public String getCheckNameMode() {
            return this.checkNameMode;
        }

        public Boolean getEnableParallelUpload() {
            return this.enableParallelUpload;
        }

        public Boolean getIsAutoDelete() {
            return this.isAutoDelete;
        }

        public Boolean getIsBackup() {
            return this.isBackup;
        }

        /**
         * Fifteen elements, with fileSize at index 4; the positions match fromList below.
         */
        ArrayList<Object> toList() {
            return new ArrayList<>(Arrays.asList(this.taskId, this.fileId, this.fileName, this.filePath, this.fileSize,
                    this.parentId, this.driveId, this.shareId, this.shareToken, this.sharePwd, this.contentType,
                    this.checkNameMode, this.enableParallelUpload, this.isAutoDelete, this.isBackup));
        }

        static UploadTaskInfo fromList(ArrayList<Object> list) {
            UploadTaskInfo pigeonResult = new UploadTaskInfo();
            pigeonResult.taskId = (String) list.get(0);
            pigeonResult.fileId = (String) list.get(1);
            pigeonResult.fileName = (String) list.get(2);
            pigeonResult.filePath = (String) list.get(3);
            // fileSize goes through toLong because the codec may deliver a small size as Integer,
            // which a plain Long cast would reject.
            pigeonResult.setFileSize(toLong(list.get(4)));
            pigeonResult.parentId = (String) list.get(5);
            pigeonResult.driveId = (String) list.get(6);
            pigeonResult.shareId = (String) list.get(7);
            pigeonResult.shareToken = (String) list.get(8);
            pigeonResult.sharePwd = (String) list.get(9);
            pigeonResult.contentType = (String) list.get(10);
            pigeonResult.checkNameMode = (String) list.get(11);
            // The Booleans are cast directly, so a null from Dart stays null and must be checked
            // before it is unboxed.
            pigeonResult.enableParallelUpload = (Boolean) list.get(12);
            pigeonResult.isAutoDelete = (Boolean) list.get(13);
            pigeonResult.isBackup = (Boolean) list.get(14);
            return pigeonResult;
        }
    }

    /**
     * One download as Flutter describes it. The wire order is the field order below.
     */
    public static final class DownloadTaskInfo {
        /**
         * Thirteen wire positions in this order, with fileSize at index 5.
         */
        private String taskId;
        private String downloadUrl;
        private String fileId;
        private String fileName;
        private String filePath;
        private Long fileSize;
        private String driveId;
        private String shareId;
        private String shareToken;
        private String sharePwd;
        private String revisionId;
        private String hashValue;
        private String hashType;

        public String getTaskId() {
            return this.taskId;
        }

        public String getDownloadUrl() {
            return this.downloadUrl;
        }

        public String getFileId() {
            return this.fileId;
        }

        public String getFileName() {
            return this.fileName;
        }

        public String getFilePath() {
            return this.filePath;
        }

        public Long getFileSize() {
            return this.fileSize;
        }

        public String getDriveId() {
            return this.driveId;
        }

        public String getShareId() {
            return this.shareId;
        }

        public String getShareToken() {
            return this.shareToken;
        }

        public String getSharePwd() {
            return this.sharePwd;
        }

        public String getRevisionId() {
            return this.revisionId;
        }

        public String getHashValue() {
            return this.hashValue;
        }

        public String getHashType() {
            return this.hashType;
        }

        ArrayList<Object> toList() {
            return new ArrayList<>(Arrays.asList(this.taskId, this.downloadUrl, this.fileId, this.fileName, this.filePath,
                    this.fileSize, this.driveId, this.shareId, this.shareToken, this.sharePwd, this.revisionId,
                    this.hashValue, this.hashType));
        }

        static DownloadTaskInfo fromList(ArrayList<Object> list) {
            DownloadTaskInfo pigeonResult = new DownloadTaskInfo();
            pigeonResult.taskId = (String) list.get(0);
            pigeonResult.downloadUrl = (String) list.get(1);
            pigeonResult.fileId = (String) list.get(2);
            pigeonResult.fileName = (String) list.get(3);
            pigeonResult.filePath = (String) list.get(4);
            // toLong widens an Integer size to Long, as in UploadTaskInfo.
            pigeonResult.fileSize = toLong(list.get(5));
            pigeonResult.driveId = (String) list.get(6);
            pigeonResult.shareId = (String) list.get(7);
            pigeonResult.shareToken = (String) list.get(8);
            pigeonResult.sharePwd = (String) list.get(9);
            pigeonResult.revisionId = (String) list.get(10);
            pigeonResult.hashValue = (String) list.get(11);
            pigeonResult.hashType = (String) list.get(12);
            return pigeonResult;
        }
    }

    /**
     * The file a finished task reports to Flutter.
     */
    public static final class TransferResult {
        /**
         * Built only through Builder or fromList. exist is a Boolean, so it can be null.
         */
        private String fileId;
        private String fileName;
        private String filePath;
        private Boolean exist;

        public String getFileId() {
            return this.fileId;
        }

        public String getFileName() {
            return this.fileName;
        }

        public String getFilePath() {
            return this.filePath;
        }

        public Boolean getExist() {
            return this.exist;
        }

        ArrayList<Object> toList() {
            return new ArrayList<>(Arrays.asList(this.fileId, this.fileName, this.filePath, this.exist));
        }

        /**
         * Reads positions 0 to 3 in the same order toList writes them.
         */
        static TransferResult fromList(ArrayList<Object> list) {
            return new Builder().setFileId((String) list.get(0)).setFileName((String) list.get(1))
                    .setFilePath((String) list.get(2)).setExist((Boolean) list.get(3)).build();
        }

        /**
         * Each setter returns the builder so calls can be chained.
         */
        public static final class Builder {
            private String fileId;
            private String fileName;
            private String filePath;
            private Boolean exist;

            public Builder setFileId(String setterArg) {
                this.fileId = setterArg;
                return this;
            }

            public Builder setFileName(String setterArg) {
                this.fileName = setterArg;
                return this;
            }

            public Builder setFilePath(String setterArg) {
                this.filePath = setterArg;
                return this;
            }

            public Builder setExist(Boolean setterArg) {
                this.exist = setterArg;
                return this;
            }

            /**
             * build copies the current values into a new instance, so later setter calls do not
             * change results already built.
             */
            public TransferResult build() {
                TransferResult pigeonReturn = new TransferResult();
                pigeonReturn.fileId = this.fileId;
                pigeonReturn.fileName = this.fileName;
                pigeonReturn.filePath = this.filePath;
                pigeonReturn.exist = this.exist;
                return pigeonReturn;
            }
        }
    }

    /**
     * How a finished task ended; NONE on success.
     */
    public static final class TransferErrorInfo {
        /**
         * A single enum. The codec writes it with tag 130 inside the tag-135 list of this class.
         */
        private TransferError error;

        public TransferError getError() {
            return this.error;
        }

        ArrayList<Object> toList() {
            return new ArrayList<>(Arrays.asList(this.error));
        }

        static TransferErrorInfo fromList(ArrayList<Object> list) {
            // list.get(0) is already a TransferError, because readValue decoded the nested tag 130
            // while reading the list.
            return new Builder().setError((TransferError) list.get(0)).build();
        }

        public static final class Builder {
            private TransferError error;

            public Builder setError(TransferError setterArg) {
                this.error = setterArg;
                return this;
            }

            public TransferErrorInfo build() {
                TransferErrorInfo pigeonReturn = new TransferErrorInfo();
                pigeonReturn.error = this.error;
                return pigeonReturn;
            }
        }
    }

    /**
     * One codec for the whole file: enums as their index after tags 129 and 130, the data classes
     * as their field lists after tags 131 to 135.
     */
    private static class TransferAPICodec extends StandardMessageCodec {
        /**
         * The codec has no fields, so one instance serves every channel of both TransferApi and
         * TransferCallback.
         */
        public static final TransferAPICodec INSTANCE = new TransferAPICodec();

        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            switch (type) {
                case (byte) 129: {
                    Object value = readValue(buffer);
                    // A null index decodes to a null enum instead of throwing.
                    return value == null ? null : TaskType.values()[((Number) value).intValue()];
                }
                case (byte) 130: {
                    Object value = readValue(buffer);
                    return value == null ? null : TransferError.values()[((Number) value).intValue()];
                }
                // readValue decodes the nested list recursively, so tagged values inside it are
                // already converted when fromList sees them.
                case (byte) 131:
                    return TransferConfig.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 132:
                    return UploadTaskInfo.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 133:
                    return DownloadTaskInfo.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 134:
                    return TransferResult.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 135:
                    return TransferErrorInfo.fromList((ArrayList<Object>) readValue(buffer));
                default:
                    // Tags not handled above, such as those for strings, numbers, lists and maps,
                    // fall to the standard codec.
                    return super.readValueOfType(type, buffer);
            }
        }

        @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
            // The checked types are all distinct, so the order of these checks does not change the
            // output. For example, TaskType.DOWNLOAD is written as byte 129 followed by the
            // standard encoding of the integer 1.
            if (value instanceof TaskType) {
                stream.write(129);
                // The recursive writeValue lets the standard codec encode the int index.
                writeValue(stream, ((TaskType) value).index);
            } else if (value instanceof TransferError) {
                stream.write(130);
                writeValue(stream, ((TransferError) value).index);
            } else if (value instanceof TransferConfig) {
                stream.write(131);
                writeValue(stream, ((TransferConfig) value).toList());
            } else if (value instanceof UploadTaskInfo) {
                stream.write(132);
                writeValue(stream, ((UploadTaskInfo) value).toList());
            } else if (value instanceof DownloadTaskInfo) {
                stream.write(133);
                writeValue(stream, ((DownloadTaskInfo) value).toList());
            } else if (value instanceof TransferResult) {
                stream.write(134);
                writeValue(stream, ((TransferResult) value).toList());
            } else if (value instanceof TransferErrorInfo) {
                stream.write(135);
                writeValue(stream, ((TransferErrorInfo) value).toList());
            } else {
                // Other values go to the standard codec, which throws IllegalArgumentException for
                // a type it cannot encode.
                super.writeValue(stream, value);
            }
        }
    }

    /**
     * This has the same two outcomes as the feedback Result, with the methods declared in the
     * opposite order.
     */
    public interface Result<T> {
        void success(T result);

        void error(Throwable error);
    }

    /**
     * Methods Flutter calls on the native side. None returns a value.
     */
    public interface TransferApi {

        static MessageCodec<Object> getCodec() {
            return TransferAPICodec.INSTANCE;
        }

        void setup(TransferConfig options);

        void setAccessToken(String accessToken);

        void setEnableFastUpload(Boolean enable);

        void batchStartUploadTask(List<UploadTaskInfo> taskInfos);

        void batchStopUploadTask(List<String> taskIds);

        void batchPauseUploadTask(List<String> taskIds);

        void batchStartDownloadTask(List<DownloadTaskInfo> taskInfos);

        void batchStopDownloadTask(List<String> taskIds);

        void batchPauseDownloadTask(List<String> taskIds);

        void saveAssetToAlbum(String path);

        /**
         * Every method takes one argument, so each channel passes args[0] on to its method. A
         * null api removes all the handlers.
         */
        static void setUp(BinaryMessenger binaryMessenger, final TransferApi api) {
            // Each lambda casts arg to the parameter type. A wrong type throws ClassCastException
            // inside setUpMethod's try, so it comes back to Dart as an error reply.
            setUpMethod(binaryMessenger, "setup", api == null ? null : arg -> api.setup((TransferConfig) arg));
            setUpMethod(binaryMessenger, "setAccessToken", api == null ? null : arg -> api.setAccessToken((String) arg));
            setUpMethod(binaryMessenger, "setEnableFastUpload", api == null ? null : arg -> api.setEnableFastUpload((Boolean) arg));
            // The list casts are unchecked, so the element types are not verified until the
            // implementation reads the elements.
            setUpMethod(binaryMessenger, "batchStartUploadTask", api == null ? null : arg -> api.batchStartUploadTask((List<UploadTaskInfo>) arg));
            setUpMethod(binaryMessenger, "batchStopUploadTask", api == null ? null : arg -> api.batchStopUploadTask((List<String>) arg));
            setUpMethod(binaryMessenger, "batchPauseUploadTask", api == null ? null : arg -> api.batchPauseUploadTask((List<String>) arg));
            setUpMethod(binaryMessenger, "batchStartDownloadTask", api == null ? null : arg -> api.batchStartDownloadTask((List<DownloadTaskInfo>) arg));
            setUpMethod(binaryMessenger, "batchStopDownloadTask", api == null ? null : arg -> api.batchStopDownloadTask((List<String>) arg));
            setUpMethod(binaryMessenger, "batchPauseDownloadTask", api == null ? null : arg -> api.batchPauseDownloadTask((List<String>) arg));
            setUpMethod(binaryMessenger, "saveAssetToAlbum", api == null ? null : arg -> api.saveAssetToAlbum((String) arg));
        }
    }

    /**
     * Lets setUpMethod share one handler body across all ten methods.
     */
    private interface Method {
        void call(Object arg);
    }

    /**
     * Any throwable is sent back as an error reply instead of propagating.
     */
    private static void setUpMethod(BinaryMessenger binaryMessenger, String name, Method method) {
        // The method name is appended to the prefix. For example, saveAssetToAlbum listens on
        // dev.flutter.pigeon.sd_transfer_sdk.TransferApi.saveAssetToAlbum, and the Dart side must
        // use the same name.
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.sd_transfer_sdk.TransferApi." + name, TransferApi.getCodec());
        // A null method clears any handler an earlier setUp left on this channel.
        if (method == null) {
            channel.setMessageHandler(null);
            return;
        }
        channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                // The cast and get(0) run inside the try, so a message that is empty or not a list
                // also becomes an error reply.
                method.call(((ArrayList<Object>) message).get(0));
                // A success reply is a one-element list holding null, since none of these methods
                // returns a value.
                wrapped.add(0, null);
            } catch (Throwable exception) {
                wrapped = TransferAPI.wrapError(exception);
            }
            reply.reply(wrapped);
        });
    }

    /**
     * Calls into Dart about a task's progress and end.
     */
    public static class TransferCallback {
        private final BinaryMessenger binaryMessenger;

        public TransferCallback(BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }

        static MessageCodec<Object> getCodec() {
            return TransferAPICodec.INSTANCE;
        }

        /**
         * The four arguments go in parameter order. For example, DOWNLOAD, id "t1", 512 and 2048
         * describe a quarter of the file done.
         */
        public void taskProgress(TaskType taskTypeArg, String taskIdArg, Long currentSizeArg, Long fileSizeArg, final Result<Void> callback) {
            send("taskProgress", Arrays.asList(taskTypeArg, taskIdArg, currentSizeArg, fileSizeArg), callback);
        }

        /**
         * The result and the error info are both sent; the codec tags them 134 and 135.
         */
        public void taskFinished(TaskType taskTypeArg, String taskIdArg, TransferResult resultArg, TransferErrorInfo errorArg, final Result<Void> callback) {
            send("taskFinished", Arrays.asList(taskTypeArg, taskIdArg, resultArg, errorArg), callback);
        }

        /**
         * The callback gets success for a reply of at most one element, and an error built from
         * [code, message, details] for a longer one.
         */
        private void send(String method, List<Object> args, final Result<Void> callback) {
            // The method name is appended to the channel prefix, the same way as for TransferApi.
            String channelName = "dev.flutter.pigeon.sd_transfer_sdk.TransferCallback." + method;
            BasicMessageChannel<Object> channel = new BasicMessageChannel<>(this.binaryMessenger, channelName, getCodec());
            channel.send(new ArrayList<>(args), message -> {
                if (message instanceof List) {
                    List<Object> wrapped = (List<Object>) message;
                    if (wrapped.size() > 1) {
                        // details is passed on uncast, while code and message must be Strings.
                        callback.error(new FlutterError((String) wrapped.get(0), (String) wrapped.get(1), wrapped.get(2)));
                    } else {
                        callback.success(null);
                    }
                    return;
                }
                // Any reply that is not a list, including null, becomes the connection error.
                callback.error(TransferAPI.createConnectionError(channelName));
            });
        }
    }
}

/*
 * Carries two commands from Flutter to native code over message channels: turning a backup service
 * on with a BackupServiceInfo payload, and turning it off. setUp registers one handler per command
 * name on the given BinaryMessenger. Each handler decodes its arguments with the custom codec and
 * calls the BackupLiveNativeApi implementation. It then replies with a one-element list on
 * success, or with the three-element list from wrapError on any Throwable. The codec and
 * BackupServiceInfo.toList/fromList must agree on a fixed field order so the record survives the
 * round trip.
 */
package com.aliyun.pds.sd_photo_view.backupLive.api;

import android.util.Log;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BackupLiveNativeAPI {

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.CLASS)
    @interface CanIgnoreReturnValue {
    }

    /**
     * Builds the three-element error reply. A FlutterError keeps its own code, message and
     * details. Any other Throwable becomes its toString(), its simple class name, and its cause
     * plus full stack trace, so for new IllegalStateException("x") the first entry is
     * "java.lang.IllegalStateException: x".
     */
    protected static ArrayList<Object> wrapError(Throwable exception) {
        ArrayList<Object> errorList = new ArrayList<>(3);
        if (exception instanceof FlutterError) {
            FlutterError error = (FlutterError) exception;
            errorList.add(error.code);
            errorList.add(error.getMessage());
            errorList.add(error.details);
        } else {
            errorList.add(exception.toString());
            errorList.add(exception.getClass().getSimpleName());
            errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        }
        return errorList;
    }

    /**
     * Throw this from an API implementation to choose the exact code, message and details that
     * wrapError sends back, instead of the generic exception text.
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
     * Backup status record exchanged with Flutter; every field is a nullable reference type, and
     * the setters and builder only copy values across.
     */
    public static final class BackupServiceInfo {
        private String progress;
        private Long successCount;
        private Long totalCount;
        private String url;

        public Long getTotalCount() {
            return this.totalCount;
        }

        public void setTotalCount(Long setterArg) {
            this.totalCount = setterArg;
        }

        public Long getSuccessCount() {
            return this.successCount;
        }

        public void setSuccessCount(Long setterArg) {
            this.successCount = setterArg;
        }

        public String getProgress() {
            return this.progress;
        }

        public void setProgress(String setterArg) {
            this.progress = setterArg;
        }

        public String getUrl() {
            return this.url;
        }

        public void setUrl(String setterArg) {
            this.url = setterArg;
        }

        /**
         * The field order here (totalCount, successCount, progress, url) is the wire format;
         * fromList reads the same indices, so reordering one without the other swaps fields.
         */
        ArrayList<Object> toList() {
            ArrayList<Object> arrayList = new ArrayList<>(4);
            arrayList.add(this.totalCount);
            arrayList.add(this.successCount);
            arrayList.add(this.progress);
            arrayList.add(this.url);
            return arrayList;
        }

        /**
         * Expects a list of at least four entries. Counts may arrive as Integer because the
         * standard codec decodes values that fit in 32 bits that way, so 7 becomes 7L. A null
         * stays null, and any other type must already be Long for the cast to succeed.
         */
        static BackupServiceInfo fromList(ArrayList<Object> list) {
            BackupServiceInfo pigeonResult = new BackupServiceInfo();
            Object totalCount = list.get(0);
            pigeonResult.setTotalCount(totalCount == null ? null : totalCount instanceof Integer ? Long.valueOf(((Integer) totalCount).intValue()) : (Long) totalCount);
            Object successCount = list.get(1);
            pigeonResult.setSuccessCount(successCount == null ? null : successCount instanceof Integer ? Long.valueOf(((Integer) successCount).intValue()) : (Long) successCount);
            pigeonResult.setProgress((String) list.get(2));
            pigeonResult.setUrl((String) list.get(3));
            return pigeonResult;
        }

        public static final class Builder {
            private String progress;
            private Long successCount;
            private Long totalCount;
            private String url;

            public Builder setTotalCount(Long setterArg) {
                this.totalCount = setterArg;
                return this;
            }

            public Builder setSuccessCount(Long setterArg) {
                this.successCount = setterArg;
                return this;
            }

            public Builder setProgress(String setterArg) {
                this.progress = setterArg;
                return this;
            }

            public Builder setUrl(String setterArg) {
                this.url = setterArg;
                return this;
            }

            public BackupServiceInfo build() {
                BackupServiceInfo pigeonReturn = new BackupServiceInfo();
                pigeonReturn.setTotalCount(this.totalCount);
                pigeonReturn.setSuccessCount(this.successCount);
                pigeonReturn.setProgress(this.progress);
                pigeonReturn.setUrl(this.url);
                return pigeonReturn;
            }
        }
    }

    /**
     * Extends the standard codec with one custom type: a BackupServiceInfo is written as the tag
     * byte 128 followed by its field list.
     */
    private static class BackupLiveNativeApiCodec extends StandardMessageCodec {
        public static final BackupLiveNativeApiCodec INSTANCE = new BackupLiveNativeApiCodec();

        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            // Writing 128 stores the byte 0x80, which reads back as the signed byte -128, that is
            // Byte.MIN_VALUE; every other tag goes to the standard decoder.
            if (type != Byte.MIN_VALUE) {
                return super.readValueOfType(type, buffer);
            }
            return BackupServiceInfo.fromList((ArrayList) readValue(buffer));
        }

        @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
            if (value instanceof BackupServiceInfo) {
                stream.write(128);
                // Recursing through writeValue lets the standard codec encode the list and its
                // elements after the tag.
                writeValue(stream, ((BackupServiceInfo) value).toList());
                return;
            }
            super.writeValue(stream, value);
        }
    }

    public interface BackupLiveNativeApi {

        static MessageCodec<Object> getCodec() {
            return BackupLiveNativeApiCodec.INSTANCE;
        }

        void enableServiceInfo(BackupServiceInfo arg);

        void disableService();

        /**
         * Passing a null api clears both handlers, so the same call both registers and unregisters
         * the native side.
         */
        static void setUp(BinaryMessenger binaryMessenger, final BackupLiveNativeApi api) {
            BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.sd_photo_view.BackupLiveNativeApi.enableServiceInfo", BackupLiveNativeApi.getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    ArrayList<Object> wrapped = new ArrayList<>();
                    ArrayList<Object> args = (ArrayList) message;
                    // The codec has already turned the tagged payload into a BackupServiceInfo, so
                    // the first argument can be cast directly.
                    BackupServiceInfo arg = (BackupServiceInfo) args.get(0);
                    try {
                        api.enableServiceInfo(arg);
                        // A success reply is a single-element list holding the result, null here
                        // because the method returns void; errors replace the whole list with
                        // wrapError's three entries.
                        wrapped.add(0, null);
                    } catch (Throwable exception) {
                        wrapped = BackupLiveNativeAPI.wrapError(exception);
                    }
                    reply.reply(wrapped);
                });
            } else {
                channel.setMessageHandler(null);
            }
            BasicMessageChannel<Object> disableServiceChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.sd_photo_view.BackupLiveNativeApi.disableService", BackupLiveNativeApi.getCodec());
            if (api != null) {
                disableServiceChannel.setMessageHandler((message, reply) -> {
                    ArrayList<Object> wrapped = new ArrayList<>();
                    try {
                        api.disableService();
                        wrapped.add(0, null);
                    } catch (Throwable exception) {
                        wrapped = BackupLiveNativeAPI.wrapError(exception);
                    }
                    reply.reply(wrapped);
                });
            } else {
                disableServiceChannel.setMessageHandler(null);
            }
        }
    }
}

/*
 * Defines the user record the web container needs, a codec that can carry it, and a one-call API
 * that asks Dart for it. AiUserInfo travels as a seven-element list under the custom type tag 128.
 * getUserInfo sends an empty message on a fixed channel and sorts Dart's reply into success, a
 * Dart-side error, a null-error or a connection error.
 */
package com.aliyun.pds.sd_index;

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
 * Asks Dart for the signed-in user on behalf of the web container. Errors are
 * WebContainerFlutterAPI.FlutterError, the type the container's callers check for.
 */
public class WebContainerUserFlutterAPI {

    /**
     * getUserInfo calls exactly one of these two methods for each reply it receives.
     */
    public interface Result<T> {
        void error(Throwable error);

        void success(T value);
    }

    /**
     * The user's session as the web pages need it. Any field may be null.
     */
    public static final class AiUserInfo {
        private String value;
        private Long expiredTime;
        private Boolean enableSemanticQuery;
        private Long docSizeLimit;
        private List<String> driveIds;
        private String language;
        private String apiHost;

        /** The access token. */
        public String getValue() {
            return this.value;
        }

        public void setValue(String setterArg) {
            this.value = setterArg;
        }

        public Long getExpiredTime() {
            return this.expiredTime;
        }

        public void setExpiredTime(Long setterArg) {
            this.expiredTime = setterArg;
        }

        public Boolean getEnableSemanticQuery() {
            return this.enableSemanticQuery;
        }

        public void setEnableSemanticQuery(Boolean setterArg) {
            this.enableSemanticQuery = setterArg;
        }

        public Long getDocSizeLimit() {
            return this.docSizeLimit;
        }

        public void setDocSizeLimit(Long setterArg) {
            this.docSizeLimit = setterArg;
        }

        public List<String> getDriveIds() {
            return this.driveIds;
        }

        public void setDriveIds(List<String> setterArg) {
            this.driveIds = setterArg;
        }

        public String getLanguage() {
            return this.language;
        }

        public void setLanguage(String setterArg) {
            this.language = setterArg;
        }

        public String getApiHost() {
            return this.apiHost;
        }

        public void setApiHost(String setterArg) {
            this.apiHost = setterArg;
        }

        /**
         * The wire order is the field order above; fromList reads the same indices.
         */
        ArrayList<Object> toList() {
            return new ArrayList<>(Arrays.asList(this.value, this.expiredTime, this.enableSemanticQuery, this.docSizeLimit, this.driveIds, this.language, this.apiHost));
        }

        /**
         * Reads the indices written by toList, so the list needs at least seven elements. Numbers
         * may arrive as Integer when they are small, so they are widened through Number; for
         * example, Integer 5 becomes 5L. A value of the wrong type fails with ClassCastException.
         */
        static AiUserInfo fromList(ArrayList<Object> list) {
            AiUserInfo pigeonResult = new AiUserInfo();
            pigeonResult.setValue((String) list.get(0));
            Object expiredTime = list.get(1);
            pigeonResult.setExpiredTime(expiredTime == null ? null : ((Number) expiredTime).longValue());
            pigeonResult.setEnableSemanticQuery((Boolean) list.get(2));
            Object docSizeLimit = list.get(3);
            pigeonResult.setDocSizeLimit(docSizeLimit == null ? null : ((Number) docSizeLimit).longValue());
            // The cast is unchecked, so the elements of the list are not verified to be strings.
            pigeonResult.setDriveIds((List<String>) list.get(4));
            pigeonResult.setLanguage((String) list.get(5));
            pigeonResult.setApiHost((String) list.get(6));
            return pigeonResult;
        }
    }

    /**
     * Adds one custom type tag, 128, for AiUserInfo, on top of the standard types.
     */
    private static class WebContainerUserFlutterApiCodec extends StandardMessageCodec {
        public static final WebContainerUserFlutterApiCodec INSTANCE = new WebContainerUserFlutterApiCodec();

        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            // The tag 128 written at 209 comes back as a signed byte, -128, which is
            // Byte.MIN_VALUE. Every other tag goes to the standard decoding.
            if (type != Byte.MIN_VALUE) {
                return super.readValueOfType(type, buffer);
            }
            // The tag is followed by the list written at 210, which readValue decodes with the
            // standard types.
            return AiUserInfo.fromList((ArrayList) readValue(buffer));
        }

        @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
            if (value instanceof AiUserInfo) {
                // Only the low eight bits are written (0x80), which is one tag byte.
                stream.write(128);
                // The list holds only standard types, including the driveIds list, so this
                // recursion ends in the superclass.
                writeValue(stream, ((AiUserInfo) value).toList());
                return;
            }
            super.writeValue(stream, value);
        }
    }

    public static class WebContainerUserFlutterApi {
        private final BinaryMessenger binaryMessenger;

        public WebContainerUserFlutterApi(BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }

        /**
         * The codec used by WebContainerUserFlutterApi; the Dart end of the tests encodes with it too.
         */
        public static MessageCodec<Object> getCodec() {
            return WebContainerUserFlutterApiCodec.INSTANCE;
        }

        /**
         * The user is a non-null return: a null from Dart is reported as a "null-error".
         */
        public void getUserInfo(final Result<AiUserInfo> result) {
            final String channelName = "dev.flutter.pigeon.sd_index.WebContainerUserFlutterApi.getUserInfo";
            // A new channel is built on every call, using the same codec instance each time.
            BasicMessageChannel<Object> channel = new BasicMessageChannel<>(this.binaryMessenger, channelName, getCodec());
            // The method takes no arguments, so the message is null.
            channel.send(null, message -> {
                if (message instanceof List) {
                    List<Object> wrapped = (List) message;
                    // A reply with more than one element is Dart's error in the form [code,
                    // message, details].
                    if (wrapped.size() > 1) {
                        result.error(new WebContainerFlutterAPI.FlutterError((String) wrapped.get(0), (String) wrapped.get(1), wrapped.get(2)));
                    } else if (wrapped.isEmpty() || wrapped.get(0) == null) {
                        result.error(new WebContainerFlutterAPI.FlutterError("null-error", "Flutter api returned null value for non-null return value.", ""));
                    } else {
                        result.success((AiUserInfo) wrapped.get(0));
                    }
                    return;
                }
                // Any reply that is not a list, including a null one, is reported as a connection
                // error for this channel.
                result.error(WebContainerFlutterAPI.createConnectionError(channelName));
            });
        }
    }
}

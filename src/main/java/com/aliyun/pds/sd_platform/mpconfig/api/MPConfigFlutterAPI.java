/*
 * Sends configuration changes from native code to Flutter over a message channel and reports the
 * outcome through a Result callback. configChange packs key and value into a two-element list, and
 * the reply decides which callback runs. A list longer than one entry is an error, a shorter list
 * is success, and anything that is not a list means no handler answered.
 */
package com.aliyun.pds.sd_platform.mpconfig.api;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MPConfigFlutterAPI {

    public interface Result<T> {
        void error(Throwable error);

        void success(T value);
    }

    public interface NullableResult<T> {
        void error(Throwable error);

        void success(T value);
    }

    /**
     * Builds the error reported when the reply is not a list, using the code "channel-error", the
     * channel name in the message, and empty details.
     */
    protected static FlutterError createConnectionError(String channelName) {
        return new FlutterError("channel-error", "Unable to establish connection on channel: " + channelName + ".", "");
    }

    public static class FlutterError extends RuntimeException {
        public final String code;
        public final Object details;

        public FlutterError(String code, String message, Object details) {
            super(message);
            this.code = code;
            this.details = details;
        }
    }

    public static class MPConfigFlutterApi {
        private final BinaryMessenger binaryMessenger;

        public MPConfigFlutterApi(BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }

        /**
         * Returns a fresh StandardMessageCodec on each call; the standard codec keeps no state, so
         * separate instances encode identically.
         */
        static MessageCodec<Object> getCodec() {
            return new StandardMessageCodec();
        }

        public void configChange(String argKeyArg, String valueArg, final Result<Void> callback) {
            BasicMessageChannel<Object> channel = new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.sd_platform.MPConfigFlutterApi.configChange", getCodec());
            channel.send(new ArrayList(Arrays.asList(argKeyArg, valueArg)), message -> {
                if (message instanceof List) {
                    List<Object> wrapped = (List) message;
                    // An error reply carries code, message and details in its first three entries,
                    // mirroring the native wrapError layout.
                    if (wrapped.size() > 1) {
                        callback.error(new FlutterError((String) wrapped.get(0), (String) wrapped.get(1), (String) wrapped.get(2)));
                        return;
                    } else {
                        callback.success(null);
                        return;
                    }
                }
                callback.error( MPConfigFlutterAPI.createConnectionError("dev.flutter.pigeon.sd_platform.MPConfigFlutterApi.configChange"));
            });
        }
    }
}

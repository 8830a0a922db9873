/*
 * Sends the feedback unread count from native code to Dart over a single message channel and
 * reports the outcome through Result. A list reply of zero or one element counts as success. A
 * longer list is turned into a FlutterError built from Dart's code, message and details. Any reply
 * that is not a list becomes a connection error.
 */
package com.aliyun.pds.sd_profile.feedback.api;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Calls made from native code into Dart.
 */
public class FeedbackFlutterAPI {

    public interface Result<T> {
        void error(Throwable error);

        void success(T value);
    }

    /**
     * Used when the reply is not a list, which is what arrives when no Dart handler listens.
     */
    protected static FlutterError createConnectionError(String channelName) {
        return new FlutterError("channel-error", "Unable to establish connection on channel: " + channelName + ".", "");
    }

    /**
     * Carries Dart's error code and details next to the message, so whoever receives Result.error
     * can read them from the Throwable.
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

    public static class FeedbackFlutterApi {
        private final BinaryMessenger binaryMessenger;

        public FeedbackFlutterApi(BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }

        static MessageCodec<Object> getCodec() {
            // A new standard codec is made on each call; no custom types are needed because only a
            // Long is sent.
            return new StandardMessageCodec();
        }

        /**
         * Sends [count] to Dart. A reply of more than one element is an error [code, message,
         * details].
         */
        public void onUnreadCount(Long countArg, final Result<Void> callback) {
            String channelName = "dev.flutter.pigeon.sd_profile.FeedbackFlutterApi.onUnreadCount";
            BasicMessageChannel<Object> channel = new BasicMessageChannel<>(this.binaryMessenger, channelName, getCodec());
            // Arguments travel as a list with one element per parameter; here that is the single
            // count.
            channel.send(new ArrayList(Arrays.asList(countArg)), message -> {
                if (message instanceof List) {
                    List<Object> wrapped = (List) message;
                    if (wrapped.size() > 1) {
                        // Elements 0 to 2 of an error reply fill the code, message and details of
                        // the FlutterError.
                        callback.error(new FlutterError((String) wrapped.get(0), (String) wrapped.get(1), (String) wrapped.get(2)));
                    } else {
                        callback.success(null);
                    }
                    // Returning here keeps a list reply from falling through to the connection
                    // error below.
                    return;
                }
                callback.error(FeedbackFlutterAPI.createConnectionError(channelName));
            });
        }
    }
}

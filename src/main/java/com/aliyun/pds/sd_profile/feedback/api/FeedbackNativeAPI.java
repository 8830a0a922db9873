/*
 * Registers the native handlers for Dart's feedback calls. setUp binds one message channel per
 * method to a FeedbackNativeApi implementation, unpacks the arguments Dart sent as a list, calls
 * the matching method and replies with a list. A normal return replies with a single null element.
 * Any throwable is turned by wrapError into a three-element [code, message, details] list. Calling
 * setUp again replaces the handlers.
 */
package com.aliyun.pds.sd_profile.feedback.api;

import android.util.Log;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;
import java.util.Map;

/**
 * Native methods Flutter calls to set up and open the feedback page and to ask for its unread
 * count, which comes back through FeedbackFlutterAPI.
 */
public class FeedbackNativeAPI {

    public interface FeedbackNativeApi {
        static MessageCodec<Object> getCodec() {
            // The arguments here are only strings and a map, which the standard codec handles
            // without custom types.
            return new StandardMessageCodec();
        }

        void initFeedback();

        void openFeedback(String userNick, Map<String, Object> extInfo);

        void fetchUnreadCount();

        /**
         * One channel per method, named as on the Dart side. A null api clears all three handlers.
         */
        static void setUp(BinaryMessenger binaryMessenger, final FeedbackNativeApi api) {
            BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.sd_profile.FeedbackNativeApi.initFeedback", getCodec());
            if (api != null) {
                // The message is ignored because initFeedback takes no arguments.
                channel.setMessageHandler((message, reply) -> {
                    ArrayList<Object> wrapped = new ArrayList<>();
                    try {
                        api.initFeedback();
                        // A one-element list holding null is the success reply for a method that
                        // returns nothing.
                        wrapped.add(0, null);
                    } catch (Throwable exception) {
                        // The list built so far is replaced by the error triple, so a reply never
                        // mixes a result with an error.
                        wrapped = FeedbackNativeAPI.wrapError(exception);
                    }
                    reply.reply(wrapped);
                });
            } else {
                channel.setMessageHandler(null);
            }
            BasicMessageChannel<Object> openFeedbackChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.sd_profile.FeedbackNativeApi.openFeedback", getCodec());
            if (api != null) {
                openFeedbackChannel.setMessageHandler((message, reply) -> {
                    ArrayList<Object> wrapped = new ArrayList<>();
                    // Dart sends the arguments as a list in parameter order: index 0 is the nick
                    // and index 1 is the extra-info map. These casts run before the try, so a
                    // message of the wrong shape is not converted by wrapError.
                    ArrayList<Object> args = (ArrayList) message;
                    String userNickArg = (String) args.get(0);
                    Map<String, Object> extInfoArg = (Map<String, Object>) args.get(1);
                    try {
                        api.openFeedback(userNickArg, extInfoArg);
                        wrapped.add(0, null);
                    } catch (Throwable exception) {
                        wrapped = FeedbackNativeAPI.wrapError(exception);
                    }
                    reply.reply(wrapped);
                });
            } else {
                openFeedbackChannel.setMessageHandler(null);
            }
            BasicMessageChannel<Object> fetchUnreadCountChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.sd_profile.FeedbackNativeApi.fetchUnreadCount", getCodec());
            if (api != null) {
                fetchUnreadCountChannel.setMessageHandler((message, reply) -> {
                    ArrayList<Object> wrapped = new ArrayList<>();
                    try {
                        // The reply only confirms the call; with FeedbackImpl, the count itself
                        // reaches Dart later through FeedbackFlutterAPI.onUnreadCount.
                        api.fetchUnreadCount();
                        wrapped.add(0, null);
                    } catch (Throwable exception) {
                        wrapped = FeedbackNativeAPI.wrapError(exception);
                    }
                    reply.reply(wrapped);
                });
            } else {
                fetchUnreadCountChannel.setMessageHandler(null);
            }
        }
    }

    /**
     * Packs a failure as [code, message, details]; other throwables than FlutterError send
     * toString(), the simple class name, and the cause with the stack trace.
     */
    protected static ArrayList<Object> wrapError(Throwable exception) {
        ArrayList<Object> errorList = new ArrayList<>(3);
        if (exception instanceof FlutterError) {
            FlutterError error = (FlutterError) exception;
            errorList.add(error.code);
            errorList.add(error.getMessage());
            errorList.add(error.details);
        } else {
            // For an exception that is not a FlutterError, the code slot holds toString() and the
            // message slot holds the simple class name. For example, IllegalStateException("x")
            // arrives with code "java.lang.IllegalStateException: x" and message
            // "IllegalStateException".
            errorList.add(exception.toString());
            errorList.add(exception.getClass().getSimpleName());
            // The cause is concatenated as a string, so a missing cause appears as the text
            // "null".
            errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        }
        return errorList;
    }

    /**
     * Throw this from an implementation method to choose the code, message and details Dart
     * receives.
     */
    public static class FlutterError extends RuntimeException {
        /**
         * wrapError reads these as the first and third elements of the error reply; the second
         * element comes from RuntimeException's message.
         */
        public final String code;
        public final Object details;

        public FlutterError(String code, String message, Object details) {
            super(message);
            this.code = code;
            this.details = details;
        }
    }
}

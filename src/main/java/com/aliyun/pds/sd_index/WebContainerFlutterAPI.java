/*
 * Each call builds a message channel named after its method, encodes its arguments with
 * WebContainerFlutterApiCodec, and turns the reply list into a callback. closePage and openPage
 * complete a VoidResult, while getSafeAreaPadding completes a Result that rejects null.
 * SafeAreaPadding travels as a tagged four-element list.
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
 * Calls the web container makes from native code into Dart.
 */
public class WebContainerFlutterAPI {

    /**
     * For replies whose value must be present; getSafeAreaPadding reports a null as an error
     * instead of passing it here.
     */
    public interface Result<T> {
        void error(Throwable error);

        void success(T value);
    }

    /**
     * Receives the raw reply value, which may be null; send completes every call through one of
     * these.
     */
    public interface NullableResult<T> {
        void error(Throwable error);

        void success(T value);
    }

    /**
     * For calls that return nothing, so success carries no value.
     */
    public interface VoidResult {
        void error(Throwable error);

        void success();
    }

    /**
     * Used when the reply is not a list, which is what arrives when no Dart handler is listening
     * on the channel.
     */
    protected static FlutterError createConnectionError(String channelName) {
        return new FlutterError("channel-error", "Unable to establish connection on channel: " + channelName + ".", "");
    }

    /**
     * A RuntimeException whose code and details come from Dart's reply, or are "channel-error" or
     * "null-error" with empty details when the failure is raised on this side.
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
     * The safe-area insets of the page, in logical pixels.
     */
    public static final class SafeAreaPadding {
        /**
         * Any side may be null: fromList casts each entry without checking it, and toList sends
         * nulls as they are.
         */
        private Double top;
        private Double bottom;
        private Double left;
        private Double right;

        public Double getTop() {
            return this.top;
        }

        public void setTop(Double setterArg) {
            this.top = setterArg;
        }

        public Double getBottom() {
            return this.bottom;
        }

        public void setBottom(Double setterArg) {
            this.bottom = setterArg;
        }

        public Double getLeft() {
            return this.left;
        }

        public void setLeft(Double setterArg) {
            this.left = setterArg;
        }

        public Double getRight() {
            return this.right;
        }

        public void setRight(Double setterArg) {
            this.right = setterArg;
        }

        /**
         * The wire order is top, bottom, left, right; fromList reads the same indices.
         */
        ArrayList<Object> toList() {
            return new ArrayList<>(Arrays.asList(this.top, this.bottom, this.left, this.right));
        }

        /**
         * Needs at least four entries: a shorter list throws IndexOutOfBoundsException, and an
         * entry that is not a Double, such as an Integer, throws ClassCastException.
         */
        static SafeAreaPadding fromList(ArrayList<Object> list) {
            SafeAreaPadding pigeonResult = new SafeAreaPadding();
            pigeonResult.setTop((Double) list.get(0));
            pigeonResult.setBottom((Double) list.get(1));
            pigeonResult.setLeft((Double) list.get(2));
            pigeonResult.setRight((Double) list.get(3));
            return pigeonResult;
        }
    }

    /**
     * Adds one custom type tag, 128, for SafeAreaPadding, on top of the standard types.
     */
    private static class WebContainerFlutterApiCodec extends StandardMessageCodec {
        /**
         * One shared instance serves every channel, since the codec holds no state.
         */
        public static final WebContainerFlutterApiCodec INSTANCE = new WebContainerFlutterApiCodec();

        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            // Byte.MIN_VALUE is -128, the signed reading of the byte 128 that writeValue writes,
            // so this branch catches exactly the SafeAreaPadding tag.
            if (type != Byte.MIN_VALUE) {
                return super.readValueOfType(type, buffer);
            }
            // The payload is the four-element list from toList; the standard codec decodes it and
            // fromList rebuilds the object here.
            return SafeAreaPadding.fromList((ArrayList) readValue(buffer));
        }

        @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
            if (value instanceof SafeAreaPadding) {
                stream.write(128);
                // Writing the list recursively lets the standard codec encode the four Doubles and
                // any nulls.
                writeValue(stream, ((SafeAreaPadding) value).toList());
                return;
            }
            super.writeValue(stream, value);
        }
    }

    public static class WebContainerFlutterApi {
        private final BinaryMessenger binaryMessenger;

        public WebContainerFlutterApi(BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }

        /**
         * The codec used by WebContainerFlutterApi; the Dart end of the tests encodes with it too.
         */
        public static MessageCodec<Object> getCodec() {
            return WebContainerFlutterApiCodec.INSTANCE;
        }

        /**
         * Sends args to Dart and turns the reply into a FlutterError, or into the reply's element
         * 0 for the callback.
         */
        private void send(String channelName, ArrayList<Object> args, final NullableResult<Object> callback) {
            // A channel is built per call on the shared messenger and codec, and nothing is kept
            // between calls.
            BasicMessageChannel<Object> channel = new BasicMessageChannel<>(this.binaryMessenger, channelName, getCodec());
            channel.send(args, message -> {
                if (message instanceof List) {
                    List<Object> wrapped = (List) message;
                    // Dart answers with one element on success and three on failure.
                    if (wrapped.size() > 1) {
                        // The error list is read as code, message and details, with the first two
                        // cast to String.
                        callback.error(new FlutterError((String) wrapped.get(0), (String) wrapped.get(1), wrapped.get(2)));
                    } else {
                        // An empty list is treated as a null value, not as an error.
                        callback.success(wrapped.isEmpty() ? null : wrapped.get(0));
                    }
                    return;
                }
                callback.error(WebContainerFlutterAPI.createConnectionError(channelName));
            });
        }

        /**
         * Adapts a VoidResult for send by dropping the reply value, so a Dart reply of [null] and
         * one of [x] both count as success.
         */
        private NullableResult<Object> voidReply(final VoidResult result) {
            return new NullableResult<Object>() {
                public void error(Throwable error) {
                    result.error(error);
                }

                public void success(Object value) {
                    result.success();
                }
            };
        }

        public void closePage(final VoidResult result) {
            // The method takes no arguments, so null is sent as the message body.
            send("dev.flutter.pigeon.sd_index.WebContainerFlutterApi.closePage", null, voidReply(result));
        }

        /**
         * The padding is a non-null return: a null from Dart is reported as a "null-error".
         */
        public void getSafeAreaPadding(final Result<SafeAreaPadding> result) {
            send("dev.flutter.pigeon.sd_index.WebContainerFlutterApi.getSafeAreaPadding", null, new NullableResult<Object>() {
                public void error(Throwable error) {
                    result.error(error);
                }

                public void success(Object value) {
                    if (value == null) {
                        result.error(new FlutterError("null-error", "Flutter api returned null value for non-null return value.", ""));
                    } else {
                        // The codec has already rebuilt tag 128 into SafeAreaPadding; a reply
                        // value of any other type makes this cast throw inside the reply handler.
                        result.success((SafeAreaPadding) value);
                    }
                }
            });
        }

        public void openPage(String urlArg, final VoidResult result) {
            // The URL is the only argument and is sent as a one-element list; a null URL is sent
            // as [null].
            send("dev.flutter.pigeon.sd_index.WebContainerFlutterApi.openPage", new ArrayList<>(Arrays.asList(urlArg)), voidReply(result));
        }
    }
}

// Stand-in for the Flutter engine's io.flutter.embedding.engine.dart.DartExecutor: the app's
// BinaryMessenger. In place of a Dart isolate it has a Dart end (getDartEnd()), a second
// BinaryMessenger that code outside the app (the start console, tests) uses as Dart would: what it
// sends reaches the app's handlers, and handlers set on it receive what the app sends to Dart.
// Messages and replies are delivered on the main looper, as the engine delivers them on the
// platform thread. A message from Dart to a channel with no handler gets an empty reply; one from the
// app to a Dart channel with no handler yet is kept until Dart sets one, as the engine's channel
// buffers keep it.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BinaryMessageHandler> appHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();
    private final BinaryMessenger dartEnd = new End(appHandlers, dartHandlers);
    private final BinaryMessenger appEnd = new End(dartHandlers, appHandlers);
    private final Map<String, List<Runnable>> buffered = new ConcurrentHashMap<>();
    private volatile FallbackHandler dartFallbackHandler;

    /** Dart's handler for the channels that have none of their own (the start console's). */
    public interface FallbackHandler {
        void onMessage(String channel, ByteBuffer message, BinaryReply reply);
    }

    public void setDartFallbackHandler(FallbackHandler handler) {
        dartFallbackHandler = handler;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /** The Dart side of every channel. */
    public BinaryMessenger getDartEnd() {
        return dartEnd;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        appEnd.send(channel, message);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        appEnd.send(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        appEnd.setMessageHandler(channel, handler);
    }

    /** A copy readable from position 0; the sender's bytes are those before its position, or all when it was flipped. */
    private static ByteBuffer copy(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        ByteBuffer source = message.duplicate();
        if (source.position() != 0) {
            source.flip();
        }
        ByteBuffer copy = ByteBuffer.allocateDirect(source.remaining());
        copy.put(source);
        copy.flip();
        return copy.order(ByteOrder.nativeOrder());
    }

    private final class End implements BinaryMessenger {
        private final Map<String, BinaryMessageHandler> peerHandlers;
        private final Map<String, BinaryMessageHandler> ownHandlers;

        End(Map<String, BinaryMessageHandler> peerHandlers, Map<String, BinaryMessageHandler> ownHandlers) {
            this.peerHandlers = peerHandlers;
            this.ownHandlers = ownHandlers;
        }

        @Override
        public void send(String channel, ByteBuffer message) {
            send(channel, message, null);
        }

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            final ByteBuffer delivered = copy(message);
            mainHandler.post(() -> {
                BinaryMessageHandler handler = peerHandlers.get(channel);
                FallbackHandler fallback = dartFallbackHandler;
                if (handler == null && this == appEnd && fallback != null) {
                    handler = (m, r) -> fallback.onMessage(channel, m, r);
                }
                if (handler == null && this == appEnd) {
                    buffered.computeIfAbsent(channel, c -> new ArrayList<>()).add(() -> send(channel, message, callback));
                    return;
                } else if (handler == null) {
                    if (callback != null) {
                        callback.reply(null);
                    }
                    return;
                }
                boolean[] replied = {false};
                handler.onMessage(delivered, reply -> {
                    if (replied[0]) {
                        throw new IllegalStateException("Reply already submitted");
                    }
                    replied[0] = true;
                    if (callback != null) {
                        ByteBuffer answer = copy(reply);
                        mainHandler.post(() -> callback.reply(answer));
                    }
                });
            });
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                ownHandlers.remove(channel);
            } else {
                ownHandlers.put(channel, handler);
                List<Runnable> pending = this == dartEnd ? buffered.remove(channel) : null;
                if (pending != null) {
                    pending.forEach(Runnable::run);
                }
            }
        }
    }
}

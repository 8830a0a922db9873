package com.aliyun.pds;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;
import io.flutter.plugin.platform.PlatformView;

/**
 * Plays Dart for tests: starts MainActivity as the app starts, and talks to it through the Dart end
 * of the Flutter stand-in's messenger.
 */
public final class DartEnd {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final FlutterEngine engine;
    public final BinaryMessenger dart;
    private final Map<String, List<Object>> received = new ConcurrentHashMap<>();

    /** An error answer from the app. */
    public static final class DartError extends RuntimeException {
        public final String code;
        public final Object details;

        DartError(String code, String message, Object details) {
            super(code + ": " + message);
            this.code = code;
            this.details = details;
        }
    }

    private DartEnd(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.engine = activity.getFlutterEngine();
        this.dart = engine.getDartExecutor().getDartEnd();
    }

    public static DartEnd start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    public static DartEnd start(Intent intent) {
        forgetFileProviderRoots();
        DartEnd app = new DartEnd(Robolectric.buildActivity(MainActivity.class, intent).setup());
        // A phone without a SIM answers empty strings where Robolectric answers null.
        for (Context context : new Context[] {RuntimeEnvironment.getApplication(), app.activity}) {
            ShadowTelephonyManager telephony = shadowOf(context.getSystemService(TelephonyManager.class));
            telephony.setSimOperatorName("");
            telephony.setSimOperator("");
        }
        app.idle();
        return app;
    }

    /** FileProvider keeps each authority's roots in a static cache; every test has other storage folders. */
    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A method call from Dart that is not waited for: each answer it gets goes into answers (the
     * success value, the error code or "notImplemented"). Runs the main looper until idle.
     */
    public void invokeAsync(String channel, String method, Object arguments, List<Object> answers) {
        new MethodChannel(dart, channel).invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override public void success(Object result) { answers.add(result); }
            @Override public void error(String code, String message, Object details) { answers.add(code); }
            @Override public void notImplemented() { answers.add("notImplemented"); }
        });
        idle();
    }

    /** A method call from Dart; answers the success value, throws DartError for an error answer. */
    public Object invoke(String channel, String method, Object arguments) {
        Object[] answer = new Object[2];
        new MethodChannel(dart, channel).invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
                answer[1] = "success";
            }

            @Override
            public void error(String code, String message, Object details) {
                answer[0] = new DartError(code, message, details);
                answer[1] = "error";
            }

            @Override
            public void notImplemented() {
                answer[0] = new AssertionError(channel + " " + method + " is not implemented");
                answer[1] = "notImplemented";
            }
        });
        waitUntil(() -> answer[1] != null, 10000);
        if (answer[0] instanceof RuntimeException) {
            throw (RuntimeException) answer[0];
        } else if (answer[0] instanceof AssertionError) {
            throw (AssertionError) answer[0];
        }
        return answer[0];
    }

    /** A message from Dart on a Pigeon channel; answers the raw reply (a list for Pigeon). */
    public Object pigeon(String channel, Object message, MessageCodec<Object> codec) {
        Object[] answer = {null, false};
        new BasicMessageChannel<>(dart, channel, codec).send(message, reply -> {
            answer[0] = reply;
            answer[1] = true;
        });
        waitUntil(() -> (Boolean) answer[1], 10000);
        return answer[0];
    }

    /** Dart's side of an app-to-Dart Pigeon call: records each message and answers it (null: a void success). */
    public void onDart(String channel, MessageCodec<Object> codec, Function<Object, Object> answer) {
        new BasicMessageChannel<>(dart, channel, codec).setMessageHandler((message, reply) -> {
            received(channel).add(message);
            reply.reply(answer == null ? Collections.singletonList(null) : answer.apply(message));
        });
    }

    /** What the app sent to Dart on a channel that onDart or listen handles. */
    public List<Object> received(String channel) {
        return received.computeIfAbsent(channel, c -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** Listens on an event channel; its events (DartError for error events) are appended to the list answered. */
    public List<Object> listen(String channel) {
        List<Object> events = received(channel);
        dart.setMessageHandler(channel, (ByteBuffer message, BinaryMessenger.BinaryReply reply) -> {
            if (message != null) {
                try {
                    events.add(StandardMethodCodec.INSTANCE.decodeEnvelope(message));
                } catch (io.flutter.plugin.common.FlutterException e) {
                    events.add(new DartError(e.code, e.getMessage(), e.details));
                }
            }
            reply.reply(null);
        });
        invoke(channel, "listen", null);
        return events;
    }

    public void cancel(String channel) {
        invoke(channel, "cancel", null);
    }

    /** Creates a platform view of a registered type, as Dart does, with creation arguments in the factory's codec. */
    public PlatformView createView(String viewType, int viewId, Object arguments, MessageCodec<Object> codec) {
        return engine.getPlatformViewRegistry().createView(activity, viewType, viewId, codec.encodeMessage(arguments));
    }

    /** Runs what is due on the main looper. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting background work go on, until the condition holds. */
    public void waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

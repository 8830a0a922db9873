package com.aliyun.pds;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;

/**
 * The start console: launches MainActivity under Robolectric with the manifest and resources of
 * src/main and plays the Dart side from JSON lines (a file named as the first argument, or standard
 * input), through the Dart end of the Flutter stand-in. It prints one JSON line for every reply and
 * error, every event and every call the app makes to Dart. Lines it reads:
 * <pre>
 * {"call": "sd_webview", "method": "getUserAgent", "args": null}
 * {"send": "dev.flutter.pigeon.sd_photo_view.BackupLiveNativeApi.enableServiceInfo",
 *  "message": [{"$tag": 128, "value": [3, 1, "1/3", "url"]}]}
 * {"answer": "dev.flutter.pigeon.sd_index.WebContainerUserFlutterApi.getUserInfo", "reply": [...]}
 * {"listen": "com.mivano.smartdriver/app_lifecycle"}   {"cancel": "..."}
 * {"view": "com.flutter_to_native_sd_videoplayer_view", "id": 1, "args": {...}}
 * {"intent": {"action": "android.intent.action.VIEW", "data": "pds://open", "type": null,
 *             "extras": {"url": "..."}, "streams": ["file:///..."]}}
 * {"wait": 500}
 * </pre>
 * A Pigeon object is {"$tag": codec tag, "value": its field list}. Calls from the app to Dart are
 * answered with "answer"'s reply for that channel, or as a void success.
 */
@RunWith(RobolectricTestRunner.class)
public class StartConsole {
    private final Map<String, Object> answers = new ConcurrentHashMap<>();
    private DartEnd app;

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("console.input", args[0]);
        }
        Result result = new JUnitCore().run(StartConsole.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** StandardMessageCodec plus any Pigeon class, as {"$tag", "value"}. */
    static final class AnyPigeonCodec extends StandardMessageCodec {
        static final AnyPigeonCodec INSTANCE = new AnyPigeonCodec();

        @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
            if (value instanceof JSONObject && ((JSONObject) value).has("$tag")) {
                stream.write(((JSONObject) value).optInt("$tag"));
                writeValue(stream, fromJson(((JSONObject) value).opt("value")));
            } else {
                super.writeValue(stream, fromJson(value));
            }
        }

        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            if ((type & 0xff) < 128) {
                return super.readValueOfType(type, buffer);
            }
            Map<String, Object> tagged = new LinkedHashMap<>();
            tagged.put("$tag", type & 0xff);
            tagged.put("value", readValue(buffer));
            return tagged;
        }
    }

    static Object fromJson(Object value) {
        if (value == JSONObject.NULL) {
            return null;
        } else if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(((JSONArray) value).opt(i));
            }
            return list;
        } else if (value instanceof JSONObject && !((JSONObject) value).has("$tag")) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, ((JSONObject) value).opt(key));
            }
            return map;
        }
        return value;
    }

    static Object toJson(Object value) {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                } catch (org.json.JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return object;
        } else if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object o : (List<?>) value) {
                array.put(toJson(o));
            }
            return array;
        } else if (value instanceof byte[]) {
            return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
        } else if (value instanceof MethodCall) {
            Map<String, Object> call = new LinkedHashMap<>();
            call.put("method", ((MethodCall) value).method);
            call.put("args", ((MethodCall) value).arguments);
            return toJson(call);
        }
        return value == null ? JSONObject.NULL : JSONObject.wrap(value);
    }

    static void print(String kind, String channel, Object value) {
        try {
            System.out.println(new JSONObject().put(kind, channel).put("value", toJson(value)));
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A call the app makes to Dart: decoded as a method call when it is one, else as a message. */
    private void fromApp(String channel, ByteBuffer message, BinaryMessenger.BinaryReply reply) {
        Object decoded;
        boolean methodCall = false;
        try {
            decoded = StandardMethodCodec.INSTANCE.decodeMethodCall(message.duplicate());
            methodCall = true;
        } catch (RuntimeException notACall) {
            decoded = message == null ? null : AnyPigeonCodec.INSTANCE.decodeMessage(message.duplicate());
        }
        print("toDart", channel, decoded);
        Object answer = answers.get(channel);
        reply.reply(methodCall ? StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(fromJson(answer))
                : AnyPigeonCodec.INSTANCE.encodeMessage(answer != null ? answer : new JSONArray().put(JSONObject.NULL)));
    }

    private Intent intent(JSONObject spec) throws Exception {
        Intent intent = new Intent(spec.optString("action", Intent.ACTION_MAIN));
        String data = spec.optString("data", null);
        String type = spec.optString("type", null);
        if (data != null && type != null) {
            intent.setDataAndType(Uri.parse(data), type);
        } else if (data != null) {
            intent.setData(Uri.parse(data));
        } else if (type != null) {
            intent.setType(type);
        }
        JSONObject extras = spec.optJSONObject("extras");
        for (Iterator<String> keys = extras == null ? null : extras.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            Object extra = extras.get(key);
            if (extra instanceof Boolean) {
                intent.putExtra(key, (Boolean) extra);
            } else if (extra instanceof Integer) {
                intent.putExtra(key, (Integer) extra);
            } else {
                intent.putExtra(key, String.valueOf(extra));
            }
        }
        JSONArray streams = spec.optJSONArray("streams");
        if (streams != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < streams.length(); i++) {
                uris.add(Uri.parse(streams.getString(i)));
            }
            if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else if (!uris.isEmpty()) {
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
        }
        return intent;
    }

    private void play(JSONObject line) throws Exception {
        if (line.has("call")) {
            String channel = line.getString("call");
            String label = channel + " " + line.getString("method");
            new MethodChannel(app.dart, channel).invokeMethod(line.getString("method"), fromJson(line.opt("args")), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    print("reply", label, result);
                }

                @Override
                public void error(String code, String message, Object details) {
                    Map<String, Object> error = new LinkedHashMap<>();
                    error.put("code", code);
                    error.put("message", message);
                    error.put("details", details);
                    print("error", label, error);
                }

                @Override
                public void notImplemented() {
                    print("notImplemented", label, null);
                }
            });
        } else if (line.has("send")) {
            String channel = line.getString("send");
            app.dart.send(channel, AnyPigeonCodec.INSTANCE.encodeMessage(line.opt("message")),
                    reply -> print("reply", channel, reply == null ? null : AnyPigeonCodec.INSTANCE.decodeMessage(reply)));
        } else if (line.has("answer")) {
            answers.put(line.getString("answer"), line.opt("reply"));
        } else if (line.has("listen")) {
            String channel = line.getString("listen");
            app.dart.setMessageHandler(channel, (message, reply) -> {
                if (message == null) {
                    print("endOfStream", channel, null);
                } else {
                    try {
                        print("event", channel, StandardMethodCodec.INSTANCE.decodeEnvelope(message));
                    } catch (FlutterException e) {
                        print("eventError", channel, e.code + ": " + e.getMessage());
                    }
                }
                reply.reply(null);
            });
            play(new JSONObject().put("call", channel).put("method", "listen"));
        } else if (line.has("cancel")) {
            play(new JSONObject().put("call", line.getString("cancel")).put("method", "cancel"));
        } else if (line.has("view")) {
            app.createView(line.getString("view"), line.optInt("id"), line.opt("args"), AnyPigeonCodec.INSTANCE);
            print("view", line.getString("view"), line.optInt("id"));
        } else if (line.has("intent")) {
            app.controller.newIntent(intent(line.getJSONObject("intent")));
        } else if (line.has("wait")) {
            long end = System.currentTimeMillis() + line.getLong("wait");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(line.getLong("wait")));
            while (System.currentTimeMillis() < end) {
                app.idle();
                Thread.sleep(10);
            }
        }
        app.idle();
    }

    @Test
    public void play() throws Exception {
        String input = System.getProperty("console.input");
        app = DartEnd.start();
        app.engine.getDartExecutor().setDartFallbackHandler(this::fromApp);
        app.idle();
        try (BufferedReader reader = new BufferedReader(input == null || input.equals("-")
                ? new InputStreamReader(System.in) : new FileReader(input))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    play(new JSONObject(line));
                }
            }
        }
        app.idle();
    }
}

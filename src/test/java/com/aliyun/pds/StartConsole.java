/*
 * Drives the app under Robolectric from a script of JSON lines. main runs the single test play
 * through JUnit. play grants the app's permissions, mounts a storage volume, turns on real bound
 * services, starts DartEnd and sends the app's Dart-bound messages to fromApp; it then hands each
 * non-blank line to the play(JSONObject) overload. Every line ends in settle, which keeps the
 * screens deque and asked in step with the activities the app starts and finishes. Values cross
 * the channels through fromJson, toJson and AnyPigeonCodec, and every outcome, including what the
 * four nested shadows observe for services, audio, notifications and toasts, leaves as one JSON
 * line through print.
 */
package com.aliyun.pds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.aliyun.pds.h5js.H5JsApiPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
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
 * {"screen": true}   {"tap": "btn_confirm_file_picker"}   {"back": true}   {"key": "VOLUME_UP"}
 * {"install": "com.tencent.mobileqq", "metaData": {...}}   {"install": "com.example.pdfviewer", "views": ["application/pdf"]}
 * {"result": -1, "extras": {...}, "file": "/path/photo.jpg"}
 * {"page": "sd.getUserInfo", "param": {...}}
 * </pre>
 * A Pigeon object is {"$tag": codec tag, "value": its field list}, a byte array {"$bytes": "Base64"}.
 * Calls from the app to Dart are answered with "answer"'s reply for that channel, or as a void
 * success. The console also plays the phone: the activities, services, notifications, toasts,
 * speaker, permissions, storage and SIM (README, Start).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartConsole.PhoneContext.class, StartConsole.PhoneSpeaker.class, StartConsole.PhoneShade.class, StartConsole.PhoneToast.class})
public class StartConsole {
    // Replies set by "answer" lines, keyed by channel name; a later answer for the same channel
    // replaces the earlier one. ConcurrentHashMap holds no null values, so an answer line needs a
    // "reply" key, though a JSON null there is stored as JSONObject.NULL.
    private final Map<String, Object> answers = new ConcurrentHashMap<>();
    // Set by play before any line is read; play, settle and fromApp all use it, so none of them
    // may run earlier.
    private DartEnd app;
    /** The app's activities that run, the front one first: MainActivity and the screens it started. */
    private final Deque<Screen> screens = new ArrayDeque<>();
    /** The last activity of another app started for a result, until it is answered. */
    private Screen asked;
    // Created on the first "page" line and then kept, so every later page event reaches the same
    // container and plug-in instance.
    private H5CoreNode container;

    // For an activity of another app held in asked, controller is null; for the first screen,
    // starter and intent are null and requestCode is -1. A negative requestCode means finish
    // delivers no result.
    private record Screen(ActivityController<? extends Activity> controller, Activity starter, Intent intent, int requestCode) {
    }

    /**
     * The system's part for the app's own started services (startForegroundService comes here too):
     * each is created on its first start, gets onStartCommand for every start, and is destroyed by
     * stopService. Bound ones are Robolectric's real bound services (robolectric.bindRealServices).
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class PhoneContext extends ShadowContextImpl {
        /**
         * Static so that every shadow instance sees the same map; a service stays here from its
         * first start until stopService removes it.
         */
        private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();
        /**
         * Shared by all services and never reset, so each onStartCommand gets a larger start id
         * than the one before.
         */
        private static int startId;

        /**
         * The service's own lifecycle is posted to the main looper by start and runs on the next
         * idle, after super has handled the call.
         */
        @Implementation
        protected ComponentName startService(Intent service) {
            start(service);
            return super.startService(service);
        }

        /**
         * Removal and destroy are posted just like a start, so a stop that follows a start in the
         * same turn runs after it. A service that is not running, or one of another package (null
         * name), finds nothing in the map and prints nothing.
         */
        @Implementation
        protected boolean stopService(Intent service) {
            String name = own(service);
            new Handler(Looper.getMainLooper()).post(() -> Optional.ofNullable(RUNNING.remove(name)).ifPresent(running -> {
                running.destroy();
                print("service", name, "destroyed");
            }));
            return super.stopService(service);
        }

        /**
         * Creates the service only on its first start, then calls onStartCommand with flags 0 and
         * the next startId. It reads the last foreground notification afterwards, so a
         * startForeground call made inside onStartCommand shows up in the printed line. Intents
         * that resolve to no service of this app give a null name and are ignored.
         */
        private static void start(Intent service) {
            String name = own(service);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (name != null) {
                    if (!RUNNING.containsKey(name)) {
                        RUNNING.put(name, Robolectric.buildService(serviceClass(name), service).create());
                    }
                    Service running = RUNNING.get(name).get();
                    running.onStartCommand(service, 0, ++startId);
                    Notification shown = shadowOf(running).getLastForegroundNotification();
                    print("service", name, "started" + (shown == null ? "" : ", showing: " + shadowOf(shown).getContentText()));
                }
            });
        }

        /**
         * Loads the class the package manager named. A missing class becomes an
         * IllegalStateException, and a class that is not a Service makes asSubclass throw
         * ClassCastException; either one fails the run.
         */
        private static Class<? extends Service> serviceClass(String name) {
            try {
                return Class.forName(name).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The name of the app's own service that the intent names, or null. */
        private static String own(Intent service) {
            Application phone = RuntimeEnvironment.getApplication();
            ResolveInfo info = phone.getPackageManager().resolveService(service, 0);
            // Only services in the package manager with a matching declaration resolve, and one
            // from another package counts as not the app's own.
            return info == null || !info.serviceInfo.packageName.equals(phone.getPackageName()) ? null : info.serviceInfo.name;
        }
    }

    // JUnitCore passes the test no arguments, so the script path goes through the console.input
    // property; with no argument, or with "-", the test reads standard input. The exit status is 0
    // only when play finished without failure, and each failure's stack trace goes to standard
    // error.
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

        /**
         * A JSONObject with "$tag" is written as that tag byte followed by its "value" after
         * fromJson. ByteArrayOutputStream.write keeps only the low 8 bits, so {"$tag": 128,
         * "value": [3, 1, "1/3", "url"]} becomes byte 0x80 and then a four-element list. fromJson
         * leaves tagged objects unchanged, so a tagged object nested in a list comes back through
         * here when the list is written.
         */
        @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
            if (value instanceof JSONObject && ((JSONObject) value).has("$tag")) {
                stream.write(((JSONObject) value).optInt("$tag"));
                writeValue(stream, fromJson(((JSONObject) value).opt("value")));
            } else {
                super.writeValue(stream, fromJson(value));
            }
        }

        /**
         * Standard codec types are below 128. Any type byte from 128 to 255 is read as one nested
         * value, the Pigeon field list. The byte is signed in Java, so & 0xff turns -128 into 128
         * before the test.
         */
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

    // Converts parsed JSON into codec values, recursively: JSONObject.NULL to null, arrays to
    // lists, {"$bytes"} to decoded bytes, and other objects to insertion-ordered maps. Tagged
    // objects and scalars come back unchanged, the tagged ones being left for
    // AnyPigeonCodec.writeValue. The "$bytes" test comes first, so an object carrying both keys is
    // decoded as bytes.
    static Object fromJson(Object value) {
        if (value == JSONObject.NULL) {
            return null;
        } else if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJson(((JSONArray) value).opt(i)));
            }
            return list;
        } else if (value instanceof JSONObject && ((JSONObject) value).has("$bytes")) {
            return Base64.decode(((JSONObject) value).optString("$bytes"), Base64.DEFAULT);
        } else if (value instanceof JSONObject && !((JSONObject) value).has("$tag")) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) value).opt(key)));
            }
            return map;
        }
        return value;
    }

    // The reverse, for printing. Maps (keys via String.valueOf) and lists convert recursively, a
    // MethodCall becomes {"method", "args"} with its args converted too, and null becomes
    // JSONObject.NULL. Byte arrays become plain Base64 strings rather than {"$bytes"}, so a
    // printed value cannot always be fed back unchanged.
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

    // Each output line has the shape {kind: channel, "value": value}; a null value still keeps its
    // key because toJson turns null into JSONObject.NULL.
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
        // decodeMethodCall throws unless the bytes are a method name followed by arguments, which
        // is how Pigeon messages are told apart from method calls. duplicate leaves the buffer's
        // position untouched for the second attempt. A null message makes duplicate throw as well;
        // it is caught here and prints as null.
        try {
            decoded = StandardMethodCodec.INSTANCE.decodeMethodCall(message.duplicate());
            methodCall = true;
        } catch (RuntimeException notACall) {
            decoded = message == null ? null : AnyPigeonCodec.INSTANCE.decodeMessage(message.duplicate());
        }
        print("toDart", channel, decoded);
        // A method call gets a success envelope holding the answer, or null when none was set. A
        // message gets the answer encoded as it stands or, without one, a one-element list holding
        // null, which is the Pigeon form of a void success.
        Object answer = answers.get(channel);
        reply.reply(methodCall ? StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(fromJson(answer))
                : AnyPigeonCodec.INSTANCE.encodeMessage(answer != null ? answer : new JSONArray().put(JSONObject.NULL)));
    }

    /** Booleans and ints as they are, anything else as its text. */
    private static Bundle bundle(JSONObject values) throws Exception {
        Bundle bundle = new Bundle();
        // A null object gives an empty Bundle. JSON numbers parsed as Long or Double, and nested
        // objects or arrays, are stored as text, so 5000000000 becomes the string "5000000000".
        for (Iterator<String> keys = values == null ? null : values.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            Object value = values.get(key);
            if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    // The action defaults to MAIN. When both data and type are given they are set together,
    // because setData and setType each clear the other. For SEND_MULTIPLE all streams go into
    // EXTRA_STREAM as a list; for any other action only the first stream goes in, as a single Uri,
    // and an empty list adds nothing.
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
        intent.putExtras(bundle(spec.optJSONObject("extras")));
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

    // screens is never empty once play has pushed the first screen, because settle only calls
    // finish while more than one screen remains.
    private Activity front() {
        return screens.peek().controller().get();
    }

    /** Runs what is due and the system's part: prints each activity started, runs the app's own, ends finished ones. */
    private void settle() throws Exception {
        // Repeats until a pass finds nothing left to do. Each pass idles the app and then handles
        // at most one started activity or one finished screen, since either one can lead to more
        // starts or finishes.
        for (boolean more = true; more; ) {
            app.idle();
            IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
            if (started != null) {
                started(started.intent, started.requestCode);
            } else if (screens.size() > 1 && front().isFinishing()) {
                finish();
            } else {
                more = false;
            }
        }
    }

    // The start is printed under the component's class when the intent is explicit, otherwise
    // under its action. Extras keep numbers, booleans and byte arrays and turn everything else
    // into text. An activity of the app's own package is set up between pausing and stopping its
    // starter, following Android's lifecycle order, and is pushed with its request code. An
    // outside activity started for a result (requestCode 0 or more) replaces whatever asked held;
    // any other outside start is only printed.
    private void started(Intent intent, int requestCode) throws Exception {
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("action", intent.getAction());
        shown.put("data", intent.getDataString());
        shown.put("type", intent.getType());
        shown.put("component", intent.getComponent() == null ? null : intent.getComponent().getClassName());
        shown.put("requestCode", requestCode);
        Map<String, Object> extras = new LinkedHashMap<>();
        Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            extras.put(key, value instanceof Number || value instanceof Boolean || value instanceof byte[] ? value : String.valueOf(value));
        }
        shown.put("extras", extras);
        print("started", String.valueOf(shown.get(intent.getComponent() == null ? "action" : "component")), shown);
        ResolveInfo own = app.activity.getPackageManager().resolveActivity(intent, 0);
        Screen starter = screens.peek();
        if (own != null && own.activityInfo.packageName.equals(app.activity.getPackageName())) {
            starter.controller().pause();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(own.activityInfo.name).asSubclass(Activity.class), intent).setup();
            starter.controller().stop();
            screens.push(new Screen(screen, starter.controller().get(), intent, requestCode));
        } else if (requestCode >= 0) {
            asked = new Screen(null, starter.controller().get(), intent, requestCode);
        }
    }

    /** The front screen finished: its result goes to the activity that started it, which comes to the front. */
    private void finish() {
        Screen done = screens.pop();
        // The order matters: pause the finished screen, restart the one below, deliver the result,
        // resume it, and only then stop and destroy the finished one. This is the order Android
        // uses when returning to an activity.
        Activity finished = done.controller().pause().get();
        screens.peek().controller().restart();
        if (done.requestCode() >= 0) {
            // By its own request code: Robolectric's receiveResult looks it up by intent, and alike intents share one.
            shadowOf(done.starter()).internalCallDispatchActivityResult(null, done.requestCode(),
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        screens.peek().controller().resume();
        done.controller().stop().destroy();
        // The printed value is the finished activity's result code, which is RESULT_CANCELED (0)
        // when it set none.
        print("finished", finished.getClass().getName(), shadowOf(finished).getResultCode());
    }

    /** The views a person sees, depth first: those with an id name or a text. */
    private static List<View> shown(View view, List<View> into) {
        // isShown is false when the view or any of its ancestors is not visible. Buttons count as
        // TextViews, so labelled controls are listed even without an id.
        if (view.isShown() && (idName(view) != null || view instanceof TextView)) {
            into.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    private static String idName(View view) {
        try {
            // Ids that are not resources raise NotFoundException here, and such views count as
            // having no id name.
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** A finger's tap at the middle of the view shown with that id name, else that text. */
    private void tap(String target) {
        List<View> views = shown(front().getWindow().getDecorView(), new ArrayList<>());
        // The text match is used only when no view's id name matches; in either case the first
        // match in depth-first order is taken. With no match at all, only notShown is printed.
        View view = views.stream().filter(v -> target.equals(idName(v))).findFirst().orElse(views.stream()
                .filter(v -> v instanceof TextView && target.contentEquals(((TextView) v).getText())).findFirst().orElse(null));
        if (view == null) {
            print("notShown", target, null);
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The tap lands at the view's centre in window coordinates: a 200x80 view at (40, 600) is
        // tapped at (140, 640).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Down and up share one timestamp, so the gesture lasts no time at all and reads as a tap.
        long now = SystemClock.uptimeMillis();
        front().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        front().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The page's JS call, through the container that loads the app's H5JsApiPlugin. */
    @SuppressWarnings("unchecked")
    private void page(String action, Object param) {
        if (container == null) {
            container = new H5CoreNode();
            container.register(new H5JsApiPlugin());
        }
        // param must turn into a map, meaning a JSON object without "$tag" or "$bytes"; play
        // passes an empty object when the line has none.
        H5Event event = new H5Event(action, new com.alibaba.fastjson.JSONObject((Map<String, Object>) fromJson(param)));
        // The callback prints every result the plug-in sends back, which may happen during a later
        // idle. sendEvent returning false means no registered plug-in took the action.
        if (!container.sendEvent(event, result -> {
            print("page", action, result);
            return true;
        })) {
            print("unhandled", action, null);
        }
    }

    /**
     * The phone's speaker: a track plays its frames at its sample rate while it is playing, where
     * Robolectric counts every frame written as played at once.
     */
    @Implements(AudioTrack.class)
    public static class PhoneSpeaker extends ShadowAudioTrack {
        @RealObject
        private AudioTrack track;
        /**
         * Counts only the time between two calls that both found the track playing, so a pause
         * between calls adds nothing.
         */
        private long playedMillis;
        private long countedAt;
        private boolean wasPlaying;

        /**
         * Time advances only inside this method, by uptime since the last call. Example at 44100
         * Hz: 100 ms of playing gives 4410 frames. If only 2205 frames had been written,
         * playedMillis is cut back to 50, so playback continues from the written end instead of
         * jumping ahead when more data arrives.
         */
        @Implementation
        protected int getPlaybackHeadPosition() {
            long now = SystemClock.uptimeMillis();
            boolean playing = track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
            if (playing && wasPlaying) {
                playedMillis += now - countedAt;
            }
            countedAt = now;
            wasPlaying = playing;
            long written = super.getPlaybackHeadPosition();
            if (playedMillis * track.getSampleRate() / 1000 > written) {
                // Played out: the time played so far is that of the frames written.
                playedMillis = written * 1000 / track.getSampleRate();
            }
            return (int) Math.min(playedMillis * track.getSampleRate() / 1000, written);
        }
    }

    /** The phone's notification shade: prints each notification the app posts or updates. */
    @Implements(NotificationManager.class)
    public static class PhoneShade extends ShadowNotificationManager {
        @Implementation
        protected void notify(String tag, int id, Notification notification) {
            // Calls super first so Robolectric records the notification, then prints its text
            // under the id as the channel, with null when there is no EXTRA_TEXT.
            super.notify(tag, id, notification);
            CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            print("notification", String.valueOf(id), text == null ? null : text.toString());
        }
    }

    /** Prints each toast the app shows. */
    @Implements(Toast.class)
    public static class PhoneToast extends ShadowToast {
        @Implementation
        protected void show() {
            // super records this toast first, so the latest toast's text is this toast's text. The
            // text is printed as the channel, with a null value.
            super.show();
            print("toast", ShadowToast.getTextOfLatestToast(), null);
        }
    }

    // Handles one script line by the first key it has, in the order tested here; a line with none
    // of these keys only settles. Settling after every line means the starts, finishes and posted
    // work the line caused are handled before the next line is read.
    private void play(JSONObject line) throws Exception {
        if (line.has("call")) {
            String channel = line.getString("call");
            // Replies are labelled with channel and method, e.g. "sd_webview getUserAgent".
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
            // The line's message is converted by AnyPigeonCodec, so tagged objects are written as
            // Pigeon classes. A null reply prints as null.
            app.dart.send(channel, AnyPigeonCodec.INSTANCE.encodeMessage(line.opt("message")),
                    reply -> print("reply", channel, reply == null ? null : AnyPigeonCodec.INSTANCE.decodeMessage(reply)));
        } else if (line.has("answer")) {
            // Stored for fromApp, so it applies only to calls the app makes after this line.
            answers.put(line.getString("answer"), line.opt("reply"));
        } else if (line.has("listen")) {
            String channel = line.getString("listen");
            // The handler is set before "listen" is called, so no early event is lost. A success
            // envelope prints as an event, an error envelope makes decodeEnvelope throw
            // FlutterException and prints as eventError, and a null message marks the end of the
            // stream.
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
            // Goes back through play, so settle runs both there and at the end of this line.
            play(new JSONObject().put("call", channel).put("method", "listen"));
        } else if (line.has("cancel")) {
            play(new JSONObject().put("call", line.getString("cancel")).put("method", "cancel"));
        } else if (line.has("view")) {
            // optInt gives 0 when the line has no id; the view line is printed after creation
            // returns.
            app.createView(line.getString("view"), line.optInt("id"), line.opt("args"), AnyPigeonCodec.INSTANCE);
            print("view", line.getString("view"), line.optInt("id"));
        } else if (line.has("intent")) {
            // Always goes to the first activity as a new intent, whichever screen is in front.
            app.controller.newIntent(intent(line.getJSONObject("intent")));
        } else if (line.has("wait")) {
            // The clock moves in steps of 20 ms as real time passes, so media plays at its speed.
            long start = System.currentTimeMillis();
            // Example: a wait of 50 runs steps of 20, 20 and 10 ms. Each step is followed by
            // settle and then by sleeping until the real clock reaches that step's end; a step
            // that overran sleeps 0.
            for (long done = 0, step; done < line.getLong("wait"); done += step) {
                step = Math.min(20, line.getLong("wait") - done);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                settle();
                Thread.sleep(Math.max(0, start + done + step - System.currentTimeMillis()));
            }
        } else if (line.has("screen")) {
            List<Object> views = new ArrayList<>();
            // Lists the front screen's views in depth-first order, each with its id name, simple
            // class name and text, the text being null for non-TextViews.
            for (View view : shown(front().getWindow().getDecorView(), new ArrayList<>())) {
                Map<String, Object> shown = new LinkedHashMap<>();
                shown.put("id", idName(view));
                shown.put("class", view.getClass().getSimpleName());
                shown.put("text", view instanceof TextView ? ((TextView) view).getText().toString() : null);
                views.add(shown);
            }
            print("screen", front().getClass().getName(), views);
        } else if (line.has("tap")) {
            tap(line.getString("tap"));
        } else if (line.has("back")) {
            // Calls the front activity's handler directly; whether it finishes is picked up by the
            // settle that follows.
            front().onBackPressed();
        } else if (line.has("key")) {
            String name = line.getString("key");
            // A name without the KEYCODE_ prefix gets one, so VOLUME_UP and KEYCODE_VOLUME_UP mean
            // the same key.
            int code = KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name);
            boolean down = front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            boolean up = front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            // Prints true when either the down event or the up event was consumed.
            print("key", name, down || up);
        } else if (line.has("result")) {
            if (asked == null) {
                throw new IllegalStateException("no activity of another app waits for a result");
            }
            if (line.has("file")) {
                // The camera's part: the picture goes where the app asked.
                Uri output = asked.intent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                try (OutputStream out = app.activity.getContentResolver().openOutputStream(output)) {
                    Files.copy(Paths.get(line.getString("file")), out);
                }
            }
            // Extras, when present, go back as the result's data intent; without them the data is
            // null.
            Intent data = line.has("extras") ? new Intent().putExtras(bundle(line.getJSONObject("extras"))) : null;
            // Delivered under the asked request code to the activity that made the request. asked
            // is then cleared, so each request takes exactly one result line.
            shadowOf(asked.starter()).internalCallDispatchActivityResult(null, asked.requestCode(), line.getInt("result"), data);
            asked = null;
        } else if (line.has("install")) {
            PackageInfo info = new PackageInfo();
            info.packageName = line.getString("install");
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            // Meta-data goes through bundle, so booleans and ints keep their type and everything
            // else arrives as text.
            info.applicationInfo.metaData = bundle(line.optJSONObject("metaData"));
            shadowOf(app.activity.getPackageManager()).installPackage(info);
            JSONArray views = line.optJSONArray("views");
            if (views != null) {
                // Its viewer activity: an ACTION_VIEW of these MIME types resolves to it.
                ComponentName viewer = new ComponentName(info.packageName, info.packageName + ".View");
                IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                for (int i = 0; i < views.length(); i++) {
                    filter.addDataType(views.getString(i));
                }
                shadowOf(app.activity.getPackageManager()).addActivityIfNotPresent(viewer);
                shadowOf(app.activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
            }
        } else if (line.has("page")) {
            // A missing param becomes an empty object, which page turns into an empty map.
            page(line.getString("page"), line.has("param") ? line.get("param") : new JSONObject());
        }
        settle();
    }

    @Test
    public void play() throws Exception {
        String input = System.getProperty("console.input");
        // The phone: the app's permissions are granted, its shared storage is the folder phone.storage
        // (else phone-storage in java.io.tmpdir), its primary mounted volume, and the services it binds are created.
        Application phone = RuntimeEnvironment.getApplication();
        shadowOf(phone).grantPermissions(phone.getPackageManager()
                .getPackageInfo(phone.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        File storage = Files.createDirectories(Paths.get(System.getProperty("phone.storage",
                System.getProperty("java.io.tmpdir") + "/phone-storage"))).toFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        shadowOf(phone.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume.Builder("primary",
                storage, "Phone storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setPrimary(true).setEmulated(true).build());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Set before DartEnd.start, so the services the app binds during start-up are already
        // real.
        System.setProperty("robolectric.bindRealServices", "true");
        app = DartEnd.start();
        // Messages from the app that reach the executor's fallback handler go to fromApp, which
        // prints and answers them.
        app.engine.getDartExecutor().setDartFallbackHandler(this::fromApp);
        // The first screen has no starter, no intent and requestCode -1, so it never gets a result
        // and settle never pops it.
        screens.push(new Screen(app.controller, null, null, -1));
        // Settles before reading the script so that whatever the launch itself started is handled
        // and printed first.
        settle();
        try (BufferedReader reader = new BufferedReader(input == null || input.equals("-")
                ? new InputStreamReader(System.in) : new FileReader(input))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    play(new JSONObject(line));
                }
            }
        }
        // Settles once more after the input ends, so work still pending from the last line is
        // handled before the test returns.
        settle();
    }
}

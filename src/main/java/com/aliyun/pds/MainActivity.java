/*
 * Hosts the Flutter UI and passes Android intents, key presses and platform channels to it.
 * onCreate applies the stored language before super.onCreate, caches the audio service, handles
 * the launch intent and lets larger screens rotate freely. handleIntent sends shared files to
 * FileUtils, and sends notification taps and deep links to RouteFlutterApiManager as page routes.
 * configureFlutterEngine registers the plugins, binds the main method channel to an
 * SdMethodChannel, passes the messenger to H5JsApiManager and opens a lifecycle event stream whose
 * sink is stored in MyApplication. onKeyDown reads a flag from the SdMethodChannel created in
 * configureFlutterEngine, so it relies on that method having run first.
 */
package com.aliyun.pds;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.aliyun.pds.sd_platform.language.LanguageSwitchImpl;
import com.aliyun.pds.sd_platform.language.util.SharedPreferencesUtil;
import com.aliyun.pds.sd_platform.route.api.RouteFlutterApiManager;
import com.aliyun.share.sd_share_view.util.FileUtils;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FlutterActivity {

    /**
     * Audio service fetched in onCreate; onKeyDown checks it for null before using it to change
     * the music volume.
     */
    AudioManager manager;

    private final String CHANNEL_NAME = "com.mivano.databox/mainactivity";
    private final String CHANNEL_BACK = "com.mivano.databox/back/desktop";
    private SdMethodChannel sdMethodChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language code saved in shared preferences is applied before super.onCreate, so the
        // activity starts in that language.
        LanguageSwitchImpl languageSwitch = new LanguageSwitchImpl(MainActivity.this);
        languageSwitch.switchLanguage(SharedPreferencesUtil.getLanguageCode(this));
        super.onCreate(savedInstanceState);
        manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Handles the intent that started the activity; intents that arrive while it is running
        // come through onNewIntent instead.
        handleIntent(getIntent());
        if (isTablet()) {
            // 平板随传感器自由旋转
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    /**
     * Works out the screen diagonal in inches from pixel counts divided by physical dpi, e.g.
     * 1600x2560 px at 320 dpi is 5 x 8 in, about 9.4 in, so it counts as a tablet, while 1080x2340
     * at 420 dpi is about 6.1 in and does not.
     */
    private boolean isTablet() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float widthInches = displayMetrics.widthPixels / displayMetrics.xdpi;
        float heightInches = displayMetrics.heightPixels / displayMetrics.ydpi;
        double screenInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        return screenInches > 7.0;
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent matters because onListen later reads getIntent() to find the
        // deep link to forward.
        setIntent(intent); // 调用 setIntent 更新 intent
        handleIntent(intent);
    }

    /**
     * Checks the action in turn: one shared file, several shared files, a backup notification tap,
     * then VIEW. A VIEW intent with a MIME type is treated as a shared file, and one without is
     * treated as a deep link. Other actions are ignored.
     */
    void handleIntent(Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_SEND.equals(action)) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            FileUtils fileUtils = new FileUtils();
            fileUtils.shareFiles(MainActivity.this, uri);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList < Uri > imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            FileUtils fileUtils = new FileUtils();
            fileUtils.shareFiles(MainActivity.this, imageUris);
        }else if ("BACKUP_TASK_LIST".equals(action)) {
            // 处理通知点击事件
            String pageName = intent.getStringExtra("url");
            // The notification's "url" extra is used as the name of the Flutter page to open.
            RouteFlutterApiManager.Companion.getInstance().openPage(pageName);
        }else if (Intent.ACTION_VIEW.equals(action)) {
            // 从 DeepLink 启动的情况
            if (intent.getType() != null) {
                //分享文件的情况
                Uri uri = intent.getData();
                FileUtils fileUtils = new FileUtils();
                fileUtils.shareFiles(MainActivity.this, uri);
            } else {
                // 直接在浏览器中点击 DeepLink 启动
                String url = intent.getDataString();
                // The whole deep link string is passed on as the page route.
                RouteFlutterApiManager.Companion.getInstance().openPage(url);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // Dart calls on CHANNEL_NAME go to SdMethodChannel, which also holds the volume flag that
        // onKeyDown reads.
        MethodChannel methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAME);
        sdMethodChannel = new SdMethodChannel(getApplicationContext());
        methodChannel.setMethodCallHandler(sdMethodChannel);
        com.aliyun.pds.h5js.H5JsApiManager.getInstance().setBinaryMessenger(flutterEngine.getDartExecutor().getBinaryMessenger());


        // When Dart starts listening, the sink is stored globally so other code can push lifecycle
        // events to it.
        EventChannel appLifecycleChannel = new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.mivano.smartdriver/app_lifecycle");
        appLifecycleChannel.setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        MyApplication.appLifecycleEventSink = events;
                        // FileUtils.sendPending receives the new sink right after it is stored.
                        FileUtils.sendPending(events);

                        Intent intent = getIntent();
                        Uri data = intent.getData();
                        // If the current intent has a data URI, Dart gets {event: pds_link, url:
                        // <uri>}, so a link that arrived before Dart was listening is still
                        // delivered.
                        if (data != null) {
                            String path = data.toString();
                            Map<String, String> param = new HashMap<>();
                            param.put("event", "pds_link");
                            param.put("url", path);
                            events.success(param);
                        }
                    }

                    @Override
                    public void onCancel(Object arguments) {
                        // Clearing the global sink stops other code from posting to a stream Dart
                        // has cancelled.
                        MyApplication.appLifecycleEventSink = null;
                    }
                }
        );
    }


    /**
     * Volume keys change the music stream without FLAG_SHOW_UI, so no system volume panel is
     * requested. The return value comes from the Dart-set flag: true marks the key as handled,
     * false reports it as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                boolean pDivert = sdMethodChannel.hideVolumeViewUp;
                if (manager != null) {
                    manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                return pDivert;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                boolean iDivert = sdMethodChannel.hideVolumeViewUp;
                if (manager != null) {
                    manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                return iDivert;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }


}

/*
 * Calls the sd_sharekit_method channel as Dart would and checks what the plugin starts, toasts and
 * reports. Target apps exist only as PackageInfo records in Robolectric's package manager, with a
 * DD share API level in their metadata. The shadow activity records started intents, with or
 * without a result, for the tests to read. Share methods reply null, and their outcome comes later
 * as an event on the result channel once the activity receives the target app's result.
 */
package com.mivano.databox.sd_sharekit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.aliyun.pds.DartEnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/** sd_sharekit_method from the Dart end, with the share apps installed in Robolectric's package manager. */
@RunWith(RobolectricTestRunner.class)
public class ShareKitTest {
    private static final String CHANNEL = "sd_sharekit_method";
    private static final String DD = "com.alibaba.android.rimet";
    private static final String QQ = "com.tencent.mobileqq";

    private static void install(DartEnd app, String pkg, int ddSupportApi) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        // Every package gets this key; the DD tests install with 1 for sharing, and with 1 and
        // then 2 for auth.
        info.applicationInfo.metaData.putInt("com.alibaba.android.rimet.DD_SHARE_SUPPORT_API", ddSupportApi);
        shadowOf(app.activity.getPackageManager()).installPackage(info);
    }

    /** Share calls answer null once started; their outcome comes on the result event channel. */
    private static ShadowActivity share(DartEnd app, String method, Map<String, Object> args) {
        assertNull(app.invoke(CHANNEL, method, args));
        return shadowOf(app.activity);
    }

    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        // Arguments run in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static DartEnd startShared(String... installed) {
        DartEnd app = DartEnd.start();
        for (String pkg : installed) {
            install(app, pkg, 0);
        }
        // shareInit must answer true before the share calls.
        assertEquals(true, app.invoke(CHANNEL, "shareInit", null));
        return app;
    }

    @Test
    public void installChecksFollowThePackageManager() {
        DartEnd app = DartEnd.start();
        String[][] checks = {{"checkInstallDD", DD}, {"checkInstallWeiBo", "com.sina.weibo"},
                {"checkInstallWX", "com.tencent.mm"}, {"checkInstallQQ", QQ}};
        for (String[] check : checks) {
            // Each check is false before the install and true after it, and the assert message
            // names the check.
            assertEquals(check[0], false, app.invoke(CHANNEL, check[0], null));
            install(app, check[1], 0);
            assertEquals(check[0], true, app.invoke(CHANNEL, check[0], null));
        }
    }

    @Test
    public void dingTalkSharesReachTheInstalledApp() {
        DartEnd app = startShared();
        // With DD not installed, no intent is started.
        assertNull(share(app, "shareTextToDD", args("text", "hello")).getNextStartedActivity());

        install(app, DD, 1);
        Intent text = share(app, "shareTextToDD", args("text", "hello")).getNextStartedActivity();
        assertEquals(DD, text.getPackage());
        // Text, image and web fields travel under the _dd_ extra keys.
        assertEquals("hello", text.getStringExtra("_dd_text"));

        byte[] image = {1, 2, 3};
        Intent img = share(app, "shareImageToDD", args("imageData", image)).getNextStartedActivity();
        assertArrayEquals(image, img.getByteArrayExtra("_dd_image_data"));

        Intent web = share(app, "shareWebToDD", args("web", "https://example.invalid/s",
                "thumbUrl", "https://example.invalid/t.png", "title", "T", "description", "D")).getNextStartedActivity();
        assertEquals("https://example.invalid/s", web.getStringExtra("_dd_url"));
        assertEquals("T", web.getStringExtra("_dd_title"));
        assertEquals("D", web.getStringExtra("_dd_content"));
        assertEquals("https://example.invalid/t.png", web.getStringExtra("_dd_thumb_url"));

        // Even with DD installed, an empty map starts nothing.
        assertNull("an empty map shares nothing", share(app, "shareTextToDD", args()).getNextStartedActivity());
        // With QQ not installed and no image data, nothing is started.
        assertNull(share(app, "shareImageToQQContact", args()).getNextStartedActivity());
        assertNull(app.invoke(CHANNEL, "openDDApp", null));
    }

    @Test
    public void authNeedsARecentDingTalk() {
        DartEnd app = startShared();
        install(app, DD, 1);
        // Level 1 is refused: the call returns false, shows a toast and starts no activity.
        assertEquals(false, app.invoke(CHANNEL, "authDD", null));
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        assertEquals("钉钉版本过低，不支持登录授权", ShadowToast.getTextOfLatestToast());

        install(app, DD, 2);
        // After DD is installed again at level 2, auth is accepted and the intent asks for the
        // sns_login scope.
        assertEquals(true, app.invoke(CHANNEL, "authDD", null));
        Intent auth = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(DD, auth.getPackage());
        assertEquals("sns_login", auth.getStringExtra("_dd_scope"));
    }

    @Test
    public void qqGetsTheShareAndItsAnswerReachesTheListener() throws Exception {
        DartEnd app = startShared();
        // The list fills with events from the result channel.
        List<Object> results = app.listen("com.mivano.smartdrive/sd_share/result_event");
        share(app, "shareWebToQQContact", args("web", "https://example.invalid/s", "title", "T"));
        // With QQ not installed, no activity is started and the failure toast is shown.
        assertNull(shadowOf(app.activity).getNextStartedActivityForResult());
        assertEquals("文件分享失败", ShadowToast.getTextOfLatestToast());

        install(app, QQ, 0);
        ShadowActivity.IntentForResult sent = share(app, "shareWebToQQContact",
                args("web", "https://example.invalid/s", "thumbUrl", "https://example.invalid/t.png",
                        "title", "T", "description", "D")).getNextStartedActivityForResult();
        // The share is started for a result with request code 10103.
        assertEquals(10103, sent.requestCode);
        assertEquals(QQ, sent.intent.getPackage());
        assertEquals("https://example.invalid/s", sent.intent.getStringExtra("targetUrl"));
        assertEquals("T", sent.intent.getStringExtra("title"));
        assertEquals("D", sent.intent.getStringExtra("summary"));

        // RESULT_OK with a key_response extra shows the success toast.
        shadowOf(app.activity).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("key_response", "{}"));
        assertEquals("文件分享成功", ShadowToast.getTextOfLatestToast());
        // A cancel with no data shows the cancel toast.
        shadowOf(app.activity).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("文件分享取消", ShadowToast.getTextOfLatestToast());
        // idle delivers the queued events to the listener.
        app.idle();
        // Events in order: 2 for the failed share, 0 for success and 1 for cancel.
        assertEquals(Arrays.asList(args("result", 2), args("result", 0), args("result", 1)), results);

        Intent img = share(app, "shareImageToQQContact", args("imageData", new byte[] {9, 8}))
                .getNextStartedActivityForResult().intent;
        // The image bytes are written to a local file whose path is passed as imageLocalUrl.
        assertArrayEquals(new byte[] {9, 8}, java.nio.file.Files.readAllBytes(
                new java.io.File(img.getStringExtra("imageLocalUrl")).toPath()));
    }

    @Test
    public void aConfigurationChangeHandsTheNewActivityItsResults() {
        DartEnd app = startShared();
        SdSharekitPlugin plugin = (SdSharekitPlugin) app.engine.getPlugins().get(SdSharekitPlugin.class);
        Activity next = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> listeners = new java.util.ArrayList<>();
        plugin.onDetachedFromActivityForConfigChanges();
        // The binding answers every call with next, so getActivity yields the new activity; each
        // call that has arguments records its first one.
        plugin.onReattachedToActivityForConfigChanges((ActivityPluginBinding) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ActivityPluginBinding.class}, (proxy, m, a) -> {
                    if (a != null) {
                        listeners.add(a[0]);
                    }
                    return next;
                }));
        // The only argument passed is the plugin itself, registered once on the new binding.
        assertEquals(Arrays.asList(plugin), listeners);
    }

    @Test
    public void weChatSharesBringItsLauncherForward() {
        DartEnd app = startShared();
        Intent wx = share(app, "shareTextToWXContact", args("text", "hi")).getNextStartedActivity();
        // WX is not installed here, yet the intent still names its launcher component explicitly
        // and carries FLAG_ACTIVITY_NEW_TASK.
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertEquals("com.tencent.mm.ui.LauncherUI", wx.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, wx.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}

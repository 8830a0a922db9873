/*
 * Tests the JS bridge from the page to Dart and back. Each test registers H5JsApiPlugin in its own
 * H5CoreNode, gives DartEnd.onDart a reply for a Pigeon channel, sends a page event through call
 * and checks the results collected in page. Success results carry success true and a data map. A
 * Dart reply of code, message and details comes back with success false and that code and message.
 * Calls that only notify Dart are checked through app.received.
 */
package com.aliyun.pds.h5js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.aliyun.pds.DartEnd;
import com.aliyun.pds.sd_index.WebContainerFlutterAPI.SafeAreaPadding;
import com.aliyun.pds.sd_index.WebContainerFlutterAPI.WebContainerFlutterApi;
import com.aliyun.pds.sd_index.WebContainerUserFlutterAPI.AiUserInfo;
import com.aliyun.pds.sd_index.WebContainerUserFlutterAPI.WebContainerUserFlutterApi;

import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** JS calls from a page reach H5JsApiPlugin through the container and are answered by Dart. */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest {
    /**
     * Pigeon channel names here are this prefix followed by the method name.
     */
    private static final String API = "dev.flutter.pigeon.sd_index.WebContainerFlutterApi.";
    private static final String USER = "dev.flutter.pigeon.sd_index.WebContainerUserFlutterApi.getUserInfo";
    private static final String VOICE = "dev.flutter.pigeon.sd_index.AIAssistantFlutterApi.openSpeechRecognizer";
    private static final MessageCodec<Object> CODEC = WebContainerFlutterApi.getCodec();

    private DartEnd app;
    /**
     * JUnit creates a new instance for each test method, so the container and the page list start
     * fresh for every test.
     */
    private final H5CoreNode container = new H5CoreNode();
    private final List<Map<String, Object>> page = new ArrayList<>();

    @Before
    public void setUp() {
        app = DartEnd.start();
        container.register(new H5JsApiPlugin());
    }

    /** The page makes a JS call; answers whether the container found a plug-in that handled it. */
    private boolean call(String action, Map<String, Object> param) {
        // Each result the plug-in sends is stored as its "result" map, in arrival order. app.idle
        // runs after sendEvent so that replies from Dart have been delivered before the test
        // looks.
        boolean handled = container.sendEvent(new H5Event(action, new JSONObject(param)), result -> {
            page.add((Map<String, Object>) result.get("result"));
            return true;
        });
        app.idle();
        return handled;
    }

    /**
     * Asserts that the i-th result succeeded before returning its data map.
     */
    private Map<String, Object> data(int i) {
        assertEquals(true, page.get(i).get("success"));
        return (Map<String, Object>) page.get(i).get("data");
    }

    @Test
    public void getUserInfoGivesThePageTheUsersSession() {
        app.onDart(USER, WebContainerUserFlutterApi.getCodec(), m -> {
            AiUserInfo user = new AiUserInfo();
            user.setValue("token-1");
            // 5_000_000_000 is above Integer.MAX_VALUE, so the assertion below checks that the
            // expiry reaches the page as a long.
            user.setExpiredTime(5_000_000_000L);
            user.setEnableSemanticQuery(true);
            user.setDocSizeLimit(100L);
            user.setDriveIds(Arrays.asList("d1", "d2"));
            user.setLanguage("zh");
            user.setApiHost("http://127.0.0.1:1");
            return Collections.singletonList(user);
        });
        assertTrue(call("sd.getUserInfo", new HashMap<>()));
        Map<String, Object> data = data(0);
        assertEquals("token-1", data.get("access_token"));
        assertEquals(5_000_000_000L, data.get("expired_time"));
        assertEquals(true, data.get("semantic_query_config_enable"));
        assertEquals(100L, data.get("ai_assistant_config_doc_size_limit"));
        assertEquals(Arrays.asList("d1", "d2"), data.get("drive_ids"));
        assertEquals("zh", data.get("language"));
        assertEquals("http://127.0.0.1:1", data.get("apiHost"));
    }

    @Test
    public void dartErrorGivesAFailResultWithItsCode() {
        // A three-element list is the Pigeon error form: code, message, details.
        app.onDart(USER, WebContainerUserFlutterApi.getCodec(), m -> Arrays.asList("not-login", "no user", null));
        call("sd.getUserInfo", new HashMap<>());
        assertEquals(false, page.get(0).get("success"));
        assertEquals("not-login", page.get(0).get("code"));
        assertEquals("no user", page.get(0).get("message"));
    }

    @Test
    public void voicePageGivesTheRecognizedText() {
        // A plain string result needs no Pigeon class, so the standard codec is enough here.
        app.onDart(VOICE, new StandardMessageCodec(), m -> Collections.singletonList("你好"));
        assertTrue(call("sd.openVoicePage", new HashMap<>()));
        assertEquals("你好", data(0).get("text"));
    }

    @Test
    public void voicePageFailureGivesAFailResult() {
        app.onDart(VOICE, new StandardMessageCodec(), m -> Arrays.asList("no-mic", "no microphone", null));
        assertTrue(call("sd.openVoicePage", new HashMap<>()));
        assertEquals(false, page.get(0).get("success"));
        assertEquals("no-mic", page.get(0).get("code"));
    }

    @Test
    public void openPageAndClosePageReachDart() {
        app.onDart(API + "openPage", CODEC, null);
        app.onDart(API + "closePage", CODEC, null);
        Map<String, Object> param = new HashMap<>();
        param.put("url", "sd://home");
        assertTrue(call("sd.openPage", param));
        // openPage's url reaches Dart as the single argument of one call.
        assertEquals(Collections.singletonList(Arrays.asList("sd://home")), app.received(API + "openPage"));
        call("sd.closeH5Page", new HashMap<>());
        assertEquals(1, app.received(API + "closePage").size());
        // Neither call gives the page a result.
        assertTrue(page.isEmpty());
    }

    @Test
    public void safeAreaGivesThePadding() {
        app.onDart(API + "getSafeAreaPadding", CODEC, m -> {
            SafeAreaPadding padding = new SafeAreaPadding();
            padding.setTop(24.0);
            padding.setBottom(16.5);
            padding.setLeft(0.0);
            padding.setRight(0.0);
            return Collections.singletonList(padding);
        });
        assertTrue(call("sd.getSafeArea", new HashMap<>()));
        Map<String, Object> padding = (Map<String, Object>) data(0).get("padding");
        assertEquals(24.0, padding.get("top"));
        assertEquals(16.5, padding.get("bottom"));
        assertEquals(0.0, padding.get("left"));
    }

    @Test
    public void actionThePluginDidNotAddDoesNotReachIt() {
        app.onDart(USER, WebContainerUserFlutterApi.getCodec(), m -> Collections.singletonList(new AiUserInfo()));
        // The plug-in compares actions ignoring case, so only the container's filter keeps these out.
        assertFalse(call("SD.GETUSERINFO", new HashMap<>()));
        assertFalse(call("sd.unknown", new HashMap<>()));
        // Dart received nothing, so neither action reached the plug-in's handler.
        assertTrue(app.received(USER).isEmpty());
        assertTrue(page.isEmpty());
    }
}

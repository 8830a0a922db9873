package com.aliyun.pds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A call from the Dart end through the Flutter stand-in into plugins registered by their own onAttachedToEngine, and back. */
@RunWith(RobolectricTestRunner.class)
public class FlutterStandInTest {
    @Test
    public void dartCallsReachPluginsAndAnswer() {
        DartEnd app = DartEnd.start();
        assertEquals(60.0, ((Number) app.invoke("high_available", "getRefreshRate", null)).doubleValue(), 0.5);
        assertTrue(((String) app.invoke("sd_webview", "getUserAgent", null)).length() > 0);
    }
}

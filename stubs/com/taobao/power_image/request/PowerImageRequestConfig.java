// Stand-in for the power_image Flutter plugin's com.taobao.power_image.request.PowerImageRequestConfig.
package com.taobao.power_image.request;

import java.util.Map;

public class PowerImageRequestConfig {
    public final String imageType;
    /** The Dart side's source map: "src" and any keys the app's own source types add. */
    public final Map<String, Object> src;
    public final int width;
    public final int height;

    public PowerImageRequestConfig(String imageType, Map<String, Object> src, int width, int height) {
        this.imageType = imageType;
        this.src = src;
        this.width = width;
        this.height = height;
    }

    public String srcString() {
        Object s = src == null ? null : src.get("src");
        return s == null ? null : s.toString();
    }
}

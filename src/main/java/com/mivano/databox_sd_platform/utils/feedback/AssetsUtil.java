/*
 * Loads the feedback SDK's key and secret from the asset "aliyun-emas-services.json" and returns
 * them as an EmasInfo. If the asset cannot be read, the result is null. Malformed JSON or a
 * missing key is rethrown as a RuntimeException.
 */
package com.mivano.databox_sd_platform.utils.feedback;

import android.app.Application;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetsUtil {

    /**
     * The expected shape is {"config":{"emas.appKey":"…","emas.appSecret":"…"}}, where the dotted
     * names are literal keys inside "config" and not nested paths.
     */
    public static EmasInfo loadEmasInfo (Application application) {
        String emasJson = loadJSONFromAsset(application);
        String appKey;
        String appSecret;
        if (emasJson != null) {
            try {
                // 解析 JSON 文件
                JSONObject jsonObject = new JSONObject(emasJson);
                JSONObject config  = jsonObject.getJSONObject("config");
                // 获取 appKey 和 appSecret 字段
                appKey = config.get("emas.appKey").toString();
                appSecret = config.get("emas.appSecret").toString();

                return new EmasInfo(appKey, appSecret);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    // 读取文件内容的函数
    private static String loadJSONFromAsset(Application application) {
        // An IOException while opening or reading prints the stack trace and returns null, which
        // loadEmasInfo turns into a null EmasInfo.
        String json = null;
        try {
            InputStream is = application.getAssets().open("aliyun-emas-services.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}

package com.aliyun.pds.sd_platform.language.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the language code that LanguageSwitchImpl applied, so the next start applies it again.
 */
public class SharedPreferencesUtil {
    private static final String PREFERENCES_NAME = "sd_platform_language";
    private static final String KEY_LANGUAGE_CODE = "language_code";

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** The saved code; empty when none was saved, which means the system language. */
    public static String getLanguageCode(Context context) {
        return preferences(context).getString(KEY_LANGUAGE_CODE, "");
    }

    public static void saveLanguageCode(Context context, String code) {
        preferences(context).edit().putString(KEY_LANGUAGE_CODE, code).apply();
    }
}

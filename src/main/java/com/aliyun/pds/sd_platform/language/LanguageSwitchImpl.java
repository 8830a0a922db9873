package com.aliyun.pds.sd_platform.language;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import com.aliyun.pds.sd_platform.language.api.AppLanguageSwitchAPI;
import com.aliyun.pds.sd_platform.language.util.SharedPreferencesUtil;

import java.util.Locale;

/**
 * Applies a language to the activity's and the application's resources and saves it. An empty or
 * null code means the system language. Codes are BCP 47 tags such as "en" or "zh-CN".
 */
public class LanguageSwitchImpl implements AppLanguageSwitchAPI.AppLanguageSwitchApi {
    private final Activity activity;

    public LanguageSwitchImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void switchLanguage(String code) {
        Locale locale = code == null || code.isEmpty()
                ? Resources.getSystem().getConfiguration().getLocales().get(0)
                : Locale.forLanguageTag(code.replace('_', '-'));
        Locale.setDefault(locale);
        apply(activity.getResources(), locale);
        apply(activity.getApplicationContext().getResources(), locale);
        SharedPreferencesUtil.saveLanguageCode(activity, code == null ? "" : code);
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocales(new LocaleList(locale));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}

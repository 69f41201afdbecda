/*
 * Reads and sets the locale of the Activity's and the application's resources, using language
 * tags.
 */
package com.obvanix.utils.SystemUtils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * SDK 界面语言
 */
public class LangueManager {

    /**
     * 当前语言, 如 "zh-TW"、"en-US"
     */
    public static String getSDKLangue(Activity activity) {
        Locale locale = activity.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        // Gives the language alone when there is no country, e.g. "ja"; otherwise it joins both,
        // e.g. "en-US".
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    /**
     * 设置 SDK 界面语言 (游戏界面与之后打开的 SDK 界面), 如 "zh-TW"
     *
     * @return 不是有效的语言时为 false
     */
    public static boolean setSDKLangue(Activity activity, String langue) {
        // Underscores become hyphens, so "zh_TW" and "zh-TW" both parse. Null becomes an empty
        // tag, whose language is empty, so the method returns false.
        Locale locale = Locale.forLanguageTag(langue == null ? "" : langue.replace('_', '-'));
        if (locale.getLanguage().isEmpty()) {
            return false;
        }
        // This also changes the JVM default locale, which affects locale-dependent formatting
        // elsewhere in the process.
        Locale.setDefault(locale);
        // Both the activity's and the application's resources are updated, so strings loaded
        // through either context use the new language; views already shown are not reloaded.
        for (Resources resources : new Resources[]{activity.getResources(), activity.getApplicationContext().getResources()}) {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return true;
    }
}

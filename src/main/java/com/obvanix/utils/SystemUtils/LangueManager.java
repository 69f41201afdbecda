package com.obvanix.utils.SystemUtils;

import android.app.Activity;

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
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }
}

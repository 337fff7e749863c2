package com.lanrato.riversdk.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The SDK's language ids (the number a game passes to sqSDKSetLocalLanguage, kept as appLocale)
 * and their locales. The ids follow global.model.SDKLanguage, one id per language, with Hong Kong
 * and Macau under Traditional Chinese: 1 zh-CN, 2 en-US, 3 zh-TW, 4 vi, 5 th, 6 ko (the Korean
 * privacy login checks 6), 7 ja, 8 fr, 9 de, 10 pt, 11 es, 12 ru, 13 tr, 14 it, 15 ar, 16 id,
 * 17 ms, 18 nl, 19 pl.
 */
public final class LocaleUtils {

    private static final Locale[] LOCALES = {
            null,
            Locale.SIMPLIFIED_CHINESE, Locale.US, Locale.TRADITIONAL_CHINESE,
            new Locale("vi", "VN"), new Locale("th", "TH"), Locale.KOREA, Locale.JAPAN,
            Locale.FRANCE, Locale.GERMANY, new Locale("pt", "PT"), new Locale("es", "ES"),
            new Locale("ru", "RU"), new Locale("tr", "TR"), Locale.ITALY, new Locale("ar", "SA"),
            new Locale("in", "ID"), new Locale("ms", "MY"), new Locale("nl", "NL"), new Locale("pl", "PL")
    };

    private LocaleUtils() {
    }

    /**
     * An unknown id, or 0 (none chosen), gives the system locale.
     */
    public static Locale localeOf(int localeId) {
        if (localeId > 0 && localeId < LOCALES.length) {
            return LOCALES[localeId];
        }
        return Resources.getSystem().getConfiguration().locale;
    }

    /**
     * Switches the context's resources to the locale, so strings looked up through it afterwards
     * are in that language.
     */
    public static void applyLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}

package com.lanrato.riversdk.core.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Derives resource configurations from the SDK's language ids.
 */
public final class ConfigurationUtils {

    private ConfigurationUtils() {
    }

    /**
     * A copy of the context's configuration with the locale of the given id; the context itself
     * is not changed.
     */
    public static Configuration getConfiguration(Context context, int localeId) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(LocaleUtils.localeOf(localeId));
        return configuration;
    }
}

package de.fensalia.rbbweb.fritz.utils;

import android.content.Context;

import de.konsole_labs.webapp.library.config.AppConfig;

/**
 * The app's configuration, handed to the library as its app config.
 */
public class FritzAppConfig extends AppConfig {

    public FritzAppConfig(Context context) {
        super(context);
    }
}

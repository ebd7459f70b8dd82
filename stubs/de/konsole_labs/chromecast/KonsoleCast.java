// Stand-in for the maker's cast library (not served by any registry): keeps and logs the flag.
package de.konsole_labs.chromecast;

import android.util.Log;

public class KonsoleCast {

    private static boolean castEnabled;

    public static void enableCastFeature(boolean enabled) {
        castEnabled = enabled;
        Log.i("KonsoleCast", "cast feature enabled: " + enabled);
    }
}

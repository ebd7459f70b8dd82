// Stand-in for the maker's web-app library app config type (not served by any registry).
package de.konsole_labs.webapp.library.config;

import android.content.Context;

public class AppConfig {

    public AppConfig(Context context) {
    }
}

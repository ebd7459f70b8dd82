// Stand-in for the maker's web-app library analytics helper (not served by any registry).
package de.konsole_labs.webapp.library.utils;

import android.content.Context;

import de.konsole_labs.webapp.library.interfaces.tracking.ATInternetModuleInterface;

public class AnalyticsHelper {

    public static void setDoNotTrack(boolean doNotTrack, ATInternetModuleInterface module, Context context) {
        module.setDoNotTrack(context, doNotTrack);
    }
}

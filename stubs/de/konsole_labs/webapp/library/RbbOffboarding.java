// Stand-in for the broadcaster's listener-counting service that the library hands out (not served
// by any registry): reads the stream's publisher id from the data-files store and counts the
// listeners of each publisher station in SharedPreferences.
package de.konsole_labs.webapp.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import de.konsole_labs.webapp.library.datasources.SyncDocumentStore;
import de.konsole_labs.webapp.library.utils.Constants;
import de.konsole_labs.webapp.library.utils.Utils;
import de.konsole_labs.webapp.library.web.webbridge.commands.SubCommandInterface;

import java.util.Map;

public class RbbOffboarding {

    public String getStreamPublisherId(Context context) {
        Map doc = new SyncDocumentStore(Constants.DATA_FILES_STORE_NAME, Utils.getCloudantStoreFile(context))
                .getDoc("cfg_streamPublisherId");
        return doc == null ? null : SubCommandInterface.convertToString(doc.get("v"));
    }

    public void incrementPublisherStationById(Context context, String publisherId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int count = prefs.getInt("listeners_" + publisherId, 0) + 1;
        prefs.edit().putInt("listeners_" + publisherId, count).apply();
        Log.i("RbbOffboarding", "publisher station " + publisherId + " listeners: " + count);
    }
}

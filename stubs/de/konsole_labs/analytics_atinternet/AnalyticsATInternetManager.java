// Stand-in for the maker's analytics module (not served by any registry): keeps its settings, logs
// each tracking call unless do-not-track is on, and keeps do-not-track in SharedPreferences.
package de.konsole_labs.analytics_atinternet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import de.konsole_labs.webapp.library.Application;

import java.util.HashMap;

public class AnalyticsATInternetManager {

    private static final String TAG = "ATInternet";
    private static final AnalyticsATInternetManager INSTANCE = new AnalyticsATInternetManager();
    private Bundle settings;

    public static AnalyticsATInternetManager getInstance() {
        return INSTANCE;
    }

    public void initATInternetModule(Bundle bundle) {
        settings = bundle;
        Log.i(TAG, "initialised with " + bundle);
    }

    public boolean isInitialized() {
        return settings != null;
    }

    public void startTrackAudio(String trackId, Integer trackIdLevel3) {
        log("start audio " + trackId + " " + trackIdLevel3);
    }

    public void startTrackVideo(String trackId, Integer trackIdLevel3) {
        log("start video " + trackId + " " + trackIdLevel3);
    }

    public void stopTrackAudio() {
        log("stop audio");
    }

    public void stopTrackVideo() {
        log("stop video");
    }

    public void track(String trackId, String trackValue, String screenName, String level2,
            HashMap<Integer, String> customVars) {
        log("view " + trackId + " " + trackValue + " " + screenName + " " + level2 + " " + customVars);
    }

    public void setDoNotTrack(Context context, boolean doNotTrack) {
        prefs(context).edit().putBoolean("ati_donottrack", doNotTrack).apply();
    }

    public boolean getDoNotTrack(Context context) {
        return prefs(context).getBoolean("ati_donottrack", false);
    }

    private void log(String line) {
        if (!getDoNotTrack(Application.getInstance())) {
            Log.i(TAG, line);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}

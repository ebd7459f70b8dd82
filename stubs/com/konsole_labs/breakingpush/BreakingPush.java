// Stand-in for the maker's push service (not served by any registry): keeps the subscribed topics
// in SharedPreferences and logs each subscription.
package com.konsole_labs.breakingpush;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import de.konsole_labs.webapp.library.Application;

import java.util.HashSet;
import java.util.Set;

public class BreakingPush {

    private static final BreakingPush INSTANCE = new BreakingPush();

    public static BreakingPush getInstance() {
        return INSTANCE;
    }

    public void subscribe(String topic) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        Set<String> topics = new HashSet<>(prefs.getStringSet("push_topics", new HashSet<>()));
        topics.add(topic);
        prefs.edit().putStringSet("push_topics", topics).apply();
        Log.i("BreakingPush", "subscribed to topic " + topic);
    }
}

// Stand-in for the maker's web-app library analytics module interface (not served by any registry).
package de.konsole_labs.webapp.library.interfaces.tracking;

import android.content.Context;

import java.util.HashMap;

public interface ATInternetModuleInterface {

    void initATInternetModule();

    boolean isATInternetInitialized();

    void atinternetTrackView(String trackId, String trackValue, String screenName, String level2,
            HashMap<Integer, String> customVars);

    void atinternetStartTrackAudio(String trackId, Integer trackIdLevel3);

    void atinternetStartTrackVideo(String trackId, Integer trackIdLevel3);

    void atinternetStopTrackAudio();

    void atinternetStopTrackVideo();

    void setDoNotTrack(Context context, boolean val);

    boolean getDoNotTrack(Context context);
}

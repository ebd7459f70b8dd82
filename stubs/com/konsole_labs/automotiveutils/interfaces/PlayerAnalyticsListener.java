// Stand-in for the maker's in-car library player listener (not served by any registry).
package com.konsole_labs.automotiveutils.interfaces;

import android.os.Bundle;
import android.util.Pair;

public interface PlayerAnalyticsListener {

    default void onPlayerStartEvent(String channelKey, Bundle channelMetas) {
    }

    default void onPlayerStopEvent(String channelKey, Bundle channelMetas) {
    }

    default void onPlayerPauseEvent(String channelKey, Bundle channelMetas) {
    }

    default void onPlayerBufferEvent(String channelKey, Bundle channelMetas) {
    }

    default void onPlayerEndedEvent(String channelKey, Bundle channelMetas) {
    }

    default void onPlayerErrorEvent(String channelKey, String errorString, Bundle channelMetas) {
    }

    default void onPlayerMetadataEvent(String channelKey, Pair metaEntry, Bundle channelMetas) {
    }

    default void onPlayerSeekEvent(String channelKey, long positionMs, Bundle channelMetas) {
    }

    default void onPlayerSeekForward(String channelKey, Bundle channelMetas) {
    }

    default void onPlayerSeekRewind(String channelKey, Bundle channelMetas) {
    }

    default void onPlayerSkipToNext(String channelKey, Bundle channelMetas) {
    }

    default void onPlayerSkipToPrevious(String channelKey, Bundle channelMetas) {
    }
}

// Stand-in for the maker's in-car media browser service (not served by any registry). The car and
// the player are not here: it keeps the player config that the app hands it and logs it.
package com.konsole_labs.automotiveutils.service;

import android.util.Log;

import com.konsole_labs.automotiveutils.interfaces.PlayerAnalyticsListener;

public class KonsoleAutoService {

    private static KonsoleAutoConfig config;

    public static void setConfig(KonsoleAutoConfig playerConfig) {
        config = playerConfig;
        Log.i("KonsoleAutoService", "player config: " + playerConfig);
    }

    public static class KonsoleAutoConfig {

        private int retryCount;
        private long retryDelay;
        private boolean shouldRememberState;
        private boolean retryWhenNetworkRestored;
        private PlayerAnalyticsListener playerAnalyticsListener;

        @Override
        public String toString() {
            return "retryCount=" + retryCount + " retryDelay=" + retryDelay + " rememberState=" + shouldRememberState
                    + " retryWhenNetworkRestored=" + retryWhenNetworkRestored + " listener=" + playerAnalyticsListener;
        }

        public static class Builder {

            private final KonsoleAutoConfig config = new KonsoleAutoConfig();

            public Builder setRetryCount(int retryCount) {
                config.retryCount = retryCount;
                return this;
            }

            public Builder setRetryDelay(long retryDelay) {
                config.retryDelay = retryDelay;
                return this;
            }

            public Builder setShouldRememberState(boolean shouldRememberState) {
                config.shouldRememberState = shouldRememberState;
                return this;
            }

            public Builder setRetryWhenNetworkRestored(boolean retryWhenNetworkRestored) {
                config.retryWhenNetworkRestored = retryWhenNetworkRestored;
                return this;
            }

            public Builder setPlayerAnalyticsListener(PlayerAnalyticsListener listener) {
                config.playerAnalyticsListener = listener;
                return this;
            }

            public KonsoleAutoConfig build() {
                return config;
            }
        }
    }
}

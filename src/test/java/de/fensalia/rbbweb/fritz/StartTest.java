/*
 * Robolectric tests of the app's start-up, checked through the logs and SharedPreferences that the
 * libraries it calls write. Robolectric has already run onCreate before each test body. So the
 * player config, the upload-service setup and the push subscription are logged at once, while the
 * analytics initialisation and tracking calls appear only once the main looper runs. Some tests
 * call onCreate again to see what a second start changes.
 */
package de.fensalia.rbbweb.fritz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import de.konsole_labs.webapp.library.datasources.SyncDocumentStore;
import de.konsole_labs.webapp.library.utils.Constants;
import de.konsole_labs.webapp.library.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = (Application) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Messages logged under the tag, in the order they were logged.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Runs every task posted to the main looper so far.
     */
    private static void runMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startHandsConfigsToServicesAndInitialisesAnalytics() {
        // Retries 20 times, 3000 ms apart, with the app itself as the player analytics listener.
        assertEquals(List.of("player config: retryCount=20 retryDelay=3000 rememberState=true"
                + " retryWhenNetworkRestored=true listener=" + app), logs("KonsoleAutoService"));
        assertEquals(List.of("notification channel 10003, debug false"), logs("UploadServiceConfig"));
        // Empty before the looper runs, which shows that the analytics initialisation is posted to
        // the main looper rather than done inside onCreate.
        assertTrue(logs("ATInternet").isEmpty());

        runMainLooper();
        String init = logs("ATInternet").get(0);
        for (String setting : new String[] {"atinternet.subdomain=logc1", "atinternet.subdomain.secure=logs1",
                "atinternet.siteid=123456", "atinternet.pixelpagedate=app", "atinternet.level2=7",
                "atinternet.chapter.prefix=radio", "atinternet.subdomain.useSecureConnection=true"}) {
            assertTrue(init, init.contains(setting));
        }
        assertTrue(app.isATInternetInitialized());
    }

    @Test
    public void firstStartSettingsAreAppliedOnce() {
        assertEquals(List.of("subscribed to topic DEF"), logs("BreakingPush"));
        // ati_donottrack_set records that the first-start settings ran; do-not-track itself starts
        // off.
        assertTrue(prefs.getBoolean("ati_donottrack_set", false));
        assertFalse(app.getDoNotTrack(app));

        // After do-not-track is turned on and onCreate runs again, the setting stays on and the
        // topic is not subscribed a second time. So the first-start settings apply only once.
        app.setDoNotTrack(app, true);
        runMainLooper();
        app.onCreate();
        runMainLooper();

        assertTrue(app.getDoNotTrack(app));
        assertEquals(1, logs("BreakingPush").size());
    }

    @Test
    public void trackingReachesTheModuleOnTheMainLooper() {
        runMainLooper();
        // Clears the start-up logs so that only the tracking calls below remain.
        ShadowLog.clear();
        HashMap<Integer, String> customVars = new HashMap<>();
        customVars.put(1, "car");
        app.atinternetTrackView("home", "value", "Start", "2", customVars);
        app.atinternetStartTrackAudio("livestream", 3);
        app.atinternetStopTrackAudio();
        app.atinternetStartTrackVideo("clip", 4);
        app.atinternetStopTrackVideo();
        // Nothing is logged yet: each call is expected to be posted to the main looper.
        assertTrue(logs("ATInternet").isEmpty());

        runMainLooper();
        assertEquals(List.of("view home value Start 2 {1=car}", "start audio livestream 3", "stop audio",
                "start video clip 4", "stop video"), logs("ATInternet"));
    }

    @Test
    public void livestreamStartCountsOneListenerForThePublisher() throws Exception {
        // With no cfg_streamPublisherId stored yet, nothing is expected to reach RbbOffboarding.
        app.onPlayerStartEvent("livestream", new Bundle());
        assertTrue(logs("RbbOffboarding").isEmpty());

        new SyncDocumentStore(Constants.DATA_FILES_STORE_NAME, Utils.getCloudantStoreFile(app))
                .insertData("{\"v\": \"station-7\"}", "cfg_streamPublisherId");
        // onCreate runs again so that the app picks up the publisher id just inserted.
        app.onCreate();
        app.onPlayerStartEvent("livestream", new Bundle());
        app.onPlayerStartEvent("podcast", new Bundle());

        // Only the livestream start counts; the podcast start adds nothing, so the count under
        // listeners_<publisher id> is 1.
        assertEquals(1, prefs.getInt("listeners_station-7", 0));
    }
}

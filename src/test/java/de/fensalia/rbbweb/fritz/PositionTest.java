/*
 * Robolectric tests of how the app stores playback positions. playedTo builds the metadata Bundle
 * that setPositionPlaybackState takes, with keys channel, position, duration and channelComplete.
 * It then reads the "complete" field of the local-store document whose id is the MD5 of the stream
 * URL. getPositionOfEpisode reads the saved position back, and gives 0 where nothing was stored.
 */
package de.fensalia.rbbweb.fritz;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.konsole_labs.automotiveutils.models.ChannelModel;
import com.konsole_labs.automotiveutils.models.ChannelModel.StreamType;

import de.konsole_labs.webapp.library.datasources.LocalDocumentStore;
import de.konsole_labs.webapp.library.utils.Constants;
import de.konsole_labs.webapp.library.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PositionTest {

    private final Application app = (Application) RuntimeEnvironment.getApplication();

    private static ChannelModel channel(String streamUrl, StreamType streamType) {
        ChannelModel channel = new ChannelModel();
        channel.streamUrl = streamUrl;
        channel.streamType = streamType;
        return channel;
    }

    /**
     * Returns the stored value as an Object, so the assertions compare it with the int 0 or 1;
     * getDoc would throw or give null if no document was written.
     */
    private Object playedTo(ChannelModel channel, long position, long duration, boolean channelComplete) {
        Bundle metaData = new Bundle();
        metaData.putSerializable("channel", channel);
        metaData.putLong("position", position);
        metaData.putLong("duration", duration);
        metaData.putBoolean("channelComplete", channelComplete);
        app.setPositionPlaybackState(metaData);
        return new LocalDocumentStore(Constants.LOCAL_DATA_STORE_NAME, Utils.getCloudantStoreFile(app))
                .getDoc(Utils.convertUrlToMD5(channel.streamUrl)).get("complete");
    }

    @Test
    public void podcastResumesWhereItStopped() {
        ChannelModel episode = channel("https://e/1.mp3", StreamType.PODCAST);
        // 125700 ms played of 1800000 is not complete, and the episode is expected to resume at
        // exactly 125700.
        assertEquals(0, playedTo(episode, 125700, 1800000, false));
        assertEquals(125700, app.getPositionOfEpisode(episode));
    }

    @Test
    public void completeWithinOneSecondOfTheEndOrWhenFlagged() {
        ChannelModel episode = channel("https://e/2.mp3", StreamType.PODCAST);
        // 1800000 - 1799200 = 800 ms left is within one second, so complete. 2000 ms left is not
        // complete, and a duration of 0 never counts as complete. The channelComplete flag marks
        // the episode complete even at 10000 ms.
        assertEquals(1, playedTo(episode, 1799200, 1800000, false));
        assertEquals(0, playedTo(episode, 1798000, 1800000, false));
        assertEquals(0, playedTo(episode, 1799200, 0, false));
        assertEquals(1, playedTo(episode, 10000, 1800000, true));
    }

    @Test
    public void nothingStoredGivesZero() {
        // A live channel's position is passed in but is expected not to be stored.
        ChannelModel live = channel("https://live/hq", StreamType.LIVE);
        Bundle metaData = new Bundle();
        metaData.putSerializable("channel", live);
        metaData.putLong("position", 5000);
        app.setPositionPlaybackState(metaData);

        assertEquals(0, app.getPositionOfEpisode(live));
        // An episode never played and a channel without a URL both read as 0.
        assertEquals(0, app.getPositionOfEpisode(channel("https://e/never.mp3", StreamType.PODCAST)));
        assertEquals(0, app.getPositionOfEpisode(channel(null, StreamType.PODCAST)));
    }
}

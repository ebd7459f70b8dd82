/*
 * Robolectric tests of the app's in-car browse tree, cover lookup and song-info URL. Each test
 * first writes a baseCfg document whose getDataUrl points at a local MockWebServer into the
 * library's data-files store. It then calls the app's browse methods and checks the returned
 * ChannelModel trees and the requests the server received. Configuration such as the live stream
 * URLs lives in the same store under cfg_ ids, so a test changes the app's answers by inserting or
 * overwriting documents before calling it.
 */
package de.fensalia.rbbweb.fritz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.konsole_labs.automotiveutils.models.ChannelModel;
import com.konsole_labs.automotiveutils.models.ChannelModel.StreamType;

import de.konsole_labs.fritz.R;
import de.konsole_labs.webapp.library.datasources.SyncDocumentStore;
import de.konsole_labs.webapp.library.utils.Constants;
import de.konsole_labs.webapp.library.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private final Application app = (Application) RuntimeEnvironment.getApplication();
    /**
     * Opened on the store name and folder that these tests rely on the app reading its
     * configuration from, so a document inserted here is visible to the app's next call.
     */
    private final SyncDocumentStore dataFiles =
            new SyncDocumentStore(Constants.DATA_FILES_STORE_NAME, Utils.getCloudantStoreFile(app));
    private final MockWebServer server = new MockWebServer();

    @Before
    public void pointBaseConfigAtServer() throws Exception {
        // server.url("/") ends in a slash, so the paths the app requests ("/stream", "/podcast",
        // "/p1") are checked below relative to the server root.
        dataFiles.insertData("{\"getDataUrl\": \"" + server.url("/") + "\"}", "baseCfg");
    }

    @After
    public void stopServer() throws Exception {
        // Also runs after failedFetchesGiveEmptyLists, which has already shut the server down
        // itself partway through.
        server.shutdown();
    }

    /**
     * Keeps the order of the entries, so assertEquals on the list checks both the names and their
     * order.
     */
    private static List<String> names(List<ChannelModel> channels) {
        return channels.stream().map(channel -> channel.name).collect(Collectors.toList());
    }

    /**
     * Takes the first root entry's children and picks the one named "Musikstreams"; get() throws
     * if none matches, which fails the calling test.
     */
    private ChannelModel musicStreamsFolder() {
        return app.getStreamChannels(app).get(0).subChannels.stream()
                .filter(channel -> channel.name.equals("Musikstreams")).findFirst().get();
    }

    @Test
    public void rootHasLiveEntryForTheNetworkAndTheFolders() throws Exception {
        // Both live entries carry a "v" URL, so the live entry is expected to be built: "k"
        // becomes its channelId and "v" its streamUrl.
        dataFiles.insertData("{\"k\": \"hq\", \"v\": \"https://live/hq\"}", "cfg_liveStreamHQ");
        dataFiles.insertData("{\"k\": \"lq\", \"v\": \"https://live/lq\"}", "cfg_liveStreamLQ");

        // A null parent asks for the root level.
        List<ChannelModel> root = app.getSubChannels(app, null);
        assertEquals(List.of("Streams", "Podcasts"), names(root));
        assertEquals(List.of("Fritz", "Musikstreams"), names(root.get(0).subChannels));
        ChannelModel live = root.get(0).subChannels.get(0);
        // With no active network set, the LQ document is expected to supply the live entry.
        assertEquals("lq", live.channelId);
        assertEquals("https://live/lq", live.streamUrl);
        assertEquals("livestream", live.channelKey);
        assertEquals(StreamType.LIVE, live.streamType);

        // Reporting a connected Wi-Fi network is expected to switch the live entry to the HQ URL,
        // with the tree otherwise unchanged.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("https://live/hq", app.getSubChannels(app, null).get(0).subChannels.get(0).streamUrl);

        // Overwriting the HQ document with one that has no "v" is expected to drop the live entry
        // altogether, leaving only the music-streams folder.
        dataFiles.insertData("{\"k\": \"hq\"}", "cfg_liveStreamHQ");
        assertEquals(List.of("Musikstreams"), names(app.getSubChannels(app, null).get(0).subChannels));
    }

    @Test
    public void musicStreamsArePlayableLeaves() throws Exception {
        // One stream in the catalogue reply, whose fields map one to one onto the ChannelModel
        // fields checked below.
        server.enqueue(new MockResponse().setBody("{\"data\": [{\"id\": \"s1\", \"title\": \"Indie\","
                + " \"url\": \"https://s/indie\", \"typ\": \"musicstream\", \"imgSq\": \"https://img/indie\"}]}"));

        List<ChannelModel> streams = app.getSubChannels(app, musicStreamsFolder());

        // takeRequest waits until the app's request has arrived; its path shows that the folder is
        // fetched from "/stream" under getDataUrl.
        assertEquals("/stream", server.takeRequest().getPath());
        assertEquals(1, streams.size());
        ChannelModel stream = streams.get(0);
        assertEquals(List.of("s1", "Indie", "https://s/indie", "musicstream", "https://img/indie"),
                List.of(stream.channelId, stream.name, stream.streamUrl, stream.channelKey, stream.coverUrl));
        assertFalse(stream.isBrowsable);
        assertEquals(StreamType.SERVICES, stream.streamType);
    }

    @Test
    public void podcastFoldersLeadToAtMostThirtyNewestEpisodes() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"data\": [{\"id\": \"p1\", \"title\": \"Talk\","
                + " \"description\": \"Talks\", \"imgSq\": \"https://img/p1\"}]}"));
        // Index 1 of the root is the "Podcasts" folder.
        List<ChannelModel> podcasts = app.getSubChannels(app, app.getSubChannels(app, null).get(1));

        assertEquals("/podcast", server.takeRequest().getPath());
        ChannelModel podcast = podcasts.get(0);
        // The podcast id fills both channelId and channelKey, and tag "podcasts_chn" marks the
        // folder. failedFetchesGiveEmptyLists builds a podcast by hand with the same id and tag.
        assertEquals(List.of("p1", "p1", "Talk", "Talks", "https://img/p1", "podcasts_chn"), List.of(podcast.channelId,
                podcast.channelKey, podcast.name, podcast.shortDesc, podcast.coverUrl, podcast.tag));
        assertTrue(podcast.isBrowsable);

        // Builds 31 episodes, e0 to e30, one more than the limit. MockWebServer ignores the query,
        // so the size of 30 asserted below shows that the app cuts the list itself.
        StringBuilder episodes = new StringBuilder("{\"data\": [");
        for (int i = 0; i < 31; i++) {
            episodes.append(i == 0 ? "" : ",").append("{\"id\": \"e").append(i).append("\", \"title\": \"Episode ")
                    .append(i).append("\", \"url\": \"https://e/").append(i).append("\", \"description\": \"d\","
                    + " \"typ\": \"episode\", \"img\": \"https://img/e\"}");
        }
        server.enqueue(new MockResponse().setBody(episodes.append("]}").toString()));
        List<ChannelModel> podcastEpisodes = app.getSubChannels(app, podcast);

        // Episodes come from "/<podcast id>" with limit=30 and a sort parameter holding a JSON
        // object that sorts by ts descending, read back here after URL decoding.
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("/p1", url.encodedPath());
        assertEquals("30", url.queryParameter("limit"));
        assertEquals("{\"ts\": \"desc\"}", url.queryParameter("sort"));
        assertEquals(30, podcastEpisodes.size());
        ChannelModel episode = podcastEpisodes.get(0);
        assertEquals(List.of("e0", "Episode 0", "https://e/0", "d", "episode", "https://img/e"), List.of(episode.channelId,
                episode.name, episode.streamUrl, episode.shortDesc, episode.channelKey, episode.coverUrl));
        assertFalse(episode.isBrowsable);
        assertEquals(StreamType.PODCAST, episode.streamType);
    }

    @Test
    public void failedFetchesGiveEmptyLists() throws Exception {
        // Only channelId and tag are set, which is enough for the app to request the episodes from
        // "/p1".
        ChannelModel podcast = new ChannelModel();
        podcast.channelId = "p1";
        podcast.tag = "podcasts_chn";
        // The two queued replies are answered in order: a 500 for the music streams and an empty
        // body for the podcast list. Each is expected to give an empty list, not an exception.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(""));

        assertTrue(app.getSubChannels(app, musicStreamsFolder()).isEmpty());
        assertTrue(app.getSubChannels(app, app.getSubChannels(app, null).get(1)).isEmpty());
        // With the server down, the episode fetch cannot connect, the third kind of failure.
        server.shutdown();
        assertTrue(app.getSubChannels(app, podcast).isEmpty());
    }

    @Test
    public void coversComeAsUriAttachmentOrFallback() throws Exception {
        // Writes a 3x2 PNG where the test expects the images store to keep attachments: "<store
        // folder>/<IMAGES_STORE_NAME>/<id>.attachment".
        File images = new File(Utils.getCloudantStoreFile(app), Constants.IMAGES_STORE_NAME);
        images.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(images, "cover-1.attachment"))) {
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A browsable entry whose coverUrl is not a URL is expected to get a bitmap read from that
        // attachment (width 3) and no icon URI, given as Uri.EMPTY.
        ChannelModel channel = new ChannelModel();
        channel.isBrowsable = true;
        channel.coverUrl = "cover-1";
        assertEquals(3, app.getBitmapForChannel(app, channel).getWidth());
        assertEquals(Uri.EMPTY, app.getIconUriForChannel(app, channel));

        // An http cover is expected back as the icon URI, with no bitmap.
        channel.coverUrl = "https://img/c.png";
        assertEquals(Uri.parse("https://img/c.png"), app.getIconUriForChannel(app, channel));
        assertNull(app.getBitmapForChannel(app, channel));
        // Once the same entry is no longer browsable, a 64-pixel-wide fallback bitmap is expected
        // instead of null.
        channel.isBrowsable = false;
        assertEquals(64, app.getBitmapForChannel(app, channel).getWidth());
    }

    @Test
    public void songInfoOnlyForTheLivestream() {
        // "LiveStream" still matches the livestream key, so the key is compared without regard to
        // case; any other key gives null.
        assertEquals(app.getString(R.string.fritz_livestream_song_info_url),
                app.getSongInfoURLWithQueryParams(app, Map.of("channelKey", "LiveStream")));
        assertNull(app.getSongInfoURLWithQueryParams(app, Map.of("channelKey", "musicstream")));
    }
}

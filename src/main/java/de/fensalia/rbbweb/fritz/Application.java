/*
 * Extends the shared web-app Application to feed a media browsing service with a channel tree. The
 * tree has a fixed root with a live stream, a music-stream folder and a podcast folder. Music
 * streams, podcast channels and podcast episodes are fetched over HTTP from a data URL that
 * loadConfig reads from a synced document store, and each fetch method reloads that config when
 * its own URL is still empty. Player and tracking calls are forwarded to the analytics manager,
 * mostly posted onto the main looper. Podcast playback positions are written to and read back from
 * a local document store under an MD5 of the stream URL.
 */
package de.fensalia.rbbweb.fritz;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.cloudant.sync.documentstore.Attachment;
import com.konsole_labs.automotiveutils.interfaces.KonsoleAutoInterface;
import com.konsole_labs.automotiveutils.interfaces.PlayerAnalyticsListener;
import com.konsole_labs.automotiveutils.models.ChannelModel;
import com.konsole_labs.automotiveutils.models.ChannelModel.StreamType;
import com.konsole_labs.automotiveutils.service.KonsoleAutoService;
import com.konsole_labs.breakingpush.BreakingPush;

import de.konsole_labs.analytics_atinternet.AnalyticsATInternetManager;
import de.konsole_labs.chromecast.KonsoleCast;
import de.konsole_labs.fritz.R;
import de.konsole_labs.webapp.library.datasources.DocumentStoreManager;
import de.konsole_labs.webapp.library.datasources.LocalDocumentStore;
import de.konsole_labs.webapp.library.datasources.SyncDocumentStore;
import de.konsole_labs.webapp.library.interfaces.tracking.ATInternetModuleInterface;
import de.konsole_labs.webapp.library.utils.AnalyticsHelper;
import de.konsole_labs.webapp.library.utils.Constants;
import de.konsole_labs.webapp.library.utils.NetworkConnectionHelper;
import de.konsole_labs.webapp.library.utils.SettingsHelper;
import de.konsole_labs.webapp.library.utils.UIHelper;
import de.konsole_labs.webapp.library.utils.Utils;
import de.konsole_labs.webapp.library.web.webbridge.commands.SubCommandInterface;
import de.konsole_labs.webapp.library.web.webbridge.util.JSONUtils;
import de.fensalia.rbbweb.fritz.utils.FritzAppConfig;
import de.fensalia.rbbweb.fritz.utils.FritzDatabaseConfig;
import de.fensalia.rbbweb.fritz.utils.OrientationHelper;
import de.fensalia.rbbweb.fritz.utils.ResourceHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.gotev.uploadservice.UploadServiceConfig;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * Serves as the auto-player data source, the analytics module host and the player event listener
 * at once. Many overrides below only hand back the interface's default implementation.
 */
public class Application extends de.konsole_labs.webapp.library.Application implements KonsoleAutoInterface,
        ATInternetModuleInterface, PlayerAnalyticsListener {

    /**
     * Empty means "not loaded yet". The fetch methods test this with isEmpty and call loadConfig
     * before giving up, so a config that syncs after startup is used on the next browse.
     */
    private String podcastUrl = "";
    /**
     * Holds getDataUrl with "stream" appended, e.g. "base/" becomes "base/stream"; no separator is
     * inserted, so the stored value must already end where the suffix belongs.
     */
    private String streamsUrl = "";
    /**
     * Holds getDataUrl unchanged and is the prefix for episode URLs, to which a podcast channel id
     * is appended directly.
     */
    private String baseUrl = "";
    /**
     * Shared by the three fetch methods. Each uses a blocking execute(), so a call can hold the
     * calling thread for up to 3 s per phase: connect, read and write.
     */
    private OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(3000L,
            TimeUnit.MILLISECONDS).readTimeout(3000L, TimeUnit.MILLISECONDS).writeTimeout(
            3000L, TimeUnit.MILLISECONDS).build();

    /**
     * Read once in onCreate. While it stays empty, onPlayerStartEvent counts nothing.
     */
    private String publisherId = "";

    /**
     * Fills the three URL fields from the "baseCfg" document of the data-files store. If the
     * document is missing or empty, only baseUrl is reset and the other two keep their earlier
     * values. If the document exists but has no getDataUrl, all three stay as they were.
     */
    private void loadConfig(Context context) {
        File file = Utils.getCloudantStoreFile(context);
        SyncDocumentStore syncDocumentStore = new SyncDocumentStore(Constants.DATA_FILES_STORE_NAME, file);

        // A raw Map: values come back as plain Objects and are converted with convertToString
        // before use.
        Map baseContent = syncDocumentStore.getDoc("baseCfg");
        if (baseContent != null && baseContent.size() > 0) {
            if (baseContent.containsKey("getDataUrl")) {
                podcastUrl = SubCommandInterface.convertToString(baseContent.get("getDataUrl")) + "podcast";
            }
            if (baseContent.containsKey("getDataUrl")) {
                streamsUrl = SubCommandInterface.convertToString(baseContent.get("getDataUrl")) + "stream";
            }
            if (baseContent.containsKey("getDataUrl")) {
                baseUrl = SubCommandInterface.convertToString(baseContent.get("getDataUrl"));
            }
        } else {
            // podcastUrl and streamsUrl are not cleared here, so a URL loaded earlier survives a
            // later empty config.
            baseUrl = "";
        }
    }

    /**
     * Builds one browsable podcast channel per entry in the response's "data" list. Each gets tag
     * "podcasts_chn", which getSubChannels uses to route it to getPodcastEpisodes. A failed
     * request, a non-success status, an empty body or a missing "data" key all end in an empty
     * list rather than null.
     */
    private List getPodcastChannels(Context context) {
        List podcastChannels = new ArrayList();
        if (StringUtils.isEmpty(podcastUrl)) {
            // Lazy config load, in case onCreate ran before the synced config document existed.
            loadConfig(context.getApplicationContext());
        }
        if (!StringUtils.isEmpty(podcastUrl)) {
            // HttpUrl.parse returns null for a string it cannot parse; that case skips the request
            // and yields the empty list.
            HttpUrl parsedUrl = HttpUrl.parse(podcastUrl);
            if (parsedUrl != null) {
                HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();
                // No query parameters are added; the builder round trip only normalises the URL
                // string.
                String url = urlBuilder.build().url().toString();
                Request request = new Request.Builder().url(url).build();
                Map jsonData = null;
                Response response = null;
                try {
                    // Any exception here, including JSON parsing below, is printed and leaves
                    // jsonData null, which yields an empty list.
                    response = httpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String jsonResponse = null;
                        if (response.body() != null) {
                            jsonResponse = response.body().string();
                        }
                        // An empty body returns the still-empty list at once.
                        if (StringUtils.isEmpty(jsonResponse)) {
                            return podcastChannels;
                        }
                        jsonData = JSONUtils.JSONToMap(jsonResponse);
                    } else {
                        // Only the failure branch closes the response; the success branch consumes
                        // the body with string().
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The casts below sit outside the try, so a "data" value that is not a list of
                // maps throws to the caller instead of giving an empty list.
                if (jsonData != null && jsonData.containsKey("data")) {
                    List channelsData = (List)jsonData.get("data");
                    if (channelsData != null && channelsData.size() > 0) {
                        if (channelsData.size() > 0) {
                            Iterator iterator = channelsData.iterator();
                            while (iterator.hasNext()) {
                                Map channelMap = (Map)iterator.next();
                                ChannelModel channelModel = new ChannelModel();
                                // The same id serves as channelId and channelKey. getSubChannels
                                // later passes channelId as parentChannelId, so it becomes the
                                // path segment of the episode URL.
                                channelModel.channelId = (String)channelMap.get("id");
                                channelModel.channelKey = (String)channelMap.get("id");
                                channelModel.name = (String)channelMap.get("title");
                                channelModel.shortDesc = (String)channelMap.get("description");
                                channelModel.isBrowsable = true;
                                channelModel.fetchIcyMetadata = false;
                                channelModel.streamType = StreamType.PODCAST;
                                // A cover starting with "http" is used as an icon URI. Any other
                                // value is looked up as an attachment in the images store by
                                // getBitmapForChannel.
                                channelModel.coverUrl = (String)channelMap.get("imgSq");
                                // Routing marker: getSubChannels matches this tag
                                // case-insensitively to load episodes for this channel.
                                channelModel.tag = "podcasts_chn";
                                channelModel.subChannelsContentStyle = 1;
                                // Left empty on purpose of structure: episodes are fetched on
                                // demand when the player browses into this channel.
                                channelModel.subChannels = new ArrayList<ChannelModel>();
                                podcastChannels.add(channelModel);
                            }
                        }
                    }
                }
            }
        }
        return podcastChannels;
    }

    /**
     * Fetches up to 30 newest episodes of one podcast as playable leaves. The URL is baseUrl +
     * parentChannelId, e.g. "base/" + "abc" gives "base/abc?limit=30&sort=...", with the JSON sort
     * value URL-encoded by addQueryParameter. An empty parentChannelId returns an empty list
     * without any request.
     */
    private List getPodcastEpisodes(Context context, String parentChannelId) {
        List podcastEpisodes = new ArrayList();
        if (!StringUtils.isEmpty(parentChannelId)) {
            if (StringUtils.isEmpty(baseUrl)) {
                loadConfig(context.getApplicationContext());
            }
            if (!StringUtils.isEmpty(baseUrl)) {
                // Plain string concatenation; no slash is added between the base URL and the id.
                HttpUrl parsedUrl = HttpUrl.parse(baseUrl + parentChannelId);
                if (parsedUrl != null) {
                    HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();
                    //Add request parameter -> only the 30 newest episodes
                    urlBuilder.addQueryParameter("limit", String.valueOf(30));
                    //Add request parameter -> sort by time stamp (latest episodes first)
                    urlBuilder.addQueryParameter("sort", "{\"ts\": \"desc\"}");
                    // The query parameters are already encoded in this string.
                    String url = urlBuilder.build().url().toString();
                    Request request = new Request.Builder().url(url).build();
                    Map jsonData = null;
                    Response response = null;
                    try {
                        response = httpClient.newCall(request).execute();
                        if (response.isSuccessful()) {
                            String jsonResponse = null;
                            if (response.body() != null) {
                                jsonResponse = response.body().string();
                            }
                            if (StringUtils.isEmpty(jsonResponse)) {
                                // An empty body returns the empty list before any parsing.
                                return podcastEpisodes;
                            }
                            jsonData = JSONUtils.JSONToMap(jsonResponse);
                        } else {
                            // Only the failure branch closes the response here as well.
                            response.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (jsonData != null && jsonData.containsKey("data")) {
                        List channelsData = (List)jsonData.get("data");
                        if (channelsData != null && channelsData.size() > 0) {
                            if (channelsData.size() > 0) {
                                Iterator iterator = channelsData.iterator();
                                // Limits the result on the client too, independent of the limit
                                // parameter. If the server sent 45 entries, the first 30 in server
                                // order are kept and the method returns on the 31st pass.
                                int counter = 0;
                                while (iterator.hasNext()) {
                                    if(counter >= 30){
                                        return podcastEpisodes;
                                    }
                                    Map channelMap = (Map)iterator.next();
                                    ChannelModel channelModel = new ChannelModel();
                                    channelModel.channelId = (String)channelMap.get("id");
                                    // Not browsable, so the player treats each episode as a
                                    // playable item.
                                    channelModel.isBrowsable = false;
                                    channelModel.name = SubCommandInterface.convertToString(channelMap.get("title"));
                                    // streamUrl is also the input to the MD5 document id used for
                                    // saving and restoring the playback position.
                                    channelModel.streamUrl = SubCommandInterface.convertToString(channelMap.get("url"));
                                    channelModel.shortDesc = SubCommandInterface.convertToString(channelMap.get("description"));
                                    // The episode's channelKey comes from the "typ" field, not
                                    // from its id.
                                    channelModel.channelKey = SubCommandInterface.convertToString(channelMap.get("typ"));
                                    channelModel.coverUrl = SubCommandInterface.convertToString(channelMap.get("img"));
                                    channelModel.fetchIcyMetadata = false;
                                    // The PODCAST type is what makes setPositionPlaybackState
                                    // store progress for this item.
                                    channelModel.streamType = StreamType.PODCAST;
                                    podcastEpisodes.add(channelModel);
                                    counter++;
                                }
                            }
                        }
                    }
                }
            }
        }
        return podcastEpisodes;
    }

    /**
     * Fetches the music streams shown under "Musikstreams" from streamsUrl. It follows the same
     * request and failure path as getPodcastChannels, but builds playable SERVICES channels that
     * have no description and no sub-channels.
     */
    private List getServiceStreams(Context context) {
        List stationChannels = new ArrayList();
        if (StringUtils.isEmpty(streamsUrl)) {
            // Lazy config load, as in the podcast fetch.
            loadConfig(context.getApplicationContext());
        }
        if (!StringUtils.isEmpty(streamsUrl)) {
            HttpUrl parsedUrl = HttpUrl.parse(streamsUrl);
            if (parsedUrl != null) {
                HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();
                String url = urlBuilder.build().url().toString();
                Request request = new Request.Builder().url(url).build();
                Map jsonData = null;
                Response response = null;
                try {
                    response = httpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String jsonResponse = null;
                        if (response.body() != null) {
                            jsonResponse = response.body().string();
                        }
                        // An empty body returns the empty list right away.
                        if (StringUtils.isEmpty(jsonResponse)) {
                            return stationChannels;
                        }
                        jsonData = JSONUtils.JSONToMap(jsonResponse);
                    } else {
                        // Failure path: the response is closed and jsonData stays null.
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The casts below run outside the try, so a malformed "data" entry throws to the
                // caller.
                if (jsonData != null && jsonData.containsKey("data")) {
                    List channelsData = (List)jsonData.get("data");
                    if (channelsData != null && channelsData.size() > 0) {
                        if (channelsData.size() > 0) {
                            Iterator iterator = channelsData.iterator();
                            while (iterator.hasNext()) {
                                Map channelMap = (Map)iterator.next();
                                ChannelModel channelModel = new ChannelModel();
                                channelModel.channelId = (String)channelMap.get("id");
                                channelModel.isBrowsable = false;
                                channelModel.name = SubCommandInterface.convertToString(channelMap.get("title"));
                                channelModel.streamUrl = SubCommandInterface.convertToString(channelMap.get("url"));
                                channelModel.channelKey = SubCommandInterface.convertToString(channelMap.get("typ"));
                                // Uses the "imgSq" field like podcast channels do, whereas
                                // episodes use "img".
                                channelModel.coverUrl = SubCommandInterface.convertToString(channelMap.get("imgSq"));
                                channelModel.fetchIcyMetadata = false;
                                // SERVICES, not PODCAST, so playback progress for these streams is
                                // never written by setPositionPlaybackState.
                                channelModel.streamType = StreamType.SERVICES;
                                stationChannels.add(channelModel);
                            }
                        }
                    }
                }
            }
        }
        return stationChannels;
    }

    /**
     * Posts the call to the main looper, so it returns before tracking runs. A new Handler is made
     * on each call. The other tracking forwards below use the same pattern.
     */
    @Override
    public void atinternetStartTrackAudio(final String trackId, final Integer trackIdLevel3) {
        Handler handler = new Handler(getApplicationContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AnalyticsATInternetManager.getInstance().startTrackAudio(trackId, trackIdLevel3);
            }
        });
    }

    /**
     * Same main-looper hand-off, for video starts.
     */
    @Override
    public void atinternetStartTrackVideo(final String trackId, final Integer trackIdLevel3) {
        Handler handler = new Handler(getApplicationContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AnalyticsATInternetManager.getInstance().startTrackVideo(trackId, trackIdLevel3);
            }
        });
    }

    /**
     * Stops audio tracking on the main thread.
     */
    @Override
    public void atinternetStopTrackAudio() {
        Handler handler = new Handler(getApplicationContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AnalyticsATInternetManager.getInstance().stopTrackAudio();
            }
        });
    }

    /**
     * Stops video tracking on the main thread.
     */
    @Override
    public void atinternetStopTrackVideo() {
        Handler handler = new Handler(getApplicationContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AnalyticsATInternetManager.getInstance().stopTrackVideo();
            }
        });
    }

    /**
     * The customVars map is captured by reference, so changes the caller makes before the post
     * runs are seen by track.
     */
    @Override
    public void atinternetTrackView(final String trackId, final String trackValue, final String screenName,
            final String level2, final HashMap<Integer, String> customVars) {
        Handler handler = new Handler(getApplicationContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AnalyticsATInternetManager.getInstance().track(trackId, trackValue, screenName, level2, customVars);
            }
        });
    }

    /**
     * Keeps the interface default behaviour; the overrides down to customUserAgent and the
     * metadata-key getters do the same.
     */
    @Override
    public Map customMetadata(String profilePath, ChannelModel channelModel) {
        return KonsoleAutoInterface.super.customMetadata(profilePath, channelModel);
    }

    @Override
    public String customUserAgent() {
        return KonsoleAutoInterface.super.customUserAgent();
    }

    /**
     * Subscribes to the default push topic on the first app start
     */
    @Override
    protected void firstAppStartSettings() {
        // Only the presence of the key is tested, not its value. Once it is set, later starts skip
        // the subscription whatever else changes.
        if (!SettingsHelper.contains(this.getApplicationContext(), "pref_key_first_start")) {
            BreakingPush.getInstance().subscribe("DEF");
            SettingsHelper.set(this.getApplicationContext(), "pref_key_first_start", true);
        }
    }

    @Override
    public String getApplicationID() {
        return "de.konsole_labs.fritz";
    }

    /**
     * Three outcomes. A non-empty cover not starting with "http" is decoded from the images store,
     * with the cover string as document id. An empty or http cover on a non-browsable channel gets
     * the fallback drawable. An empty or http cover on a browsable folder returns null.
     */
    @Override
    public Bitmap getBitmapForChannel(Context context, ChannelModel channelModel) {
        Bitmap bitmap = null;
        // Locks the same monitor as getStreamChannels and getSubChannels, so bitmap decoding waits
        // while a browse fetch runs, and the reverse.
        synchronized (this) {
            if (StringUtils.isNotEmpty(channelModel.coverUrl) && !channelModel.coverUrl.startsWith("http")) {
                File file = Utils.getCloudantStoreFile(context);
                SyncDocumentStore syncDocumentStore = new SyncDocumentStore(Constants.IMAGES_STORE_NAME, file);
                // A missing attachment leaves bitmap null, with no fallback cover.
                Attachment att = syncDocumentStore.getAttachmentFromDoc(channelModel.coverUrl);
                if (att != null) {
                    try (InputStream inputStream = att.getInputStream()) {
                        // BitmapFactory.decodeStream returns null for data it cannot decode, so a
                        // broken attachment also yields null.
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (!channelModel.isBrowsable) {
                //Global fallback cover image if there is no cover
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fallback_cover);
            }
        }
        return bitmap;
    }

    @Override
    public List getChannels(Context context) {
        return KonsoleAutoInterface.super.getChannels(context);
    }

    @Override
    public boolean getDoNotTrack(Context context) {
        return AnalyticsATInternetManager.getInstance().getDoNotTrack(context);
    }

    /**
     * Only covers starting with "http", which includes "https", become URIs. Store-backed or empty
     * covers give Uri.EMPTY and are served as bitmaps by getBitmapForChannel instead.
     */
    @Override
    public Uri getIconUriForChannel(Context context, ChannelModel channelModel) {
        if (channelModel == null) {
            return Uri.EMPTY;
        }
        Uri result = Uri.EMPTY;
        if (StringUtils.isNotEmpty(channelModel.coverUrl) && channelModel.coverUrl.startsWith("http")) {
            result = Uri.parse(channelModel.coverUrl);
        } else {
            result = Uri.EMPTY;
        }
        return result;
    }

    @Override
    public String getMetadataArtistKey() {
        return KonsoleAutoInterface.super.getMetadataArtistKey();
    }

    @Override
    public String getMetadataCoverKey() {
        return KonsoleAutoInterface.super.getMetadataCoverKey();
    }

    @Override
    public String getMetadataTitleKey() {
        return KonsoleAutoInterface.super.getMetadataTitleKey();
    }

    /**
     * Reads back what setPositionPlaybackState wrote. Any failure, including a missing document, a
     * missing "pos" or a null streamUrl, results in 0, i.e. play from the start.
     */
    @Override
    public long getPositionOfEpisode(ChannelModel channelModel) {
        try {
            // The document id must be derived exactly as in setPositionPlaybackState, or saved
            // positions are never found.
            String documentId = Utils.convertUrlToMD5(channelModel.streamUrl);
            // The local store is initialised before it is opened, as on the write path.
            DocumentStoreManager.initLocalDocumentStore(this.getApplicationContext());
            File file = Utils.getCloudantStoreFile(this.getApplicationContext());
            LocalDocumentStore localDocumentStore = new LocalDocumentStore(Constants.LOCAL_DATA_STORE_NAME, file);
            Map episodeDoc = localDocumentStore.getDoc(documentId);
            if (episodeDoc != null && episodeDoc.size() > 0) {
                if (episodeDoc.containsKey("pos")) {
                    // The stored seconds are scaled back to ms before rounding, so 125.7 comes
                    // back as 125700 ms. A value that is not a Double throws here and the catch
                    // below turns it into 0.
                    return Math.round((Double)episodeDoc.get("pos") * 1000);
                }
            }
            // No stored document or no "pos" field means no saved position.
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only the channel key "livestream", compared case-insensitively, has a song-info URL; every
     * other key gets null.
     */
    @Override
    public String getSongInfoURLWithQueryParams(Context context, Map<String, String> map) {
        String channelKey = map.get("channelKey");
        if (StringUtils.equalsIgnoreCase(channelKey, "livestream")) {
            return getString(R.string.fritz_livestream_song_info_url);
        }
        return null;
    }

    /**
     * Builds the fixed root, a list of two folders: "Streams" and "Podcasts". "Streams" holds the
     * live channel, when its config document has a "v" value, and the "Musikstreams" folder. The
     * channelIds set here are the routing keys that getSubChannels matches.
     */
    @Override
    public List<ChannelModel> getStreamChannels(Context context) {
        synchronized (this) {
            List stationChannels = new ArrayList<ChannelModel>();
            ChannelModel channelModel = new ChannelModel();
            channelModel.name = "Streams";
            channelModel.isBrowsable = true;
            channelModel.fetchIcyMetadata = false;
            channelModel.channelId = "streams_chn";
            channelModel.channelKey = "streams_chn";
            channelModel.coverUrl = null;
            channelModel.subChannelsContentStyle = 1;
            // The Streams children are filled inline below, unlike the other folders, whose
            // children come from getSubChannels.
            channelModel.subChannels = new ArrayList<ChannelModel>();

            //High quality stream on WiFi, low quality otherwise
            String configKey = "cfg_liveStreamHQ";
            // Chooses the stream quality by connection type. On mobile data, for example, the
            // "cfg_liveStreamLQ" document is read instead of "cfg_liveStreamHQ".
            if (!NetworkConnectionHelper.isConnectedViaWiFi(context)) {
                configKey = "cfg_liveStreamLQ";
            }

            File file = Utils.getCloudantStoreFile(context);
            SyncDocumentStore syncDocumentStore = new SyncDocumentStore(Constants.DATA_FILES_STORE_NAME, file);

            // The config document supplies "v" as the stream URL and "k" as the channel id.
            // Without "v" the live channel is left out of the tree.
            Map liveStreamContent = syncDocumentStore.getDoc(configKey);
            if (liveStreamContent != null && liveStreamContent.containsKey("v")) {
                ChannelModel liveChannel = new ChannelModel();
                liveChannel.name = "Fritz";
                liveChannel.isBrowsable = false;
                liveChannel.fetchIcyMetadata = false;
                liveChannel.channelId = SubCommandInterface.convertToString(liveStreamContent.get("k"));
                liveChannel.shortDesc = "Livestream";
                // This key is what getSongInfoURLWithQueryParams and onPlayerStartEvent test for.
                liveChannel.channelKey = "livestream";
                liveChannel.streamUrl = SubCommandInterface.convertToString(liveStreamContent.get("v"));
                liveChannel.coverUrl = getString(R.string.cast_default_cover);
                liveChannel.streamType = StreamType.LIVE;
                channelModel.subChannels.add(liveChannel);
            }

            // Gets no subChannels list; its children come from getServiceStreams when
            // getSubChannels sees the "streams_chn_music" id.
            ChannelModel musicStreamChannel = new ChannelModel();
            musicStreamChannel.name = "Musikstreams";
            musicStreamChannel.isBrowsable = true;
            musicStreamChannel.fetchIcyMetadata = false;
            musicStreamChannel.channelId = "streams_chn_music";
            musicStreamChannel.channelKey = "streams_chn_music";
            musicStreamChannel.coverUrl = null;
            channelModel.subChannels.add(musicStreamChannel);
            stationChannels.add(channelModel);
            ChannelModel podcastChannel = new ChannelModel();
            podcastChannel.name = "Podcasts";
            podcastChannel.isBrowsable = true;
            podcastChannel.fetchIcyMetadata = false;
            podcastChannel.channelId = "podcasts_chn";
            podcastChannel.channelKey = "podcasts_chn";
            podcastChannel.coverUrl = null;
            // An empty list here; getSubChannels fills the podcast level through
            // getPodcastChannels.
            podcastChannel.subChannels = new ArrayList<ChannelModel>();
            stationChannels.add(podcastChannel);
            return stationChannels;
        }
    }

    /**
     * A null parent returns the root tree. Other parents are routed by channelId or tag. A podcast
     * channel with id "abc" and tag "podcasts_chn", for example, leads to
     * getPodcastEpisodes(context, "abc"). Parents that match nothing, including "streams_chn"
     * itself, get null rather than an empty list.
     */
    @Override
    public List<ChannelModel> getSubChannels(Context context, ChannelModel parentChannel) {
        if (parentChannel == null) {
            return getStreamChannels(context);
        }

        // The network fetches run while holding the lock, so one slow request, up to the client
        // timeouts, delays every other synchronized browse and bitmap call.
        synchronized (this) {
            if (StringUtils.equalsIgnoreCase(parentChannel.channelId, "streams_chn_music")) {
                return getServiceStreams(context);
            } else if (StringUtils.equalsIgnoreCase(parentChannel.channelId, "podcasts_chn")) {
                return getPodcastChannels(context);
            } else if (parentChannel.tag != null && StringUtils.equalsIgnoreCase((String) parentChannel.tag, "podcasts_chn")) {
                return getPodcastEpisodes(context, parentChannel.channelId);
            } else {
                return null;
            }
        }
    }

    @Override
    protected UIHelper getUiHelperInternal() {
        return new OrientationHelper();
    }

    @Override
    public String getVersionName() {
        return "3.5.0";
    }

    /**
     * Copies selected manifest meta-data into a Bundle, then posts the module init to the main
     * looper. If there is no meta-data, it returns without initialising. If the package lookup
     * fails, init still runs, with an empty Bundle.
     */
    @Override
    public void initATInternetModule() {
        Bundle bundle = new Bundle();
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metadata = ai.metaData;
            if (metadata == null) {
                return;
            }
            if (StringUtils.isNotEmpty(metadata.getString("atinternet.subdomain"))) {
                bundle.putString("atinternet.subdomain", metadata.getString("atinternet.subdomain"));
            }
            if (StringUtils.isNotEmpty(metadata.getString("atinternet.subdomain.secure"))) {
                bundle.putString("atinternet.subdomain.secure", metadata.getString("atinternet.subdomain.secure"));
            }
            // Bundle.getInt gives 0 for a missing key and String.valueOf never yields an empty
            // string, so siteid, like level2 below, is always put, as "0" when absent.
            if (StringUtils.isNotEmpty(String.valueOf(metadata.getInt("atinternet.siteid")))) {
                bundle.putString("atinternet.siteid", String.valueOf(metadata.getInt("atinternet.siteid")));
            }
            if (StringUtils.isNotEmpty(metadata.getString("atinternet.pixelpagedate"))) {
                bundle.putString("atinternet.pixelpagedate", metadata.getString("atinternet.pixelpagedate"));
            }
            if (StringUtils.isNotEmpty(String.valueOf(metadata.getInt("atinternet.level2")))) {
                bundle.putString("atinternet.level2", String.valueOf(metadata.getInt("atinternet.level2")));
            }
            if (StringUtils.isNotEmpty(metadata.getString("atinternet.chapter.prefix"))) {
                bundle.putString("atinternet.chapter.prefix", metadata.getString("atinternet.chapter.prefix"));
            }
            // Checked with containsKey so the flag is only passed on when the manifest sets it,
            // rather than defaulting to false.
            if (metadata.containsKey("atinternet.subdomain.useSecureConnection")) {
                bundle.putBoolean("atinternet.subdomain.useSecureConnection",
                        metadata.getBoolean("atinternet.subdomain.useSecureConnection"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The Bundle is filled before the post, so the init sees the complete set of values.
        Handler handler = new Handler(getApplicationContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AnalyticsATInternetManager.getInstance().initATInternetModule(bundle);
            }
        });
    }

    @Override
    protected void initUploadService() {
        String UPLOAD_NOTIFICATION_CHANNEL_ID = "10003";
        UploadServiceConfig.initialize(this, UPLOAD_NOTIFICATION_CHANNEL_ID, false);
    }

    @Override
    public boolean interceptStreamMetadataResponse() {
        return KonsoleAutoInterface.super.interceptStreamMetadataResponse();
    }

    @Override
    public boolean isATInternetInitialized() {
        return AnalyticsATInternetManager.getInstance().isInitialized();
    }

    /**
     * Order matters here. super.onCreate runs first, the app and database configs are set, and
     * then loadConfig fills the URL fields before any browse call can need them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mDatabaseConfig = new FritzDatabaseConfig();
        mAppConfig = new FritzAppConfig(getApplicationContext());
        loadConfig(getApplicationContext());

        //Enable casting if GooglePlayServices are available
        if (Utils.isPlayServicesAvailable(getApplicationContext())) {
            KonsoleCast.enableCastFeature(true);
        }

        //Get the publisher id for the livestream
        publisherId = Application.getInstance().getRbbOffboarding().getStreamPublisherId(this);

        //Setting up the Konsole Auto Service -> check konsole auto library for further details
        KonsoleAutoService.KonsoleAutoConfig playerConfig = new KonsoleAutoService.KonsoleAutoConfig.Builder().setRetryCount(
                20).setShouldRememberState(
                true).setRetryDelay(
                3000L).setRetryWhenNetworkRestored(
                true).setPlayerAnalyticsListener(this).build();
        KonsoleAutoService.setConfig(playerConfig);
        // The manifest default for do-not-track is applied only once. The flag is set only after
        // setDoNotTrack succeeds, so a failed package lookup is retried on the next start.
        if (!SettingsHelper.getBoolean(getApplicationContext(), "ati_donottrack_set", false)) {
            try {
                final ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                final Bundle bundle = ai.metaData;
                boolean doNotTrack = false;
                if (bundle != null) {
                    // Without meta-data or the key, tracking stays enabled, since doNotTrack
                    // remains false.
                    doNotTrack = bundle.getBoolean("atinternet.donottrack.default", false);
                }
                AnalyticsHelper.setDoNotTrack(doNotTrack, this, getApplicationContext());
                SettingsHelper.set(getApplicationContext(), "ati_donottrack_set", true);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The player callbacks that follow keep the interface defaults; onPlayerStartEvent is the only
     * one with its own behaviour.
     */
    @Override
    public void onPlayerBufferEvent(String channelKey, Bundle channelMetas) {
        PlayerAnalyticsListener.super.onPlayerBufferEvent(channelKey, channelMetas);
    }

    @Override
    public void onPlayerEndedEvent(String channelKey, Bundle channelMetas) {
        PlayerAnalyticsListener.super.onPlayerEndedEvent(channelKey, channelMetas);
    }

    @Override
    public void onPlayerErrorEvent(String channelKey, String errorString, Bundle channelMetas) {
        PlayerAnalyticsListener.super.onPlayerErrorEvent(channelKey, errorString, channelMetas);
    }

    @Override
    public void onPlayerMetadataEvent(String channelKey, Pair metaEntry, Bundle channelMetas) {
        PlayerAnalyticsListener.super.onPlayerMetadataEvent(channelKey, metaEntry, channelMetas);
    }

    @Override
    public void onPlayerPauseEvent(String channelKey, Bundle channelMetas) {
        PlayerAnalyticsListener.super.onPlayerPauseEvent(channelKey, channelMetas);
    }

    @Override
    public void onPlayerSeekEvent(String channelKey, long positionMs, Bundle channelMetas) {
        PlayerAnalyticsListener.super.onPlayerSeekEvent(channelKey, positionMs, channelMetas);
    }

    @Override
    public void onPlayerSeekForward(String channelKey, Bundle channelMetas) {
        PlayerAnalyticsListener.super.onPlayerSeekForward(channelKey, channelMetas);
    }

    @Override
    public void onPlayerSeekRewind(String channelKey, Bundle channelMetas) {
        PlayerAnalyticsListener.super.onPlayerSeekRewind(channelKey, channelMetas);
    }

    @Override
    public void onPlayerSkipToNext(String channelKey, Bundle channelMetas) {
        PlayerAnalyticsListener.super.onPlayerSkipToNext(channelKey, channelMetas);
    }

    @Override
    public void onPlayerSkipToPrevious(String channelKey, Bundle channelMetas) {
        PlayerAnalyticsListener.super.onPlayerSkipToPrevious(channelKey, channelMetas);
    }

    /**
     * Counts a start only for the exact, case-sensitive key "livestream" and only when a publisher
     * id was found at startup. It does not call the interface default.
     */
    @Override
    public void onPlayerStartEvent(String channelKey, @NonNull Bundle channelMetas) {
        //If this is the livestream, count the listener for the publisher station
        if (StringUtils.equals(channelKey, "livestream") && StringUtils.isNotEmpty(publisherId)) {
            Application.getInstance().getRbbOffboarding().incrementPublisherStationById(this, publisherId);
        }
    }

    @Override
    public void onPlayerStopEvent(String channelKey, Bundle channelMetas) {
        PlayerAnalyticsListener.super.onPlayerStopEvent(channelKey, channelMetas);
    }

    /**
     * The Context and flag are captured and applied on the main thread after this call returns.
     */
    @Override
    public void setDoNotTrack(Context context, boolean val) {
        Handler handler = new Handler(getApplicationContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AnalyticsATInternetManager.getInstance().setDoNotTrack(context, val);
            }
        });
    }

    /**
     * Stores progress only for PODCAST channels, under the MD5 of the stream URL that
     * getPositionOfEpisode reads. Positions arrive in milliseconds and are saved in seconds, e.g.
     * position 125700 is stored as 125.7.
     */
    @Override
    public void setPositionPlaybackState(Bundle metaData) {
        ChannelModel channel = (ChannelModel)metaData.getSerializable("channel");

        if (channel != null && channel.streamType == StreamType.PODCAST) {
            String documentId = Utils.convertUrlToMD5(channel.streamUrl);
            Map docContent = new HashMap();
            docContent.put("typ", "player.state.progress.info");
            // The stored timestamp is one unit below the current Unix timestamp.
            docContent.put("ts", Utils.getUnixTimestamp() - 1);
            long position = metaData.getLong("position", 0);
            long length = metaData.getLong("duration", 0);
            // An episode counts as complete within 1000 ms of its end. With duration 1800000 and
            // position 1799200 the gap is 800, so complete is 1. A zero position or duration
            // always gives 0 here.
            if ((length > 0 && position > 0) && (length - position <= 1000)) {
                docContent.put("complete", 1);
            } else {
                docContent.put("complete", 0);
            }
            // An explicit completion flag from the player overrides the position check.
            if (metaData.getBoolean("channelComplete", false)) {
                docContent.put("complete", 1);
            }
            // Dividing by 1000.0 keeps fractions, so getPositionOfEpisode can multiply back
            // without losing milliseconds.
            docContent.put("pos", position / 1000.0);
            docContent.put("length", length / 1000.0);
            docContent.remove("rememberLastPos");
            String jsonDocContent = JSONUtils.mapToJSON(docContent);
            try {
                DocumentStoreManager.initLocalDocumentStore(this.getApplicationContext());
                File file = Utils.getCloudantStoreFile(this.getApplicationContext());
                LocalDocumentStore localDocumentStore = new LocalDocumentStore(Constants.LOCAL_DATA_STORE_NAME, file);
                // Uses the same document id as the read path, so each save overwrites the saved
                // progress for that URL.
                localDocumentStore.insertData(jsonDocContent, documentId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    protected ResourceHelper getResourceHelperInternal() {
        return new ResourceHelper();
    }

    /**
     * Returns null; this class builds its channels in getStreamChannels and getSubChannels, not
     * from a response string.
     */
    @Override
    public List<ChannelModel> getChannelsFromResponse(String responseString) {
        return null;
    }

    /**
     * No channel-list URL is given; the stream channels are assembled locally in
     * getStreamChannels.
     */
    @Override
    public String getUrlForStreamChannels(Context context) {
        return null;
    }

    @Override
    public int getVersionCode() {
        return 46;
    }

    /**
     * Reports that channels need no custom serialization.
     */
    @Override
    public boolean needCustomSerializationForChannels() {
        return false;
    }
}

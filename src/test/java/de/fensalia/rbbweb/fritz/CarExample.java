package de.fensalia.rbbweb.fritz;

import android.graphics.Bitmap;
import android.net.Uri;

import catalogue.CatalogueServer;

import com.konsole_labs.automotiveutils.models.ChannelModel;

import de.konsole_labs.webapp.library.datasources.SyncDocumentStore;
import de.konsole_labs.webapp.library.utils.Constants;
import de.konsole_labs.webapp.library.utils.Utils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start example (mvn -B test -Dtest=CarExample): boots the app, serves the catalogue stand-in,
 * puts into the data-files store what the library's sync would, then does the car's part and walks
 * the in-car browse tree, printing each entry.
 */
@RunWith(RobolectricTestRunner.class)
public class CarExample {

    private final Application app = (Application) RuntimeEnvironment.getApplication();

    @Test
    public void browseLikeTheCar() throws Exception {
        CatalogueServer catalogue = new CatalogueServer(new File("stubs/catalogue"));
        SyncDocumentStore dataFiles = new SyncDocumentStore(Constants.DATA_FILES_STORE_NAME, Utils.getCloudantStoreFile(app));
        dataFiles.insertData("{\"getDataUrl\": \"" + catalogue.url() + "\"}", "baseCfg");
        dataFiles.insertData("{\"k\": \"live_hq\", \"v\": \"https://example.org/live/hq.mp3\"}", "cfg_liveStreamHQ");
        dataFiles.insertData("{\"k\": \"live_lq\", \"v\": \"https://example.org/live/lq.mp3\"}", "cfg_liveStreamLQ");
        walk(null, "");
        catalogue.stop();
    }

    private void walk(ChannelModel folder, String indent) {
        List<ChannelModel> entries = app.getSubChannels(app, folder);
        if (entries == null) {
            // The app gives no list for a folder whose entries it built itself.
            entries = folder.subChannels;
        }
        for (ChannelModel entry : entries) {
            Uri icon = app.getIconUriForChannel(app, entry);
            Bitmap bitmap = app.getBitmapForChannel(app, entry);
            String cover = icon != Uri.EMPTY ? icon.toString()
                    : bitmap != null ? "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() : "none";
            System.out.println(indent + entry.name + " | " + entry.channelKey + " | " + entry.streamUrl + " | cover " + cover);
            if (entry.isBrowsable) {
                walk(entry, indent + "    ");
            } else if ("livestream".equals(entry.channelKey)) {
                System.out.println(indent + "    song info: "
                        + app.getSongInfoURLWithQueryParams(app, Map.of("channelKey", entry.channelKey)));
            }
        }
    }
}

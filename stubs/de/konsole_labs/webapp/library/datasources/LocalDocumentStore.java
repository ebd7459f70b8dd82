// Stand-in for the maker's web-app library local document store (not served by any registry): a
// folder per store under the given directory, one JSON file "<docId>.json" per document.
package de.konsole_labs.webapp.library.datasources;

import de.konsole_labs.webapp.library.web.webbridge.util.JSONUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class LocalDocumentStore {

    protected final File folder;

    public LocalDocumentStore(String name, File dir) {
        folder = new File(dir, name);
    }

    public void insertData(String json, String docId) throws IOException {
        folder.mkdirs();
        Files.write(new File(folder, docId + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    public Map getDoc(String docId) {
        File file = new File(folder, docId + ".json");
        if (!file.exists()) {
            return null;
        }
        try {
            return JSONUtils.JSONToMap(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

// Stand-in for the maker's web-app library synced document store (not served by any registry): the
// local replica that the library's sync fills. On disk, under the given directory, the folder
// "<store>" holds "<docId>.json" for each document and "<docId>.attachment" for its attachment.
package de.konsole_labs.webapp.library.datasources;

import com.cloudant.sync.documentstore.Attachment;
import com.cloudant.sync.documentstore.UnsavedFileAttachment;

import java.io.File;

public class SyncDocumentStore extends LocalDocumentStore {

    public SyncDocumentStore(String name, File dir) {
        super(name, dir);
    }

    public Attachment getAttachmentFromDoc(String docId) {
        File file = new File(folder, docId + ".attachment");
        return file.exists() ? new UnsavedFileAttachment(file, "application/octet-stream") : null;
    }
}

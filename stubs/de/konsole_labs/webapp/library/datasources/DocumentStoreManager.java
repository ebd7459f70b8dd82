// Stand-in for the maker's web-app library document store manager (not served by any registry).
package de.konsole_labs.webapp.library.datasources;

import android.content.Context;

import de.konsole_labs.webapp.library.utils.Constants;
import de.konsole_labs.webapp.library.utils.Utils;

import java.io.File;

public class DocumentStoreManager {

    public static void initLocalDocumentStore(Context context) {
        new File(Utils.getCloudantStoreFile(context), Constants.LOCAL_DATA_STORE_NAME).mkdirs();
    }
}

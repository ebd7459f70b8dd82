// Stand-in for the maker's web-app library constants (not served by any registry): store names.
package de.konsole_labs.webapp.library.utils;

public class Constants {

    public static final String DATA_FILES_STORE_NAME = "datafiles";
    public static final String LOCAL_DATA_STORE_NAME = "localdata";
    public static final String IMAGES_STORE_NAME = "images";
}

package de.fensalia.rbbweb.fritz.utils;

/**
 * The app's resource helper, handed to the library through getResourceHelperInternal.
 */
public class ResourceHelper extends de.konsole_labs.webapp.library.utils.ResourceHelper {
}

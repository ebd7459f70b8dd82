package de.fensalia.rbbweb.fritz.utils;

import de.konsole_labs.webapp.library.utils.UIHelper;

/**
 * The app's UI helper, handed to the library through getUiHelperInternal.
 */
public class OrientationHelper extends UIHelper {
}

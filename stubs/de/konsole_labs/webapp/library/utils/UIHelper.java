// Stand-in for the maker's web-app library UI helper type (not served by any registry).
package de.konsole_labs.webapp.library.utils;

public class UIHelper {
}

// Stand-in for the maker's web-app library web-bridge command interface (not served by any registry).
package de.konsole_labs.webapp.library.web.webbridge.commands;

public interface SubCommandInterface {

    static String convertToString(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}

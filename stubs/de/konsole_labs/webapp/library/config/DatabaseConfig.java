// Stand-in for the maker's web-app library database config type (not served by any registry).
package de.konsole_labs.webapp.library.config;

public class DatabaseConfig {
}

package de.fensalia.rbbweb.fritz.utils;

import de.konsole_labs.webapp.library.config.DatabaseConfig;

/**
 * The app's database configuration, handed to the library as its database config.
 */
public class FritzDatabaseConfig extends DatabaseConfig {
}

// Stand-in for the maker's web-app library JSON utilities (not served by any registry), on
// Jackson's ObjectMapper.
package de.konsole_labs.webapp.library.web.webbridge.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

public class JSONUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static Map JSONToMap(String json) {
        try {
            return MAPPER.readValue(json, Map.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String mapToJSON(Map map) {
        try {
            return MAPPER.writeValueAsString(map);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

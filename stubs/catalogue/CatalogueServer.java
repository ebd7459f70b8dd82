// Stand-in for the catalogue server that the app reads music streams, podcasts and episodes from
// (it can't be had here), on the JDK's HTTP server and on localhost only. "GET /<name>" answers the
// file "<name>.json" of a catalogue folder ({"data": [...]}), 404 when there is none; "limit=N"
// keeps the first N of "data", and "sort={"<field>": "desc"}" orders "data" by that field,
// newest first ("asc": oldest first).
package catalogue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogueServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final File folder;
    private final HttpServer server;

    public CatalogueServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring(1) + ".json");
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            String[] pair = param.split("=", 2);
            params.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                    pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        Map catalogue = MAPPER.readValue(file, Map.class);
        List<Map<String, Comparable>> data = (List<Map<String, Comparable>>) catalogue.get("data");
        if (params.containsKey("sort")) {
            Map<String, String> sort = MAPPER.readValue(params.get("sort"), Map.class);
            for (Map.Entry<String, String> field : sort.entrySet()) {
                Comparator<Map<String, Comparable>> order = Comparator.comparing(item -> item.get(field.getKey()));
                data.sort("desc".equalsIgnoreCase(field.getValue()) ? order.reversed() : order);
            }
        }
        if (params.containsKey("limit")) {
            catalogue.put("data", data.subList(0, Math.min(data.size(), Integer.parseInt(params.get("limit")))));
        }
        byte[] body = MAPPER.writeValueAsBytes(catalogue);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}

// Stand-in for the app's backend server (net.APIConstants.BASE_URL): a small HTTP server on
// loopback answering BusinessTypes/getBusinessTypes and BusinessLists/getBusinessListByDistance
// from a data file (system property "backend.data", default "stubs/data/backend.json"). Point the
// app at url() with the system property "api.base_url". Runs in-process: start, url, stop.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BackendStandIn {

    private final HttpServer server;
    private final JsonObject data;

    private BackendStandIn(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /** Starts serving on loopback; port 0 picks a free port. */
    public static BackendStandIn start(int port) throws IOException {
        JsonObject data;
        try (Reader reader = new InputStreamReader(
                new FileInputStream(System.getProperty("backend.data", "stubs/data/backend.json")), "UTF-8")) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final BackendStandIn backend = new BackendStandIn(server, data);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.handle(exchange);
            }
        });
        server.start();
        return backend;
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange);
        JsonArray found = null;
        if (path.equals("/BusinessTypes/getBusinessTypes")) {
            found = data.getAsJsonArray("businessTypes");
        } else if (path.equals("/BusinessLists/getBusinessListByDistance")) {
            found = businessesByDistance(params);
        }
        int code = found == null ? 404 : 200;
        JsonObject answer = new JsonObject();
        answer.addProperty("status", found != null);
        answer.addProperty("message", found == null ? "Not found: " + path : "Success");
        if (found != null) {
            answer.add("data", found);
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Name contains search_text (any case), businessTypeId in the comma list type, within radius
     *  km (0 or empty: any distance) of latitude/longitude; nearest first, distance in km. */
    private JsonArray businessesByDistance(Map<String, String> params) {
        String text = value(params, "search_text").toLowerCase(Locale.ROOT);
        String type = value(params, "type");
        List<String> types = type.isEmpty() ? null : Arrays.asList(type.replace(" ", "").split(","));
        double lat = number(value(params, "latitude"));
        double lon = number(value(params, "longitude"));
        double radius = number(value(params, "radius"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("businesses")) {
            JsonObject business = element.getAsJsonObject().deepCopy();
            double km = haversine(lat, lon, business.get("latitude").getAsDouble(), business.get("longitude").getAsDouble());
            if (business.get("name").getAsString().toLowerCase(Locale.ROOT).contains(text)
                    && (types == null || types.contains(business.get("businessTypeId").getAsString()))
                    && (radius <= 0 || km <= radius)) {
                business.addProperty("distance", String.format(Locale.US, "%.3f", km));
                found.add(business);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble());
            }
        });
        JsonArray array = new JsonArray();
        for (JsonObject business : found) {
            array.add(business);
        }
        return array;
    }

    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String value(Map<String, String> params, String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The form fields of a form post (the app posts getBusinessListByDistance as a form). */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            parse(bytes.toString("UTF-8"), params);
        }
        return params;
    }

    private static void parse(String encoded, Map<String, String> params) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}

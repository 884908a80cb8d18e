// Stand-in for the WelleTro server: the five calls of MyServerInterface over HTTP, kept in memory
// (users, positions and tokens by fcm token, reports). It sends no pushes.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelleTroServer {
    private final Map<String, Map<String, String>> users = new HashMap<>();
    private final Map<String, double[]> positions = new HashMap<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();

    public WelleTroServer(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The position last sent for a push token, or null. */
    public synchronized double[] getPosition(String fcmToken) {
        return positions.get(fcmToken);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> p = parse(post ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery());
        String body = null;
        switch (exchange.getRequestURI().getPath()) {
            case "/createUser":
                users.put(p.get("fcm_token"), p);
                break;
            case "/updateGeoLocation":
                positions.put(p.get("fcm_token"), point(p));
                break;
            case "/updateFirebaseToken":
                // the old token's record moves to the new one, with the position sent
                Map<String, String> user = users.remove(p.get("old_token"));
                if (user != null) {
                    users.put(p.get("fcm_token"), user);
                }
                positions.remove(p.get("old_token"));
                positions.put(p.get("fcm_token"), point(p));
                break;
            case "/reportWelleTro":
                Map<String, Object> report = new HashMap<>();
                report.put("geo_lat", Double.parseDouble(p.get("geo_lat")));
                report.put("geo_lon", Double.parseDouble(p.get("geo_lon")));
                report.put("type", Integer.parseInt(p.get("type")));
                report.put("desc", p.get("desc"));
                reports.add(report);
                break;
            case "/getWelleTro":
                // the newest report within r km
                double[] at = point(p);
                for (int i = reports.size() - 1; i >= 0 && body == null; i--) {
                    Map<String, Object> r = reports.get(i);
                    if (distanceKm(at[0], at[1], (Double) r.get("geo_lat"), (Double) r.get("geo_lon")) <= Double.parseDouble(p.get("r"))) {
                        body = new Gson().toJson(r);
                    }
                }
                if (body == null) {
                    reply(exchange, 404, null);
                    return;
                }
                break;
            default:
                reply(exchange, 404, null);
                return;
        }
        reply(exchange, 200, body);
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static double[] point(Map<String, String> p) {
        return new double[]{Double.parseDouble(p.get("geo_lat")), Double.parseDouble(p.get("geo_lon"))};
    }

    /** Great-circle distance (haversine). */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}

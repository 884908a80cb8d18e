// Stand-in for OpenWeatherMap's API: data/2.5/weather, data/2.5/forecast (3-hourly) and
// data/2.5/forecast/daily, in metric units, made from the data of the place in places.json nearest
// to lat/lon, with times counted from the request.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class OpenWeatherMapServer {
    private final JsonArray places;
    private final AtomicInteger requests = new AtomicInteger();

    public OpenWeatherMapServer(int port, String placesFile) throws IOException {
        places = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(placesFile)), StandardCharsets.UTF_8)).getAsJsonArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/2.5/", this::handle);
        server.start();
    }

    /** How many requests were answered. */
    public int getRequestCount() {
        return requests.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        // Only lat and lon are read from the query, so appid, units and cnt are ignored. A missing
        // or wrong API key still gets a reply here, where OpenWeatherMap answers 401. Every reply
        // is in metric, where OpenWeatherMap gives Kelvin unless units=metric is sent. Every
        // stored hour or day is returned, however few cnt asks for.
        Map<String, String> q = WelleTroServer.parse(exchange.getRequestURI().getRawQuery());
        JsonObject place = nearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
        long now = System.currentTimeMillis() / 1000;
        JsonArray list = new JsonArray();
        switch (exchange.getRequestURI().getPath()) {
            case "/data/2.5/weather":
                JsonObject weather = entry(now, place.get("weather").getAsInt());
                weather.add("coord", coord(place));
                weather.add("id", place.get("id"));
                weather.add("name", place.get("name"));
                weather.add("main", main(place.get("temp").getAsFloat(), place));
                JsonObject wind = new JsonObject();
                wind.add("speed", place.get("wind"));
                weather.add("wind", wind);
                WelleTroServer.reply(exchange, 200, weather.toString());
                return;
            case "/data/2.5/forecast":
                // [temp, weather id] every three hours
                for (JsonElement e : place.getAsJsonArray("hours")) {
                    JsonArray h = e.getAsJsonArray();
                    JsonObject item = entry(now + list.size() * 3 * 3600, h.get(1).getAsInt());
                    item.add("main", main(h.get(0).getAsFloat(), place));
                    list.add(item);
                }
                break;
            case "/data/2.5/forecast/daily":
                // [min, max, weather id] a day
                for (JsonElement e : place.getAsJsonArray("days")) {
                    JsonArray d = e.getAsJsonArray();
                    JsonObject item = entry(now + list.size() * 24 * 3600, d.get(2).getAsInt());
                    JsonObject temp = new JsonObject();
                    temp.add("min", d.get(0));
                    temp.add("max", d.get(1));
                    temp.addProperty("day", (d.get(0).getAsFloat() + d.get(1).getAsFloat()) / 2);
                    item.add("temp", temp);
                    item.add("humidity", place.get("humidity"));
                    item.add("speed", place.get("wind"));
                    list.add(item);
                }
                break;
            default:
                WelleTroServer.reply(exchange, 404, null);
                return;
        }
        JsonObject city = new JsonObject();
        city.add("id", place.get("id"));
        city.add("name", place.get("name"));
        city.add("country", place.get("country"));
        city.add("coord", coord(place));
        JsonObject out = new JsonObject();
        out.addProperty("cod", "200");
        out.addProperty("cnt", list.size());
        out.add("city", city);
        out.add("list", list);
        WelleTroServer.reply(exchange, 200, out.toString());
    }

    private JsonObject nearest(double lat, double lon) {
        JsonObject best = null;
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            if (best == null || distance(p, lat, lon) < distance(best, lat, lon)) {
                best = p;
            }
        }
        return best;
    }

    private static double distance(JsonObject place, double lat, double lon) {
        return WelleTroServer.distanceKm(place.get("lat").getAsDouble(), place.get("lon").getAsDouble(), lat, lon);
    }

    private static JsonObject coord(JsonObject place) {
        JsonObject coord = new JsonObject();
        coord.add("lat", place.get("lat"));
        coord.add("lon", place.get("lon"));
        return coord;
    }

    private static JsonObject main(float temp, JsonObject place) {
        JsonObject main = new JsonObject();
        main.addProperty("temp", temp);
        main.add("humidity", place.get("humidity"));
        return main;
    }

    /** A record at time dt with one weather entry. */
    private static JsonObject entry(long dt, int weatherId) {
        JsonObject weather = new JsonObject();
        weather.addProperty("id", weatherId);
        JsonArray weathers = new JsonArray();
        weathers.add(weather);
        JsonObject entry = new JsonObject();
        entry.addProperty("dt", dt);
        entry.add("weather", weathers);
        return entry;
    }
}

/*
 * Serves two HTTP endpoints on the loopback address: /api.php decodes its param value and then
 * branches on its type, and /me answers an IP lookup. start() sets all the shared static state
 * (the gazetteer rows, split on ';', the lookup city, a random key and the server), so it must run
 * before any request. Each start makes a new key, which a type 1 request returns and /me requires
 * as auth. Forecasts (types 2 and 5) are computed from latitude, longitude and time by a fixed
 * formula, so the same request always gives the same JSON. Geocoding (type 4) and the IP lookup
 * answer from the gazetteer rows.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the app's weather API server ({@code /api.php?param=...}) and for the IP-lookup host
 * ({@code /me?auth=...}); it is not part of the app. It listens on 127.0.0.1, undoes the app's request
 * encoding (Utils.encodeSecret) and answers each request type from a small deterministic weather model
 * and the gazetteer file stubs/server/gazetteer.txt (path: system property stubs.server.gazetteer).
 * Loopback callers have no real location, so the IP lookup answers with the gazetteer city named by
 * the server's setting (system property stubs.server.ipCity, default Hanoi).
 * Start: {@code java stubs/server/java/stubs/server/WeatherServer.java [port] [ipCity]}.
 */
public class WeatherServer {
    private static HttpServer server;
    private static String ipCity;
    private static String apiKey;
    private static List<String[]> places;

    /** Starts the server on 127.0.0.1 (port 0 picks a free one) and returns its port. */
    public static synchronized int start(int port, String city) throws IOException {
        stop();
        places = new ArrayList<>();
        String file = System.getProperty("stubs.server.gazetteer", "stubs/server/gazetteer.txt");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) places.add(line.split(";"));
        }
        ipCity = city != null ? city : System.getProperty("stubs.server.ipCity", "Hanoi");
        byte[] random = new byte[12];
        new SecureRandom().nextBytes(random);
        apiKey = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api.php", WeatherServer::handleApi);
        server.createContext("/me", WeatherServer::handleIpLookup);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Base URL of the running server, e.g. http://127.0.0.1:8080 */
    public static synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null);
        System.out.println("Weather API stand-in on http://127.0.0.1:" + port + " (IP lookup city: " + ipCity + ")");
    }

    private static void handleApi(HttpExchange ex) throws IOException {
        String plain;
        try {
            // The protocol: URL-decode, drop 5 chars at each end and the 5 after the tenth, Base64, gunzip.
            String s = URLDecoder.decode(query(ex).get("param"), "UTF-8");
            s = s.substring(5, s.length() - 5);
            s = s.substring(0, 10) + s.substring(15);
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(s)));
            plain = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            send(ex, 400, "text/plain", "bad param");
            return;
        }
        int cut = plain.indexOf("&request=");
        String type = params(plain.substring(0, Math.max(cut, 0))).get("type");
        String inner = cut < 0 ? "" : plain.substring(cut + "&request=".length());
        try {
            if ("1".equals(type)) {
                send(ex, 200, "text/plain", apiKey);
            } else if ("2".equals(type) || "5".equals(type)) {
                // .../forecast/KEY/lat,lon[,time][?lang=..]
                String[] p = inner.substring(inner.lastIndexOf('/') + 1).split("\\?")[0].split(",");
                double lat = Double.parseDouble(p[0]), lon = Double.parseDouble(p[1]);
                long t = p.length > 2 ? Long.parseLong(p[2]) : System.currentTimeMillis() / 1000;
                send(ex, 200, "application/json", json(forecast(lat, lon, t, p.length > 2)));
            } else if ("4".equals(type)) {
                send(ex, 200, "application/json", json(geocode(params(inner.substring(inner.indexOf('?') + 1)))));
            } else {
                send(ex, 400, "text/plain", "unknown type");
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", "bad request");
        }
    }

    private static void handleIpLookup(HttpExchange ex) throws IOException {
        if (!apiKey.equals(query(ex).get("auth"))) {
            send(ex, 401, "application/json", json(Map.of("error", "Invalid API key")));
            return;
        }
        String[] c = find(ipCity).get(0);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ip_address", ex.getRemoteAddress().getAddress().getHostAddress());
        m.put("country", c[1]);
        m.put("country_code", c[2]);
        m.put("city", c[0]);
        m.put("region", c[3]);
        m.put("timezone", c[6]);
        m.put("latitude", Double.parseDouble(c[4]));
        m.put("longitude", Double.parseDouble(c[5]));
        send(ex, 200, "application/json", json(m));
    }

    // ---- geocoding over the gazetteer ----

    private static Map<String, Object> geocode(Map<String, String> q) {
        List<String[]> found = new ArrayList<>();
        if (q.containsKey("latlng")) {
            String[] ll = q.get("latlng").split(",");
            found.add(nearest(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])));
        } else {
            found = find(q.getOrDefault("address", ""));
        }
        List<Object> results = new ArrayList<>();
        for (String[] c : found) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("formatted_address", c[0] + ", " + (c[3].equals(c[0]) ? "" : c[3] + ", ") + c[1]);
            r.put("address_components", List.of(
                    part(c[0], c[0], "locality", "political"),
                    part(c[3], c[3], "administrative_area_level_1", "political"),
                    part(c[1], c[2], "country", "political")));
            r.put("geometry", Map.of("location", Map.of("lat", Double.parseDouble(c[4]), "lng", Double.parseDouble(c[5]))));
            r.put("types", List.of("locality", "political"));
            results.add(r);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("results", results);
        m.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        return m;
    }

    private static Map<String, Object> part(String longName, String shortName, String... types) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("long_name", longName);
        m.put("short_name", shortName);
        m.put("types", List.of(types));
        return m;
    }

    /** Entries whose "city region country" text holds every word of the query (case and accents ignored). */
    private static List<String[]> find(String query) {
        List<String[]> found = new ArrayList<>();
        String[] words = plainText(query).split("[\\s,]+");
        for (String[] c : places) {
            String text = plainText(c[0] + " " + c[3] + " " + c[1]);
            boolean all = !query.isBlank();
            for (String w : words) all &= text.contains(w);
            if (all) found.add(c);
        }
        return found;
    }

    private static String plainText(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    private static String[] nearest(double lat, double lon) {
        String[] best = places.get(0);
        for (String[] c : places) {
            if (km(lat, lon, c) < km(lat, lon, best)) best = c;
        }
        return best;
    }

    private static double km(double lat, double lon, String[] c) {
        double la = Math.toRadians(Double.parseDouble(c[4])), lo = Math.toRadians(Double.parseDouble(c[5]));
        double cos = Math.sin(Math.toRadians(lat)) * Math.sin(la)
                + Math.cos(Math.toRadians(lat)) * Math.cos(la) * Math.cos(Math.toRadians(lon) - lo);
        return 6371 * Math.acos(Math.max(-1, Math.min(1, cos)));
    }

    // ---- the weather model ----

    /**
     * Forecast for a place: with {@code oneDay} the local day holding time t (24 hours, that day),
     * else 48 hours from the current hour and 8 days from today.
     */
    private static Map<String, Object> forecast(double lat, double lon, long t, boolean oneDay) {
        // Time zone of the nearest gazetteer city within 300 km, else the nautical zone of the longitude.
        String[] c = nearest(lat, lon);
        int n = (int) Math.round(lon / 15);
        ZoneId zone = ZoneId.of(km(lat, lon, c) < 300 ? c[6] : n == 0 ? "Etc/GMT" : "Etc/GMT" + (n > 0 ? "-" + n : "+" + -n));
        ZonedDateTime now = Instant.ofEpochSecond(t).atZone(zone);
        ZonedDateTime day0 = now.toLocalDate().atStartOfDay(zone);
        List<Object> hours = new ArrayList<>();
        ZonedDateTime h = oneDay ? day0 : now.truncatedTo(ChronoUnit.HOURS);
        ZonedDateTime hEnd = oneDay ? day0.plusDays(1) : h.plusHours(48);
        for (; h.isBefore(hEnd); h = h.plusHours(1)) hours.add(point(lat, lon, h.toEpochSecond()));
        List<Object> days = new ArrayList<>();
        for (int d = 0; d < (oneDay ? 1 : 8); d++) days.add(day(lat, lon, now.toLocalDate().plusDays(d), zone));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("latitude", lat);
        m.put("longitude", lon);
        m.put("timezone", zone.getId());
        m.put("offset", zone.getRules().getOffset(now.toInstant()).getTotalSeconds() / 3600.0);
        m.put("currently", point(lat, lon, t));
        m.put("hourly", Map.of("data", hours));
        m.put("daily", Map.of("data", days));
        m.put("flags", Map.of("sources", List.of("stand-in model"), "units", "us"));
        return m;
    }

    private static double wave(double days, double period, double phase) {
        return Math.sin(2 * Math.PI * days / period + phase);
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }

    /** Sun declination in radians on the UTC day of time t. */
    private static double declination(long t) {
        int doy = Instant.ofEpochSecond(t).atZone(ZoneOffset.UTC).getDayOfYear();
        return Math.toRadians(-23.44 * Math.cos(2 * Math.PI / 365 * (doy + 10)));
    }

    private static double sunElevationSin(double lat, double lon, long t) {
        double solarHour = ((t % 86400) / 3600.0 + lon / 15 + 48) % 24;
        double phi = Math.toRadians(lat), dec = declination(t);
        return Math.sin(phi) * Math.sin(dec) + Math.cos(phi) * Math.cos(dec) * Math.cos(Math.toRadians(15 * (solarHour - 12)));
    }

    /** One data point (°F, mph, hPa, precipitation in mm/h) at unix time t. */
    private static Map<String, Object> point(double lat, double lon, long t) {
        double d = t / 86400.0, ph = lat * 0.37 + lon * 0.13;
        double cloud = clamp(0.5 + 0.35 * wave(d, 3.7, ph) + 0.2 * wave(d, 1.3, ph * 2.1) + 0.1 * wave(d, 0.45, ph));
        double sinEl = sunElevationSin(lat, lon, t);
        int doy = Instant.ofEpochSecond(t).atZone(ZoneOffset.UTC).getDayOfYear();
        double solarHour = ((t % 86400) / 3600.0 + lon / 15 + 48) % 24;
        double tempC = 27 - 0.0075 * lat * lat
                + 0.15 * lat * Math.cos(2 * Math.PI * (doy - 201) / 365.25)
                + (5 - 3 * cloud) * Math.cos(2 * Math.PI * (solarHour - 15) / 24)
                + 2.5 * wave(d, 5.3, ph * 1.7);
        double prob = clamp((cloud - 0.55) / 0.4);
        double intensity = prob >= 0.3 ? prob * prob * 5 : 0;
        String precipType = intensity <= 0 ? null : tempC <= 0 ? "snow" : tempC <= 2 ? "sleet" : "rain";
        double humidity = clamp(0.4 + 0.5 * cloud + (sinEl < 0 ? 0.08 : 0));
        double g = Math.log(humidity) + 17.62 * tempC / (243.12 + tempC);
        double dewC = 243.12 * g / (17.62 - g);
        double wind = 4 + 8 * (0.5 + 0.5 * wave(d, 2.3, ph * 0.7)) + Math.abs(lat) / 12 + 6 * prob;
        double tempF = tempC * 9 / 5 + 32;
        double apparent = tempF;
        if (tempF <= 50 && wind > 3) {
            double v = Math.pow(wind, 0.16);
            apparent = 35.74 + 0.6215 * tempF - 35.75 * v + 0.4275 * tempF * v;
        } else if (tempF >= 80) {
            apparent = tempF + 15 * (humidity - 0.4);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", t);
        describe(m, cloud, prob, intensity, precipType, wind, sinEl > 0, sinEl < 0.15);
        m.put("precipIntensity", round(intensity));
        m.put("precipProbability", round(prob));
        if (precipType != null) m.put("precipType", precipType);
        m.put("temperature", round(tempF));
        m.put("apparentTemperature", round(apparent));
        m.put("dewPoint", round(dewC * 9 / 5 + 32));
        m.put("humidity", round(humidity));
        m.put("pressure", round(1013 + 9 * wave(d, 4.1, ph) - 12 * (cloud - 0.5)));
        m.put("windSpeed", round(wind));
        m.put("windGust", round(wind * 1.4 + 2));
        m.put("windBearing", Math.round(((d * 50 + lon * 3 + lat * 2) % 360 + 360) % 360));
        m.put("cloudCover", round(cloud));
        m.put("uvIndex", sinEl > 0 ? Math.round(12 * sinEl * (1 - 0.75 * cloud)) : 0);
        return m;
    }

    /** Puts icon and summary for the given values. */
    private static void describe(Map<String, Object> m, double cloud, double prob, double intensity,
                                 String precipType, double wind, boolean day, boolean lowSun) {
        String icon, summary;
        if (precipType != null && prob >= 0.5) {
            icon = precipType;
            summary = precipType.equals("sleet") ? "Sleet"
                    : (intensity < 1 ? "Light " : intensity >= 3 ? "Heavy " : "") + (precipType.equals("rain") ? "Rain" : "Snow");
        } else if (wind >= 25) {
            icon = "wind";
            summary = "Windy";
        } else if (wind < 5.5 && cloud >= 0.6 && lowSun) {
            icon = "fog";
            summary = "Foggy";
        } else if (cloud >= 0.75) {
            icon = "cloudy";
            summary = cloud >= 0.9 ? "Overcast" : "Mostly Cloudy";
        } else if (cloud >= 0.35) {
            icon = day ? "partly-cloudy-day" : "partly-cloudy-night";
            summary = "Partly Cloudy";
        } else {
            icon = day ? "clear-day" : "clear-night";
            summary = "Clear";
        }
        m.put("summary", summary);
        m.put("icon", icon);
    }

    /** A day from its hours: extremes, means and the day-time look. */
    private static Map<String, Object> day(double lat, double lon, LocalDate date, ZoneId zone) {
        long start = date.atStartOfDay(zone).toEpochSecond(), end = date.plusDays(1).atStartOfDay(zone).toEpochSecond();
        Map<String, Double> sum = new HashMap<>(), min = new HashMap<>(), max = new HashMap<>();
        String precipType = null;
        double wettest = 0;
        int count = 0;
        for (long t = start; t < end; t += 3600, count++) {
            Map<String, Object> p = point(lat, lon, t);
            for (Map.Entry<String, Object> e : p.entrySet()) {
                if (!(e.getValue() instanceof Number)) continue;
                double v = ((Number) e.getValue()).doubleValue();
                sum.merge(e.getKey(), v, Double::sum);
                min.merge(e.getKey(), v, Math::min);
                max.merge(e.getKey(), v, Math::max);
            }
            if (p.containsKey("precipType") && (double) p.get("precipIntensity") > wettest) {
                wettest = (double) p.get("precipIntensity");
                precipType = (String) p.get("precipType");
            }
        }
        // Sunrise and sunset around the solar noon of that date (polar day and night clamp to the day).
        long noon = date.atStartOfDay(ZoneOffset.UTC).toEpochSecond() + Math.round((12 - lon / 15) * 3600);
        double cosW = -Math.tan(Math.toRadians(lat)) * Math.tan(declination(noon));
        long half = cosW <= -1 ? 43200 : cosW >= 1 ? 0 : Math.round(Math.toDegrees(Math.acos(cosW)) / 15 * 3600);
        double moon = ((start - 947182440L) / 86400.0 / 29.530588 % 1 + 1) % 1;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", start);
        describe(m, sum.get("cloudCover") / count, max.get("precipProbability"), sum.get("precipIntensity") / count,
                precipType, sum.get("windSpeed") / count, true, false);
        m.put("sunriseTime", Math.max(start, noon - half));
        m.put("sunsetTime", Math.min(end - 1, noon + half));
        m.put("moonPhase", String.format(Locale.ROOT, "%.2f", moon));
        m.put("precipIntensity", round(sum.get("precipIntensity") / count));
        m.put("precipProbability", max.get("precipProbability"));
        if (precipType != null) m.put("precipType", precipType);
        m.put("temperatureMin", min.get("temperature"));
        m.put("temperatureMax", max.get("temperature"));
        m.put("apparentTemperatureMin", min.get("apparentTemperature"));
        m.put("apparentTemperatureMax", max.get("apparentTemperature"));
        for (String k : new String[]{"dewPoint", "humidity", "pressure", "windSpeed", "cloudCover"}) {
            m.put(k, round(sum.get(k) / count));
        }
        m.put("windGust", max.get("windGust"));
        m.put("windBearing", Math.round(sum.get("windBearing") / count));
        m.put("uvIndex", Math.round(max.get("uvIndex")));
        return m;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ---- HTTP and JSON plumbing ----

    private static Map<String, String> query(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        Map<String, String> m = new HashMap<>();
        for (String kv : (q == null ? "" : q).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), kv.substring(i + 1));
        }
        return m;
    }

    /** Parameters of a plain (inner) query; values are URL-decoded. */
    private static Map<String, String> params(String q) {
        Map<String, String> m = new HashMap<>();
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object v : (List<?>) o) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(v));
            }
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}

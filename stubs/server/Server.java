/*
 * Stands in for the web services the app calls, which can't be had here: a small local replacement.
 * It answers the daily horoscope text service, the love and work web service (R.string.url_webservice),
 * the update notice, the back office (ad cascades, popup limits, more-apps menu, bug reports), geo-IP,
 * the house-ad banner and apps pages, and the profile pictures of the social imports. Every answer is
 * computed from the request and the data files beside this file: texts/<lang>.properties (horoscope,
 * love, work and notice texts) and server.properties (apps, cascades, popup limits, country centres).
 *
 * Run from the project root:  java stubs/server/Server.java
 * It listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https, self-signed key store server.p12). Java
 * reaches it under the host names the code writes with these settings:
 *   -Djdk.net.hosts.file=stubs/server/hosts
 *   -Djavax.net.ssl.trustStore=stubs/server/server.p12 -Djavax.net.ssl.trustStorePassword=localserver
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.SplittableRandom;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {

    static final String KEY_STORE_PASSWORD = "localserver";
    /** Horoscopes are published from this many days before today to as many days after. */
    static final int DAYS_PUBLISHED = 31;
    /** Ad type field of the daily text: 1 = AdMob banner, as the old DataLoader reads it. */
    static final String AD_TYPE = "1";
    /** Signs in the app's order, ARIES..PISCES (Person.AstrologicalSign), as the texts' "signs" list names them. */
    static final int SIGNS = 12;
    static final Pattern PLACEHOLDER = Pattern.compile("\\{([a-z0-9.]+)\\}");

    interface Endpoint {
        void answer(HttpExchange exchange, Map<String, String> query) throws IOException;
    }

    static final Map<String, Endpoint> ENDPOINTS = Map.ofEntries(
            Map.entry("/horoscope_getDataAndAdType", Server::dailyText),
            Map.entry("/horoscope/daily", Server::loveAndWork),
            Map.entry("/adm/srvcmd.php", Server::updateNotice),
            Map.entry("/get_app_cascades", Server::cascades),
            Map.entry("/popups.php", Server::popups),
            Map.entry("/appmenusws.php", Server::moreApps),
            Map.entry("/json/", Server::geoip),
            Map.entry("/info/country", Server::country),
            Map.entry("/add_bugreport.php", Server::bugReport),
            Map.entry("/webapps/webapps_ads.php", Server::banner),
            Map.entry("/multipage", Server::appsPage));

    static Path dir;
    static Properties data;
    static final Map<String, Properties> texts = new ConcurrentHashMap<>();
    static final AtomicInteger reports = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        dir = Path.of(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        data = load(dir.resolve("server.properties"));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) {
            keyStore.load(in, KEY_STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEY_STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : List.of(http, https)) {
            server.createContext("/", Server::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("Server: answering on http://127.0.0.1:80 and https://127.0.0.1:443 for the hosts in " + dir.resolve("hosts"));
    }

    static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (ENDPOINTS.containsKey(path)) {
                ENDPOINTS.get(path).answer(exchange, query);
            } else if (path.endsWith("/picture") || path.startsWith("/picture/")) {
                picture(exchange, path);
            } else {
                reply(exchange, 404, "text/plain; charset=utf-8", "No such page: " + path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // ---- horoscope content

    /**
     * The daily text: OK§hash§adType§rate§date§ then one section per sign (ARIES..PISCES), each
     * "title|text^title|text^title|text" for the three decans, for the requested day, language and sex.
     * A request the server can't answer gets a body that is not OK§....
     */
    static void dailyText(HttpExchange exchange, Map<String, String> query) throws IOException {
        Properties t = texts(query.get("lang"));
        LocalDate date = date(query);
        String sex = "f".equals(query.get("sex")) ? "f" : "m";
        String body;
        if (date == null) {
            body = "ERROR§invalid date";
        } else if (!published(date)) {
            body = "ERROR§no horoscope published for " + date;
        } else if (t == null) {
            body = "ERROR§no horoscope in language " + query.get("lang");
        } else {
            StringBuilder b = new StringBuilder("OK§").append(Integer.toHexString(Objects.hash(t.getProperty("lang"), date, sex)))
                    .append('§').append(AD_TYPE).append('§').append("on".equals(query.get("rate")) ? "on" : "off").append('§').append(date);
            for (int sign = 0; sign < SIGNS; sign++) {
                b.append('§');
                for (int decan = 0; decan < 3; decan++) {
                    Map<String, String> vars = vars(t, date, sign, decan, sex);
                    b.append(decan > 0 ? "^" : "").append(fill(t, "{title}", vars)).append('|')
                            .append(fill(t, "{text}", vars, date, sign, decan, sex));
                }
            }
            body = b.toString();
        }
        reply(exchange, 200, "text/plain; charset=utf-8", body);
    }

    /**
     * Love and work of a day for the twelve signs (ARIES..PISCES), love quality 1..5. Errors carry a code:
     * 1 invalid request, 2 day outside the published interval, 3 no data (language).
     */
    static void loveAndWork(HttpExchange exchange, Map<String, String> query) throws IOException {
        LocalDate date = date(query);
        Properties t = texts(query.get("lang"));
        if (date == null || query.get("lang") == null) {
            error(exchange, 400, 1, "year, month, day and lang make a request");
        } else if (!published(date)) {
            error(exchange, 400, 2, "no horoscope published for " + date);
        } else if (t == null) {
            error(exchange, 404, 3, "no horoscope in language " + query.get("lang"));
        } else {
            List<Object> general = new ArrayList<>(), love = new ArrayList<>(), work = new ArrayList<>();
            for (int sign = 0; sign < SIGNS; sign++) {
                Map<String, String> vars = vars(t, date, sign, 0, "");
                int quality = 1 + new SplittableRandom(Objects.hash("quality", date, sign)).nextInt(5);
                general.add(map("title", fill(t, "{general.title}", vars), "text", fill(t, "{general.text}", vars, date, sign)));
                love.add(map("text", fill(t, "{love." + quality + "}", vars, date, sign), "quality", quality));
                work.add(map("text", fill(t, "{work}", vars, date, sign)));
            }
            exchange.getResponseHeaders().set("Cache-Control", "max-age=3600");
            reply(exchange, 200, "application/json; charset=utf-8", json(map("status", true,
                    "data", map("horoscope_general", general, "horoscope_love", love, "horoscope_work", work))));
        }
    }

    static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        reply(exchange, status, "application/json; charset=utf-8", json(map("status", false, "code", code, "message", message)));
    }

    static Map<String, String> vars(Properties t, LocalDate date, int sign, int decan, String sex) {
        String day = date.format(DateTimeFormatter.ofPattern(t.getProperty("date"), Locale.forLanguageTag(t.getProperty("lang"))));
        return Map.of("sign", t.getProperty("signs").split("\\|")[sign], "decan", t.getProperty("decans").split("\\|")[decan],
                "date", day, "sex", sex);
    }

    /**
     * Fills each {name} of the template from vars, else with one entry of the text list "name" (or
     * "name.m"/"name.f" for the sex when there is one), picked by the seed, itself filled in turn.
     */
    static String fill(Properties t, String template, Map<String, String> vars, Object... seed) {
        Matcher m = PLACEHOLDER.matcher(template);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String name = m.group(1);
            String value = vars.get(name);
            if (value == null) {
                String[] list = t.getProperty(name + "." + vars.get("sex"), t.getProperty(name)).split("\\|");
                value = fill(t, list[new SplittableRandom(Objects.hash(name, Arrays.hashCode(seed))).nextInt(list.length)], vars, seed);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return m.appendTail(out).toString();
    }

    static LocalDate date(Map<String, String> query) {
        try {
            return LocalDate.of(Integer.parseInt(query.get("year")), Integer.parseInt(query.get("month")), Integer.parseInt(query.get("day")));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean published(LocalDate date) {
        return Math.abs(ChronoUnit.DAYS.between(LocalDate.now(), date)) <= DAYS_PUBLISHED;
    }

    /** The texts of a language ("fr_FR" -> texts/fr.properties), or null when the server has none. */
    static Properties texts(String lang) {
        String code = lang == null || lang.length() < 2 ? "" : lang.substring(0, 2).toLowerCase(Locale.ROOT);
        Path file = dir.resolve("texts").resolve(code + ".properties");
        if (!code.matches("[a-z]{2}") || !Files.exists(file)) {
            return null;
        }
        return texts.computeIfAbsent(code, c -> {
            Properties p = load(file);
            p.setProperty("lang", c);
            return p;
        });
    }

    static Properties textsOrEnglish(String lang) {
        Properties t = texts(lang);
        return t != null ? t : texts("en");
    }

    // ---- app and back office

    /** The notice shown after an update: delay (s), title, text, expiration; {} for an app the server doesn't know. */
    static void updateNotice(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (!"getappnotif".equals(query.get("cmd"))) {
            reply(exchange, 400, "text/plain; charset=utf-8", "Unknown command " + query.get("cmd"));
            return;
        }
        Map<String, Object> notice = new LinkedHashMap<>();
        String[] app = app(query.get("app"));
        if (app != null) {
            Properties t = textsOrEnglish(query.get("lang"));
            Map<String, String> vars = Map.of("app", app[0], "version", query.getOrDefault("v", ""));
            notice.put("delay", 60);
            notice.put("title", fill(t, "{update.title}", vars));
            notice.put("text", fill(t, "{update.text}", vars));
            notice.put("expiration", LocalDateTime.now().plusDays(7).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        }
        reply(exchange, 200, "application/json; charset=utf-8", json(notice));
    }

    /** The ad cascade of each place of an app: network codes in order of trial. */
    static void cascades(HttpExchange exchange, Map<String, String> query) throws IOException {
        String rows = data.getProperty("cascades." + query.get("package"));
        List<Object> content = new ArrayList<>();
        for (String row : rows == null ? new String[0] : rows.split(";")) {
            String[] placeAndCodes = row.split(":");
            List<Object> codes = Arrays.stream(placeAndCodes[1].split(",")).map(Integer::valueOf).collect(Collectors.toList());
            content.add(map("place", Integer.valueOf(placeAndCodes[0]), "cascade", codes));
        }
        reply(exchange, 200, "application/json; charset=utf-8", json(rows == null ? map("success", false) : map("success", true, "content", content)));
    }

    /** How often an app may show each popup type: count and again_min_delay (s). */
    static void popups(HttpExchange exchange, Map<String, String> query) throws IOException {
        String rows = data.getProperty("popups." + query.get("app"));
        Map<String, Object> popups = new LinkedHashMap<>();
        for (String row : rows == null ? new String[0] : rows.split(";")) {
            String[] typeAndLimits = row.split("[:,]");
            popups.put(typeAndLimits[0], map("count", Integer.valueOf(typeAndLimits[1]), "again_min_delay", Integer.valueOf(typeAndLimits[2])));
        }
        reply(exchange, 200, "application/json; charset=utf-8", json(rows == null ? map("success", false) : map("success", true, "content", map("popups", popups))));
    }

    /** The more-apps menu of an app: the other apps published on its store, then the "allapps" and "idmobile" buttons. */
    static void moreApps(HttpExchange exchange, Map<String, String> query) throws IOException {
        List<Object> apps = new ArrayList<>();
        for (String bundle : apps()) {
            if (!bundle.equals(query.get("bundle")) && Arrays.asList(app(bundle)[1].split(",")).contains(query.get("store"))) {
                apps.add(bundle);
            }
        }
        apps.add("allapps");
        apps.add("idmobile");
        boolean known = app(query.get("bundle")) != null;
        reply(exchange, 200, "application/json; charset=utf-8", json(known ? map("success", true, "content", map("apps", apps)) : map("success", false)));
    }

    /** A bug report: a message or usage infos (base64 JSON) are needed; the answer gives the report's number. */
    static void bugReport(HttpExchange exchange, Map<String, String> query) throws IOException {
        String message = query.getOrDefault("message", ""), usage = query.getOrDefault("usageInfos", "");
        try {
            usage = new String(Base64.getMimeDecoder().decode(usage), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            reply(exchange, 400, "application/json; charset=utf-8", json(map("success", false, "error", "usageInfos is not base64")));
            return;
        }
        if (message.isEmpty() && usage.isEmpty()) {
            reply(exchange, 400, "application/json; charset=utf-8", json(map("success", false, "error", "empty report")));
            return;
        }
        int id = reports.incrementAndGet();
        System.out.println("Server: bug report " + id + " from " + query.getOrDefault("email", "-") + ": " + message + " " + usage);
        reply(exchange, 200, "application/json; charset=utf-8", json(map("success", true, "content", map("id", id))));
    }

    // ---- geo-IP

    /** freegeoip: the caller's address, with its country and the country's centre when known. */
    static void geoip(HttpExchange exchange, Map<String, String> query) throws IOException {
        InetAddress address = exchange.getRemoteAddress().getAddress();
        Map<String, Object> answer = map("ip", address.getHostAddress());
        String country = country(address);
        if (country != null) {
            String[] centre = data.getProperty("country." + country).split(",");
            answer.putAll(map("country_code", country, "latitude", Double.valueOf(centre[0]), "longitude", Double.valueOf(centre[1])));
        }
        reply(exchange, 200, "application/json; charset=utf-8", json(answer));
    }

    /** The caller's country code alone (two letters, no newline). */
    static void country(HttpExchange exchange, Map<String, String> query) throws IOException {
        String country = country(exchange.getRemoteAddress().getAddress());
        reply(exchange, country != null ? 200 : 404, "text/plain; charset=utf-8", country != null ? country : "Unknown address");
    }

    /** This machine and its network are placed in the country of the server's locale. */
    static String country(InetAddress address) {
        String country = Locale.getDefault().getCountry();
        boolean local = address.isLoopbackAddress() || address.isSiteLocalAddress();
        return local && data.containsKey("country." + country) ? country : null;
    }

    // ---- pages and pictures

    /** The house-ad banner: one of the apps, chosen from the product, version and day, opened through mogo:extlink:. */
    static void banner(HttpExchange exchange, Map<String, String> query) throws IOException {
        List<String> apps = apps();
        String bundle = apps.get(new SplittableRandom(Objects.hash(query.get("prod_id"), query.get("version"), LocalDate.now())).nextInt(apps.size()));
        String text = fill(textsOrEnglish(query.get("lang")), "{banner}", Map.of("app", app(bundle)[0]));
        reply(exchange, 200, "text/html; charset=utf-8", "<html><body style=\"margin:0;background:#000\">" + link(bundle, text) + "</body></html>");
    }

    /** The old app's "our applications" page: every app, with its store link. */
    static void appsPage(HttpExchange exchange, Map<String, String> query) throws IOException {
        Properties t = textsOrEnglish(query.get("lang"));
        StringBuilder page = new StringBuilder("<html><body style=\"background:#000\"><h2 style=\"color:#fff\">").append(t.getProperty("apps.title")).append("</h2>");
        for (String bundle : apps()) {
            page.append(link(bundle, app(bundle)[0]));
        }
        reply(exchange, 200, "text/html; charset=utf-8", page.append("</body></html>").toString());
    }

    static String link(String bundle, String text) {
        return "<a href=\"mogo:extlink:market://details?id=" + bundle + "\" style=\"display:block;color:#fff;font:bold 18px sans-serif;"
                + "text-align:center;line-height:50px\">" + text + "</a>";
    }

    /** A profile picture: a plain silhouette whose colours follow the path (one person, one picture). */
    static void picture(HttpExchange exchange, String path) throws IOException {
        BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color colour = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.75f);
        g.setColor(colour);
        g.fillRect(0, 0, 128, 128);
        g.setColor(colour.brighter().brighter());
        g.fillOval(40, 18, 48, 48);
        g.fillOval(16, 74, 96, 96);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        reply(exchange, 200, "image/jpeg", jpeg.toByteArray());
    }

    // ---- plumbing

    /** Packages of the apps the back office knows, sorted. */
    static List<String> apps() {
        return data.stringPropertyNames().stream().filter(k -> k.startsWith("app.")).map(k -> k.substring(4)).sorted()
                .collect(Collectors.toList());
    }

    /** {name, stores} of an app, or null when the back office doesn't know it. */
    static String[] app(String bundle) {
        String row = data.getProperty("app." + bundle);
        return row == null ? null : row.split(";");
    }

    static Properties load(Path file) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Properties properties = new Properties();
            properties.load(reader);
            return properties;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String json(Object value) {
        if (value instanceof Map) {
            return ((Map<?, ?>) value).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        }
        if (value instanceof List) {
            return ((List<?>) value).stream().map(Server::json).collect(Collectors.joining(",", "[", "]"));
        }
        if (value instanceof String) {
            StringBuilder s = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                s.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return s.append('"').toString();
        }
        return String.valueOf(value);
    }

    static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}

// Stand-in for the IPTV provider's server (an Xtream Codes panel), which can't be had here: a
// small working replacement on the JDK's HttpServer, bound to 127.0.0.1. Every answer is computed
// from catalogue.json (accounts, categories, live channels with the titles their EPG cycles
// through, movies, series with seasons and episodes) and the request:
//   /player_api.php?username=&password=[&action=...]   login (user_info + server_info) and the
//       actions the app calls: get_{live,vod,series}_categories, get_live_streams,
//       get_vod_streams, get_series (category_id filters), get_series_info (series_id),
//       get_vod_info (vod_id), get_short_epg (stream_id, limit), get_simple_data_table (stream_id);
//       GET query or POST form. Wrong credentials give {"user_info":{"auth":0}}.
//   /get.php?username=&password=&type=m3u_plus|m3u&output=ts|m3u8   the M3U playlist
//   /xmltv.php?username=&password=                                  the XMLTV EPG
//   /live/U/P/ID.ts|m3u8, /movie/U/P/ID.EXT, /series/U/P/EPISODE_ID.EXT,
//   /timeshift/U/P/DURATION/START/ID.ts                              the streams (generated media)
//   /images/NAME.png                                                 posters and logos
//   /speedtest/..., /vpn/...   the speed-test and VPN-profile stand-ins (SpeedTestServer, VpnProfiles)
// The EPG: each channel's titles follow one another in slots of programme_minutes, aligned to
// the epoch (UTC), from tv_archive_duration days back (archived, when tv_archive is 1) to one day
// ahead. Tests start it in-process (start(0) takes a free port); main() starts it alone.
package stubs.provider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ProviderServer {
    /**
     * For timeshift, the two extra path segments (DURATION and START) are matched but not
     * captured, so an archive request gets the same generated media as a live one. A panel serves
     * the recorded span that those segments name.
     */
    private static final Pattern MEDIA = Pattern.compile("/(live|movie|series|timeshift)/([^/]+)/([^/]+)/(?:[^/]+/[^/]+/)?(\\d+)\\.(\\w+)");
    private static final int SECONDS_PER_DAY = 86400;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final JsonObject catalogue;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "provider-server");
        t.setDaemon(true);
        return t;
    });
    private final long startedAt = System.currentTimeMillis() / 1000;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private ProviderServer(int port, JsonObject catalogue) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.createContext("/speedtest/", SpeedTestServer::handle);
        server.createContext("/vpn/", VpnProfiles::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on port (0: a free one) with the catalogue shipped beside this class. */
    public static ProviderServer start(int port) throws IOException {
        try (InputStream in = ProviderServer.class.getResourceAsStream("catalogue.json")) {
            if (in == null) throw new IOException("catalogue.json is not on the classpath");
            return new ProviderServer(port, GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class));
        }
    }

    /** Port from the first argument or -Dprovider.port (default 8080). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("provider.port", 8080);
        System.out.println("provider server on " + start(port).getBaseUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The URL to type at login, e.g. "http://127.0.0.1:8080/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The requests served so far, as "METHOD path?query". */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            Map<String, String> params = parseForm(query);
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
            JsonObject account = account(params.get("username"), params.get("password"));
            Matcher media = MEDIA.matcher(path);
            if (path.equals("/player_api.php")) {
                send(ex, 200, "application/json", GSON.toJson(playerApi(account, params, base)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/get.php") || path.equals("/xmltv.php")) {
                if (account == null) {
                    send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/get.php")) {
                    send(ex, 200, "audio/x-mpegurl", m3u(params, base).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/xml", xmltv().getBytes(StandardCharsets.UTF_8));
                }
            } else if (media.matches()) {
                media(ex, media, base);
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- player_api.php

    private JsonElement playerApi(JsonObject account, Map<String, String> p, String base) {
        if (account == null) {
            return obj("user_info", obj("auth", 0));
        }
        String action = p.getOrDefault("action", "");
        String categoryId = p.get("category_id");
        switch (action) {
            case "":
                return login(account, base);
            case "get_live_categories":
                return catalogue.getAsJsonArray("live_categories");
            case "get_vod_categories":
                return catalogue.getAsJsonArray("vod_categories");
            case "get_series_categories":
                return catalogue.getAsJsonArray("series_categories");
            case "get_live_streams":
            case "get_vod_streams":
            case "get_series": {
                String list = action.equals("get_live_streams") ? "live" : action.equals("get_vod_streams") ? "movies" : "series";
                JsonArray streams = new JsonArray();
                int num = 0;
                for (JsonElement e : catalogue.getAsJsonArray(list)) {
                    num++;
                    JsonObject item = e.getAsJsonObject();
                    if (categoryId == null || categoryId.isEmpty() || categoryId.equals(str(item, "category_id"))) {
                        streams.add(list.equals("live") ? liveStream(item, num, base) : list.equals("movies") ? movie(item, num, base) : series(item, num, base));
                    }
                }
                return streams;
            }
            case "get_vod_info": {
                JsonObject movie = find("movies", "stream_id", p.get("vod_id"));
                return movie == null ? new JsonObject() : vodInfo(movie, base);
            }
            case "get_series_info": {
                JsonObject series = find("series", "series_id", p.get("series_id"));
                return series == null ? new JsonObject() : seriesInfo(series, base);
            }
            case "get_short_epg":
            case "get_simple_data_table": {
                // the short EPG: the current and next programmes (limit, default 4); the data
                // table: the channel's whole schedule, with now_playing and has_archive
                JsonObject channel = find("live", "stream_id", p.get("stream_id"));
                boolean table = action.equals("get_simple_data_table");
                int limit = table ? Integer.MAX_VALUE : parseInt(p.get("limit"), 4);
                if (limit == 0) limit = 4; // as on a panel, a limit of 0 means the default
                JsonArray listings = new JsonArray();
                long now = System.currentTimeMillis() / 1000;
                if (channel != null) {
                    for (long[] slot : schedule(channel)) {
                        if (listings.size() >= limit) break;
                        if (table || slot[1] > now) listings.add(epgListing(channel, slot, now, table));
                    }
                }
                return obj("epg_listings", listings);
            }
            default:
                return new JsonArray();
        }
    }

    private JsonObject login(JsonObject account, String base) {
        long now = System.currentTimeMillis() / 1000;
        long expDate = startedAt + account.get("valid_days").getAsLong() * SECONDS_PER_DAY;
        String hostPort = base.substring("http://".length(), base.length() - 1);
        int colon = hostPort.lastIndexOf(':');
        // active_cons is always "0", and max_connections is only reported, never enforced: any
        // number of streams may be open at once. A panel counts the streams that are open and
        // reports that count.
        return obj("user_info", obj("username", str(account, "username"), "password", str(account, "password"), "message", "",
                        "auth", 1, "status", expDate < now ? "Expired" : str(account, "status"), "exp_date", String.valueOf(expDate),
                        "is_trial", str(account, "is_trial"), "active_cons", "0", "created_at", String.valueOf(startedAt - 30L * SECONDS_PER_DAY),
                        "max_connections", str(account, "max_connections"), "allowed_output_formats", arr("m3u8", "ts")),
                "server_info", obj("url", colon < 0 ? hostPort : hostPort.substring(0, colon), "port", colon < 0 ? "80" : hostPort.substring(colon + 1),
                        "https_port", "443", "server_protocol", "http", "rtmp_port", "0", "timezone", "UTC",
                        "timestamp_now", now, "time_now", format("yyyy-MM-dd HH:mm:ss", now)));
    }

    private JsonObject liveStream(JsonObject ch, int num, String base) {
        return obj("num", num, "name", str(ch, "name"), "stream_type", "live", "stream_id", ch.get("stream_id"),
                "stream_icon", base + "images/live-" + str(ch, "stream_id") + ".png", "epg_channel_id", str(ch, "epg_channel_id"),
                "added", String.valueOf(startedAt - 30L * SECONDS_PER_DAY), "category_id", str(ch, "category_id"), "custom_sid", "",
                "tv_archive", ch.get("tv_archive"), "direct_source", "", "tv_archive_duration", ch.has("tv_archive_duration") ? ch.get("tv_archive_duration") : 0);
    }

    private JsonObject movie(JsonObject m, int num, String base) {
        return obj("num", num, "name", str(m, "name"), "stream_type", "movie", "stream_id", m.get("stream_id"),
                "stream_icon", base + "images/movie-" + str(m, "stream_id") + ".png", "rating", str(m, "rating"),
                "rating_5based", Double.parseDouble(str(m, "rating")) / 2, "added", String.valueOf(startedAt - 7L * SECONDS_PER_DAY),
                "category_id", str(m, "category_id"), "container_extension", str(m, "container_extension"), "custom_sid", "", "direct_source", "");
    }

    private JsonObject series(JsonObject s, int num, String base) {
        JsonObject o = obj("num", num, "name", str(s, "name"), "series_id", s.get("series_id"),
                "cover", base + "images/series-" + str(s, "series_id") + ".png", "last_modified", String.valueOf(startedAt - SECONDS_PER_DAY),
                "rating_5based", Double.parseDouble(str(s, "rating")) / 2, "backdrop_path", arr(base + "images/series-" + str(s, "series_id") + "-backdrop.png"),
                "episode_run_time", str(s, "episode_minutes"));
        for (String key : new String[]{"plot", "cast", "director", "genre", "releaseDate", "rating", "youtube_trailer", "category_id"}) {
            o.addProperty(key, str(s, key));
        }
        return o;
    }

    private JsonObject vodInfo(JsonObject m, String base) {
        int secs = m.get("duration_secs").getAsInt();
        String image = base + "images/movie-" + str(m, "stream_id") + ".png";
        JsonObject info = obj("movie_image", image, "cover_big", image, "name", str(m, "name"), "o_name", str(m, "name"),
                "description", str(m, "plot"), "actors", str(m, "cast"), "duration_secs", secs,
                "duration", String.format(Locale.US, "%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60),
                "backdrop_path", arr(base + "images/movie-" + str(m, "stream_id") + "-backdrop.png"));
        for (String key : new String[]{"plot", "cast", "director", "genre", "releasedate", "rating", "youtube_trailer"}) {
            info.addProperty(key, str(m, key));
        }
        return obj("info", info, "movie_data", obj("stream_id", m.get("stream_id"), "name", str(m, "name"),
                "added", String.valueOf(startedAt - 7L * SECONDS_PER_DAY), "category_id", str(m, "category_id"),
                "container_extension", str(m, "container_extension"), "custom_sid", "", "direct_source", ""));
    }

    private JsonObject seriesInfo(JsonObject s, String base) {
        JsonArray seasons = new JsonArray();
        JsonObject episodes = new JsonObject();
        int minutes = s.get("episode_minutes").getAsInt();
        for (JsonElement se : s.getAsJsonArray("seasons")) {
            int number = se.getAsJsonObject().get("season_number").getAsInt();
            JsonArray titles = se.getAsJsonObject().getAsJsonArray("episodes");
            seasons.add(obj("season_number", number, "name", "Season " + number, "episode_count", titles.size(),
                    "cover", base + "images/series-" + str(s, "series_id") + ".png"));
            JsonArray list = new JsonArray();
            for (int i = 0; i < titles.size(); i++) {
                String id = String.valueOf(episodeId(s, number, i + 1));
                String title = titles.get(i).getAsString();
                list.add(obj("id", id, "episode_num", i + 1,
                        "title", String.format(Locale.US, "%s - S%02dE%02d - %s", str(s, "name"), number, i + 1, title),
                        "container_extension", str(s, "container_extension"),
                        "info", obj("movie_image", base + "images/episode-" + id + ".png",
                                "plot", title + ": episode " + (i + 1) + " of " + str(s, "name") + ", season " + number + ".",
                                "releasedate", str(s, "releaseDate"), "rating", str(s, "rating"), "name", title, "duration_secs", minutes * 60,
                                "duration", String.format(Locale.US, "%02d:%02d:00", minutes / 60, minutes % 60)),
                        "custom_sid", "", "added", String.valueOf(startedAt - SECONDS_PER_DAY), "season", number, "direct_source", ""));
            }
            episodes.add(String.valueOf(number), list);
        }
        JsonObject info = series(s, 0, base);
        info.remove("num");
        info.remove("series_id");
        return obj("seasons", seasons, "info", info, "episodes", episodes);
    }

    // An episode's stream id: series 301, season 2, episode 3 -> 301203.
    private static long episodeId(JsonObject series, int season, int episode) {
        return series.get("series_id").getAsLong() * 1000 + season * 100L + episode;
    }

    /** Every episode of series as {season, episode number from 1, stream id}. */
    private static List<long[]> episodes(JsonObject series) {
        List<long[]> list = new ArrayList<>();
        for (JsonElement se : series.getAsJsonArray("seasons")) {
            int number = se.getAsJsonObject().get("season_number").getAsInt();
            for (int i = 1; i <= se.getAsJsonObject().getAsJsonArray("episodes").size(); i++) {
                list.add(new long[]{number, i, episodeId(series, number, i)});
            }
        }
        return list;
    }

    // ---- EPG

    /** The channel's programme slots {start, stop, title index} in epoch seconds, oldest first. */
    private static List<long[]> schedule(JsonObject ch) {
        long slot = ch.get("programme_minutes").getAsLong() * 60;
        int titles = ch.getAsJsonArray("programmes").size();
        long now = System.currentTimeMillis() / 1000;
        long archiveDays = ch.get("tv_archive").getAsInt() == 1 ? ch.get("tv_archive_duration").getAsLong() : 0;
        List<long[]> slots = new ArrayList<>();
        for (long start = (now - archiveDays * SECONDS_PER_DAY) / slot * slot; start < now + SECONDS_PER_DAY; start += slot) {
            slots.add(new long[]{start, start + slot, (start / slot) % titles});
        }
        return slots;
    }

    private static JsonObject epgListing(JsonObject ch, long[] slot, long now, boolean table) {
        String title = ch.getAsJsonArray("programmes").get((int) slot[2]).getAsString();
        Base64.Encoder b64 = Base64.getEncoder();
        JsonObject o = obj("id", str(ch, "stream_id") + slot[0], "epg_id", str(ch, "stream_id"),
                "title", b64.encodeToString(title.getBytes(StandardCharsets.UTF_8)), "lang", "en",
                "start", format("yyyy-MM-dd HH:mm:ss", slot[0]), "end", format("yyyy-MM-dd HH:mm:ss", slot[1]),
                "description", b64.encodeToString(description(ch, title).getBytes(StandardCharsets.UTF_8)),
                "channel_id", str(ch, "epg_channel_id"), "start_timestamp", String.valueOf(slot[0]), "stop_timestamp", String.valueOf(slot[1]));
        if (table) {
            o.addProperty("now_playing", slot[0] <= now && now < slot[1] ? 1 : 0);
            o.addProperty("has_archive", ch.get("tv_archive").getAsInt() == 1 && slot[1] <= now ? 1 : 0);
        }
        return o;
    }

    private static String description(JsonObject ch, String title) {
        return title + " on " + str(ch, "name") + ".";
    }

    private String xmltv() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"provider-stand-in\">\n");
        for (JsonElement e : catalogue.getAsJsonArray("live")) {
            JsonObject ch = e.getAsJsonObject();
            xml.append("  <channel id=\"").append(xml(str(ch, "epg_channel_id"))).append("\"><display-name>")
                    .append(xml(str(ch, "name"))).append("</display-name></channel>\n");
        }
        for (JsonElement e : catalogue.getAsJsonArray("live")) {
            JsonObject ch = e.getAsJsonObject();
            for (long[] slot : schedule(ch)) {
                String title = ch.getAsJsonArray("programmes").get((int) slot[2]).getAsString();
                xml.append("  <programme start=\"").append(format("yyyyMMddHHmmss", slot[0])).append(" +0000\" stop=\"")
                        .append(format("yyyyMMddHHmmss", slot[1])).append(" +0000\" channel=\"").append(xml(str(ch, "epg_channel_id")))
                        .append("\"><title>").append(xml(title)).append("</title><desc>").append(xml(description(ch, title)))
                        .append("</desc></programme>\n");
            }
        }
        return xml.append("</tv>\n").toString();
    }

    // ---- M3U playlist

    private String m3u(Map<String, String> p, String base) {
        boolean plus = !"m3u".equals(p.get("type"));
        String live = "m3u8".equals(p.get("output")) ? "m3u8" : "ts";
        String auth = p.get("username") + "/" + p.get("password") + "/";
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        for (JsonElement e : catalogue.getAsJsonArray("live")) {
            JsonObject ch = e.getAsJsonObject();
            entry(m3u, plus, str(ch, "epg_channel_id"), str(ch, "name"), base + "images/live-" + str(ch, "stream_id") + ".png",
                    categoryName("live_categories", ch), base + "live/" + auth + str(ch, "stream_id") + "." + live);
        }
        for (JsonElement e : catalogue.getAsJsonArray("movies")) {
            JsonObject m = e.getAsJsonObject();
            entry(m3u, plus, "", str(m, "name"), base + "images/movie-" + str(m, "stream_id") + ".png",
                    categoryName("vod_categories", m), base + "movie/" + auth + str(m, "stream_id") + "." + str(m, "container_extension"));
        }
        for (JsonElement e : catalogue.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            for (long[] ep : episodes(s)) {
                entry(m3u, plus, "", String.format(Locale.US, "%s S%02d E%02d", str(s, "name"), ep[0], ep[1]),
                        base + "images/series-" + str(s, "series_id") + ".png", categoryName("series_categories", s),
                        base + "series/" + auth + ep[2] + "." + str(s, "container_extension"));
            }
        }
        return m3u.toString();
    }

    private static void entry(StringBuilder m3u, boolean plus, String id, String name, String logo, String group, String url) {
        m3u.append("#EXTINF:-1");
        if (plus) {
            m3u.append(" tvg-id=\"").append(id).append("\" tvg-name=\"").append(name).append("\" tvg-logo=\"").append(logo)
                    .append("\" group-title=\"").append(group).append('"');
        }
        m3u.append(',').append(name).append('\n').append(url).append('\n');
    }

    private String categoryName(String categories, JsonObject item) {
        for (JsonElement c : catalogue.getAsJsonArray(categories)) {
            if (str(c.getAsJsonObject(), "category_id").equals(str(item, "category_id"))) return str(c.getAsJsonObject(), "category_name");
        }
        return "";
    }

    // ---- streams: an HLS playlist, an MPEG-TS of silent MP3 audio, or the silent MP3 itself

    private void media(HttpExchange ex, Matcher m, String base) throws IOException {
        String kind = m.group(1), id = m.group(4), ext = m.group(5);
        if (account(m.group(2), m.group(3)) == null) {
            send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean known = kind.equals("movie") ? find("movies", "stream_id", id) != null
                : kind.equals("series") ? episodeExists(id) : find("live", "stream_id", id) != null;
        if (!known) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else if (ext.equals("m3u8")) {
            String segment = base + ex.getRequestURI().getPath().substring(1).replaceAll("\\.m3u8$", ".ts");
            // The playlist has one two-second segment and ends with EXT-X-ENDLIST, so a player
            // treats even a live channel as a finished recording that stops after one segment. A
            // live HLS playlist has no ENDLIST and keeps adding segments.
            String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2.0,\n" + segment + "\n#EXT-X-ENDLIST\n";
            send(ex, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
        } else if (ext.equals("ts")) {
            // The stream id plays no part in the body: any known channel, movie or episode asked
            // for as .ts gets MediaFiles.transportStream(). A panel streams that item's own
            // content.
            sendRange(ex, "video/mp2t", MediaFiles.transportStream());
        } else {
            // Every extension other than m3u8 and ts (a movie's mp4 or mkv, an episode's
            // container_extension) gets the same MP3 body, sent as audio/mpeg. A panel serves the
            // title's own file in the container the URL names.
            sendRange(ex, "audio/mpeg", MediaFiles.silentMp3());
        }
    }

    private boolean episodeExists(String id) {
        for (JsonElement e : catalogue.getAsJsonArray("series")) {
            for (long[] ep : episodes(e.getAsJsonObject())) {
                if (String.valueOf(ep[2]).equals(id)) return true;
            }
        }
        return false;
    }

    // A solid square in a colour taken from the file name, so each item has its own picture.
    private static byte[] png(String path) throws IOException {
        int rgb = path.hashCode() & 0x7F7F7F | 0x404040;
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- helpers

    private JsonObject account(String username, String password) {
        for (JsonElement e : catalogue.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "username").equals(username) && str(a, "password").equals(password)) return a;
        }
        return null;
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : catalogue.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A JSON object of key, value pairs; values are JSON elements, strings, numbers or booleans. */
    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonArray arr(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String format(String pattern, long epochSeconds) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(epochSeconds * 1000));
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    // Honours "Range: bytes=FROM-[TO]", which players send to resume or seek.
    private static void sendRange(HttpExchange ex, String type, byte[] body) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher r = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (r == null || !r.matches()) {
            send(ex, 200, type, body);
            return;
        }
        int from = (int) Math.min(Long.parseLong(r.group(1)), body.length);
        int to = r.group(2).isEmpty() ? body.length - 1 : (int) Math.min(Long.parseLong(r.group(2)), body.length - 1);
        if (from >= body.length || to < from) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(body, from, part, 0, part.length);
        send(ex, 206, type, part);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}

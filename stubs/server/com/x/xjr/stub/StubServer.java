/*
 * Stand-in for the app's REST back end, which can't be had here. Written from the app's callers
 * (Constants' URLs and the beans Gson fills): it keeps users, tokens, favourites, plays and daily
 * watched time in memory, seeded from seed.json beside it, and serves solid-colour poster PNGs it
 * makes and, when given one, an update folder.
 */
package com.x.xjr.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.LongSupplier;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {

    public static final String BASE = "/xj2/tv/v1/";

    /**
     * One device's state: favourites newest first, the open play, plays and watched seconds.
     */
    private static class User {
        List<Integer> favs = new ArrayList<>();
        int openVideo = -1;
        long openAt;
        Map<Integer, Long> lastPlay = new HashMap<>();
        TreeMap<String, Long> days = new TreeMap<>();
    }

    private final Gson mGson = new Gson();
    private final JsonObject mSeed;
    private final Map<Integer, JsonObject> mVideos = new LinkedHashMap<>();
    private final Map<String, User> mUsers = new HashMap<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final Map<Integer, Integer> mPlayCounts = new HashMap<>();
    private final LongSupplier mClock;
    private final File mUpdateDir;
    private HttpServer mServer;
    private int mPort;

    /**
     * @param clock     milliseconds of wall time, so the host can give its own clock
     * @param updateDir folder served under /update, offered as config.upgrade; null for none
     */
    public StubServer(LongSupplier clock, File updateDir) {
        mClock = clock;
        mUpdateDir = updateDir;
        mSeed = mGson.fromJson(new InputStreamReader(StubServer.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement e : mSeed.getAsJsonArray("videos")) {
            mVideos.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
    }

    /**
     * Listens on 127.0.0.1 at port (0 for a free one, then the same port on later starts).
     */
    public synchronized void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
        mPort = mServer.getAddress().getPort();
    }

    public synchronized void start() throws IOException {
        start(mPort);
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /**
     * Every issued token stops being accepted, as when sessions expire.
     */
    public synchronized void expireTokens() {
        mTokens.clear();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mPort + BASE;
    }

    private String root() {
        return "http://127.0.0.1:" + mPort;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
            } else if (path.startsWith("/update/") && mUpdateDir != null
                    && new File(mUpdateDir, path.substring(8)).isFile()) {
                byte[] body = Files.readAllBytes(new File(mUpdateDir, path.substring(8)).toPath());
                if (path.endsWith(".json")) {
                    // update lists name the APKs' addresses as ${server}/update/...
                    body = new String(body, StandardCharsets.UTF_8).replace("${server}", root()).getBytes(StandardCharsets.UTF_8);
                }
                send(ex, 200, "application/octet-stream", body);
            } else if (path.startsWith(BASE)) {
                Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
                params.putAll(parse(new String(readAll(ex), StandardCharsets.UTF_8)));
                Object reply = api(ex.getRequestMethod(), path.substring(BASE.length()), params,
                        ex.getRequestHeaders().getFirst("Authorization"));
                if (reply == null) {
                    send(ex, 401, "application/json", "{\"code\":401,\"msg\":\"unauthorized\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json", mGson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The reply for one API call; null means the caller is not signed in.
     */
    private synchronized Object api(String method, String path, Map<String, String> p, String token) {
        if (path.equals("passport/login") && method.equals("POST")) {
            String device = String.valueOf(p.get("dev_mac"));
            if (!mUsers.containsKey(device)) {
                mUsers.put(device, new User());
            }
            String newToken = UUID.randomUUID().toString();
            mTokens.put(newToken, mUsers.get(device));
            JsonObject data = new JsonObject();
            data.addProperty("token", newToken);
            return ok(data);
        }
        User user = token == null ? null : mTokens.get(token);
        if (user == null) {
            return null;
        }
        int start = intParam(p, "start", 0);
        int limit = intParam(p, "limit", 6);
        String today = day(mClock.getAsLong());
        if (path.equals("dimension")) {
            return ok(mSeed.get("menus"));
        } else if (path.equals("recommend")) {
            JsonObject rec = mSeed.getAsJsonObject("recommend");
            JsonObject data = new JsonObject();
            data.add("video", video(rec.get("video").getAsInt(), user));
            JsonArray posters = rec.getAsJsonArray("posters");
            for (int i = 0; i < posters.size(); i++) {
                JsonObject poster = posters.get(i).getAsJsonObject();
                JsonObject info = new JsonObject();
                info.addProperty("name", poster.get("name").getAsString());
                info.addProperty("small", root() + "/img/" + poster.get("small").getAsString() + ".png");
                info.addProperty("big", root() + "/img/" + poster.get("big").getAsString() + ".png");
                data.add("poster" + (i + 1), info);
            }
            return ok(data);
        } else if (path.equals("message/list")) {
            JsonArray list = new JsonArray();
            for (JsonElement m : mSeed.getAsJsonArray("messages")) {
                JsonObject info = new JsonObject();
                info.add("content", m);
                list.add(info);
            }
            return ok(list);
        } else if (path.equals("video")) {
            List<Integer> ids = new ArrayList<>();
            for (JsonObject v : mVideos.values()) {
                if (!p.containsKey("dim_id") || v.getAsJsonArray("dims").contains(mGson.toJsonTree(intParam(p, "dim_id", 0)))) {
                    ids.add(v.get("id").getAsInt());
                }
            }
            return ok(videos(ids, start, limit, user));
        } else if (path.equals("video/hot")) {
            List<Integer> ids = new ArrayList<>(mVideos.keySet());
            ids.sort((a, b) -> mPlayCounts.getOrDefault(b, 0) - mPlayCounts.getOrDefault(a, 0));
            return ok(videos(ids, start, limit, user));
        } else if (path.startsWith("video/")) {
            JsonObject v = video(toInt(path.substring(6), -1), user);
            return v == null ? fail("no such video") : ok(v);
        } else if (path.equals("fav") && method.equals("POST")) {
            int id = intParam(p, "video_id", -1);
            if (!mVideos.containsKey(id)) {
                return fail("no such video");
            }
            user.favs.remove(Integer.valueOf(id));
            user.favs.add(0, id);
            return ok(video(id, user));
        } else if (path.startsWith("fav/") && method.equals("DELETE")) {
            user.favs.remove(Integer.valueOf(toInt(path.substring(4), -1)));
            return ok(null);
        } else if (path.equals("fav")) {
            return ok(videos(user.favs, start, limit, user));
        } else if (path.equals("history") && method.equals("POST")) {
            int id = intParam(p, "video_id", -1);
            long now = mClock.getAsLong();
            String msg = "";
            if ("0".equals(p.get("action"))) {
                if (!mVideos.containsKey(id)) {
                    return fail("no such video");
                }
                user.openVideo = id;
                user.openAt = now;
                user.lastPlay.put(id, now);
                mPlayCounts.merge(id, 1, Integer::sum);
            } else if (user.openVideo >= 0) {
                user.days.merge(day(user.openAt), (now - user.openAt) / 1000, Long::sum);
                user.openVideo = -1;
            } else {
                msg = "no play is open";
            }
            JsonObject data = new JsonObject();
            data.addProperty("msg", msg);
            data.addProperty("today", user.days.getOrDefault(today, 0L));
            return ok(data);
        } else if (path.equals("history")) {
            List<Integer> ids = new ArrayList<>(user.lastPlay.keySet());
            ids.sort((a, b) -> Long.compare(user.lastPlay.get(b), user.lastPlay.get(a)));
            JsonArray list = videos(ids, start, limit, user);
            for (JsonElement e : list) {
                e.getAsJsonObject().addProperty("dtime", user.lastPlay.get(e.getAsJsonObject().get("id").getAsInt()) / 1000);
            }
            return ok(list);
        } else if (path.equals("my/list")) {
            JsonArray list = new JsonArray();
            List<Map.Entry<String, Long>> days = new ArrayList<>(user.days.descendingMap().entrySet());
            for (int i = Math.max(start, 0); i < days.size() && i < start + limit; i++) {
                Map.Entry<String, Long> d = days.get(i);
                JsonObject info = new JsonObject();
                info.addProperty("day", d.getKey());
                info.addProperty("duration", d.getValue());
                list.add(info);
            }
            return ok(list);
        } else if (path.equals("my/today")) {
            return ok(String.valueOf(user.days.getOrDefault(today, 0L)));
        } else if (path.equals("config")) {
            JsonObject data = new JsonObject();
            data.addProperty("cdn", mSeed.get("cdn").getAsInt());
            data.addProperty("used", user.days.getOrDefault(today, 0L));
            data.addProperty("upgrade", mUpdateDir == null ? "" : root() + "/update");
            return ok(data);
        }
        return fail("unknown request " + method + " " + path);
    }

    private JsonObject video(int id, User user) {
        JsonObject seed = mVideos.get(id);
        if (seed == null) {
            return null;
        }
        JsonObject v = new JsonObject();
        for (String key : new String[]{"id", "name", "desc", "coacher", "workshop", "publish_at"}) {
            v.add(key, seed.get(key));
        }
        v.addProperty("poster", root() + "/img/" + seed.get("color").getAsString() + ".png");
        v.addProperty("url", root() + "/media/" + id + ".mp4");
        v.addProperty("status", 0);
        v.addProperty("isFav", user.favs.contains(id));
        return v;
    }

    private JsonArray videos(List<Integer> ids, int start, int limit, User user) {
        JsonArray list = new JsonArray();
        for (int i = Math.max(start, 0); i < ids.size() && i < start + limit; i++) {
            list.add(video(ids.get(i), user));
        }
        return list;
    }

    private static JsonObject ok(Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "");
        reply.add("data", new Gson().toJsonTree(data));
        return reply;
    }

    private static JsonObject fail(String why) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 1);
        reply.addProperty("msg", why);
        return reply;
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        return toInt(p.get(key), def);
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A 160x90 PNG of one colour, given as rrggbb.
     */
    private static byte[] png(String rgb) throws IOException {
        int color = Integer.parseInt(rgb, 16);
        int w = 160;
        int h = 90;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (1 + w * 3) + 1 + x * 3;
                raw[i] = (byte) (color >> 16);
                raw[i + 1] = (byte) (color >> 8);
                raw[i + 2] = (byte) color;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}

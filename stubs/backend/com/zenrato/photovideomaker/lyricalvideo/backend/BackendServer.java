/*
 * Serves the app's JSON endpoints and media over HTTP from in-memory state. shared() builds the
 * one instance. The constructor parses seed.json into Seed, then makeMedia renders any category
 * image or story zip not yet in a folder named after the seed text's hash, and only then does the
 * server start, so media exist before the first request. handle serves /media/ files and uploaded
 * /pictures/ with byte ranges. Any other path is cut down to its .php name, which answer
 * dispatches on, using the query, form and multipart parameters that params merges. Likes,
 * favourites, views, new users and uploads change only memory, never seed.json.
 */
package com.zenrato.photovideomaker.lyricalvideo.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Okio;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's backend, which does not exist here: the config request of the splash
 * screen and every endpoint of api/APIService, plus the thumbnails, pictures and template zips its
 * answers point at. A JDK HttpServer on a free loopback port that answers from its own state,
 * seeded from stubs/backend/seed.json (read from the project folder): users, categories, stories,
 * likes, favourites and views. The template media are made with Debian's ffmpeg when the server
 * starts (kept under target/backend-media for later starts).
 */
public class BackendServer {

    /** Stories per page (favourites: FAV_PAGE_SIZE); the "offset" the app sends is the 1-based page number. */
    static final int PAGE_SIZE = 2, FAV_PAGE_SIZE = 10;
    /** Every template: a WIDTH x HEIGHT video of SECONDS seconds with one image slot per colour. */
    static final int WIDTH = 360, HEIGHT = 640, SECONDS = 4, SLOT_W = 240, SLOT_H = 200;
    static final String[] SLOT_COLOURS = {"0xffb300", "0x4fc3f7"};
    static final File SEED = new File("stubs/backend/seed.json");

    private static BackendServer shared;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Seed seed;
    private final File media;
    private final String baseUrl;
    private final Map<String, byte[]> pictures = new HashMap<>();

    static class Seed {
        JsonObject config;
        List<Category> categories;
        List<Story> stories;
        List<User> users;
    }

    static class Category {
        int vidcat_id;
        String vidcat_name, colour;
    }

    static class Story {
        int videoList_id, vidcat_id, videoList_Type, likes, views;
        String videoList_Name, videoList_Date, colour;
        transient Set<Integer> likedBy = new HashSet<>(), favouredBy = new HashSet<>();
    }

    static class User {
        int userId;
        String name, email, fbuserid, Profile;
        int type;
    }

    /** One entry of python.json: an image slot (name, w, h) or a static input (vid_path, name). */
    static class Input {
        String vid_path, name;
        Integer w, h;
        List<String> prefix, postfix;
    }

    static class Python {
        List<Input> images = new ArrayList<>(), static_inputs = new ArrayList<>();
    }

    /**
     * The one server of this class loader, started on the first call; each call points the system
     * property "api.base.url" at it. api.RetrofitClient reads that property once, when it loads, so
     * every test that goes through it uses this server.
     */
    public static synchronized BackendServer shared() throws IOException {
        if (shared == null) shared = new BackendServer();
        System.setProperty("api.base.url", shared.baseUrl());
        return shared;
    }

    private BackendServer() throws IOException {
        String seedText = new String(Files.readAllBytes(SEED.toPath()), UTF_8);
        seed = gson.fromJson(seedText, Seed.class);
        media = new File("target/backend-media/" + Integer.toHexString(seedText.hashCode()));
        makeMedia();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** "http://127.0.0.1:&lt;port&gt;/" */
    public String baseUrl() {
        return baseUrl;
    }

    // ---------------------------------------------------------------- media

    private synchronized void makeMedia() throws IOException {
        media.mkdirs();
        for (Category c : seed.categories) {
            if (!new File(media, "cat" + c.vidcat_id + ".jpg").exists()) {
                ffmpeg(media, Arrays.asList("-f", "lavfi", "-i", "color=c=" + c.colour + ":s=200x200:d=1",
                        "-frames:v", "1", "cat" + c.vidcat_id + ".jpg"));
            }
        }
        for (Story s : seed.stories) {
            if (!new File(media, "story" + s.videoList_id + ".zip").exists()) makeTemplate(s);
        }
    }

    /**
     * A story's template: background video, music and slot images from colour sources and a tone,
     * python.json, output.mp4 rendered by the very argument list the app builds from python.json,
     * a thumbnail from it, and the flat zip of them all.
     */
    private void makeTemplate(Story s) throws IOException {
        String name = "story" + s.videoList_id;
        File dir = new File(media, name);
        dir.mkdirs();
        List<String> args = new ArrayList<>(Arrays.asList(
                "-f", "lavfi", "-i", "color=c=" + s.colour + ":s=" + WIDTH + "x" + HEIGHT + ":d=" + SECONDS + ":r=25",
                "-f", "lavfi", "-i", "sine=frequency=" + (220 + 110 * s.videoList_id) + ":duration=" + SECONDS));
        for (String colour : SLOT_COLOURS) {
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "color=c=" + colour + ":s=" + SLOT_W + "x" + SLOT_H + ":d=1"));
        }
        args.addAll(Arrays.asList("-map", "0:v", "-c:v", "libx264", "-pix_fmt", "yuv420p", "bg.mp4",
                "-map", "1:a", "-c:a", "aac", "music.m4a"));
        for (int i = 0; i < SLOT_COLOURS.length; i++) {
            args.addAll(Arrays.asList("-map", (i + 2) + ":v", "-frames:v", "1", "img" + i + ".jpg"));
        }
        ffmpeg(dir, args);
        Python python = python();
        Files.write(new File(dir, "python.json").toPath(), gson.toJson(python).getBytes(UTF_8));
        ffmpeg(dir, command(python));
        ffmpeg(dir, Arrays.asList("-ss", "1", "-i", "output.mp4", "-frames:v", "1", "-s", "180x320", "../" + name + ".jpg"));
        File tmp = new File(media, name + ".zip.tmp");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(tmp.toPath()))) {
            for (File f : dir.listFiles()) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                Files.copy(f.toPath(), zip);
                zip.closeEntry();
            }
        }
        Files.move(tmp.toPath(), new File(media, name + ".zip").toPath());
    }

    /**
     * Inputs: 0 background, 1 music, 2... the slots, each scaled to its size and laid over the
     * background one under the other. The filter is global, so it may stand in the music's postfix;
     * the output options must follow the last input, so they close the last slot's postfix.
     */
    static Python python() {
        Python p = new Python();
        StringBuilder filter = new StringBuilder();
        String last = "0:v";
        for (int i = 0; i < SLOT_COLOURS.length; i++) {
            boolean end = i == SLOT_COLOURS.length - 1;
            filter.append("[").append(i + 2).append(":v]scale=").append(SLOT_W).append(":").append(SLOT_H).append("[s").append(i)
                    .append("];[").append(last).append("][s").append(i).append("]overlay=60:").append(80 + 280 * i)
                    .append(end ? ",format=yuv420p[v]" : "[t" + i + "];");
            last = "t" + i;
            Input image = input(null, "img" + i + ".jpg", Arrays.asList("-loop", "1", "-t", "" + SECONDS, "-i"), end
                    ? Arrays.asList("-map", "[v]", "-map", "1:a", "-c:v", "libx264", "-preset", "ultrafast", "-c:a", "aac", "-shortest")
                    : new ArrayList<>());
            image.w = SLOT_W;
            image.h = SLOT_H;
            p.images.add(image);
        }
        p.static_inputs.add(input("bg.mp4", "background", Arrays.asList("-y", "-i"), new ArrayList<>()));
        p.static_inputs.add(input("music.m4a", "music", Arrays.asList("-i"), Arrays.asList("-filter_complex", filter.toString())));
        return p;
    }

    private static Input input(String path, String name, List<String> prefix, List<String> postfix) {
        Input in = new Input();
        in.vid_path = path;
        in.name = name;
        in.prefix = prefix;
        in.postfix = postfix;
        return in;
    }

    /** The ffmpeg argument list as the app builds it, with the template's own files and output.mp4. */
    static List<String> command(Python p) {
        List<String> args = new ArrayList<>();
        for (Input in : p.static_inputs) {
            args.addAll(in.prefix);
            args.add(in.vid_path);
            args.addAll(in.postfix);
        }
        for (Input in : p.images) {
            args.addAll(in.prefix);
            args.add(in.name);
            args.addAll(in.postfix);
        }
        args.add("output.mp4");
        return args;
    }

    private static void ffmpeg(File dir, List<String> args) throws IOException {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-v", "error", "-y"));
        cmd.addAll(args);
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), UTF_8);
        try {
            if (p.waitFor() != 0) throw new IOException("ffmpeg " + args + ": " + out);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                File f = new File(media, path.substring(7));
                if (f.isFile()) sendFile(x, Files.readAllBytes(f.toPath()), f.getName());
                else send(x, 404, "text/plain", "not found".getBytes(UTF_8));
                return;
            }
            if (path.startsWith("/pictures/") && pictures.containsKey(path.substring(10))) {
                sendFile(x, pictures.get(path.substring(10)), path);
                return;
            }
            // The app's GET paths end in a literal "{userId}" or "{offset}" segment after the .php name.
            Object answer = answer(path.replaceAll(".*/([^/]+\\.php).*", "$1"), params(x));
            if (answer == null) send(x, 404, "text/plain", "not found".getBytes(UTF_8));
            else send(x, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(UTF_8));
        } catch (Exception e) {
            send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    private Object answer(String endpoint, Map<String, String> p) {
        int userId = number(p.get("userId"));
        switch (endpoint) {
            case "initialDataV4.0.php":
                return seed.config;
            case "ApiVideoCat.php":
                List<Map<String, Object>> cats = new ArrayList<>();
                for (Category c : seed.categories) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("vidcat_id", c.vidcat_id);
                    m.put("vidcat_name", c.vidcat_name);
                    m.put("vidcat_image", baseUrl + "media/cat" + c.vidcat_id + ".jpg");
                    cats.add(m);
                }
                return list("VideoCatList", cats, cats.size());
            case "ApiViewVideoList.php":
                int cat = number(p.get("vidcat_id"));
                return page(s -> cat == 0 || s.vidcat_id == cat, userId, p, PAGE_SIZE);
            case "ApiSerach.php":
                String text = String.valueOf(p.get("videoList_Name")).toLowerCase();
                return page(s -> s.videoList_Name.toLowerCase().contains(text), userId, p, PAGE_SIZE);
            case "ApiSerachVideoNameList.php":
                return list("VideoList", stories(s -> true, userId), seed.stories.size());
            case "ApiFavVideoList.php":
                return page(s -> s.favouredBy.contains(userId), userId, p, FAV_PAGE_SIZE);
            case "ApiLoginRegister.php":
                return register(p);
            case "ApiUpdateLoginDetail.php":
                User u = user(userId);
                if (u == null) return error("Unknown user");
                if (p.get("name") != null) u.name = p.get("name");
                if (p.get("Profile") != null) u.Profile = p.get("Profile");
                return userResult(u, "Profile updated");
            case "ApiLikeVideo.php":
                return mark(userId, p, "isLike", true);
            case "ApiFavVideo.php":
                return mark(userId, p, "isFavourite", false);
            case "ApiViewVideo.php":
                Story viewed = story(number(p.get("videoList_id")));
                if (viewed == null) return error("Unknown story");
                viewed.views++;
                return storyJson(viewed, userId);
            default:
                return null;
        }
    }

    /** Finds the user by email (a Facebook account, which sends no email, by its id), or creates it. */
    private Object register(Map<String, String> p) {
        int type = number(p.get("type"));
        for (User u : seed.users) {
            if (u.type == type && (type == 0 ? String.valueOf(u.fbuserid).equals(p.get("fbuserid"))
                    : String.valueOf(u.email).equalsIgnoreCase(p.get("email")))) {
                return userResult(u, "Welcome back");
            }
        }
        User u = new User();
        u.userId = seed.users.stream().mapToInt(o -> o.userId).max().orElse(0) + 1;
        u.name = p.get("name");
        u.email = p.get("email");
        u.fbuserid = p.get("fbuserid");
        u.Profile = p.get("Profile");
        u.type = type;
        seed.users.add(u);
        return userResult(u, "Registered");
    }

    /** A like or favourite of a registered user: "true" adds the user to the story's set, else removes it. */
    private Object mark(int userId, Map<String, String> p, String flag, boolean like) {
        Story s = story(number(p.get("videoList_id")));
        if (s == null || user(userId) == null) return error("Unknown story or user");
        Set<Integer> set = like ? s.likedBy : s.favouredBy;
        if ("true".equals(p.get(flag))) set.add(userId);
        else set.remove(userId);
        return storyJson(s, userId);
    }

    private Map<String, Object> page(Predicate<Story> filter, int userId, Map<String, String> p, int size) {
        List<Map<String, Object>> all = stories(filter, userId);
        int from = (Math.max(number(p.get("offset")), 1) - 1) * size;
        return list("VideoList", all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())), all.size());
    }

    /** The matching stories as the user sees them, newest first. */
    private List<Map<String, Object>> stories(Predicate<Story> filter, int userId) {
        return seed.stories.stream().filter(filter)
                .sorted(Comparator.comparing((Story s) -> s.videoList_Date).reversed())
                .map(s -> storyJson(s, userId)).collect(Collectors.toList());
    }

    private Map<String, Object> storyJson(Story s, int userId) {
        String name = "media/story" + s.videoList_id;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", false);
        m.put("videoList_id", s.videoList_id);
        m.put("vidcat_id", s.vidcat_id);
        m.put("videoList_Name", s.videoList_Name);
        m.put("videoList_Url", baseUrl + name + "/output.mp4");
        m.put("videoList_ThumbnailImg", baseUrl + name + ".jpg");
        m.put("videoList_zipurl", baseUrl + name + ".zip");
        m.put("videoList_Type", s.videoList_Type);
        m.put("videoList_Date", s.videoList_Date);
        m.put("likes", s.likes + s.likedBy.size());
        m.put("views", s.views);
        m.put("liked", String.valueOf(s.likedBy.contains(userId)));
        m.put("favourites", String.valueOf(s.favouredBy.contains(userId)));
        m.put("duration", SECONDS);
        m.put("width", WIDTH);
        m.put("height", HEIGHT);
        return m;
    }

    private static Map<String, Object> list(String key, List<Map<String, Object>> items, int total) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", false);
        m.put("message", items.isEmpty() ? "No data" : "Success");
        m.put("totalVideo", total);
        m.put(key, items);
        return m;
    }

    private static Map<String, Object> userResult(User u, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", false);
        m.put("message", message);
        m.put("user", u);
        return m;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", true);
        m.put("message", message);
        return m;
    }

    private Story story(int id) {
        return seed.stories.stream().filter(s -> s.videoList_id == id).findFirst().orElse(null);
    }

    private User user(int id) {
        return seed.users.stream().filter(u -> u.userId == id).findFirst().orElse(null);
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The query and the form or multipart body. An uploaded file is kept and its parameter becomes
     * the URL it is served at.
     */
    private Map<String, String> params(HttpExchange x) throws IOException {
        Map<String, String> p = new HashMap<>();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = x.getRequestBody().readAllBytes();
        List<String> pairs = new ArrayList<>();
        if (x.getRequestURI().getRawQuery() != null) pairs.addAll(Arrays.asList(x.getRequestURI().getRawQuery().split("&")));
        if (type.startsWith("application/x-www-form-urlencoded")) pairs.addAll(Arrays.asList(new String(body, UTF_8).split("&")));
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        if (type.startsWith("multipart/")) {
            MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(new ByteArrayInputStream(body))),
                    MediaType.get(type).parameter("boundary"));
            for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                String name = disposition.replaceAll(".*[; ]name=\"([^\"]*)\".*", "$1");
                byte[] bytes = part.body().readByteArray();
                if (disposition.contains("filename=")) {
                    String file = disposition.replaceAll(".*filename=\"([^\"]*)\".*", "$1");
                    String key = (pictures.size() + 1) + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : ".jpg");
                    pictures.put(key, bytes);
                    p.put(name, baseUrl + "pictures/" + key);
                } else {
                    p.put(name, new String(bytes, UTF_8));
                }
            }
        }
        return p;
    }

    /** A file, or the part of it that a "Range: bytes=from-[to]" header asks for. */
    private static void sendFile(HttpExchange x, byte[] data, String name) throws IOException {
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".zip") ? "application/zip"
                : name.endsWith(".png") ? "image/png" : "image/jpeg";
        String range = x.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(x, 200, type, data);
            return;
        }
        String[] r = range.substring(6).split("-", -1);
        int from = number(r[0]), to = r[1].isEmpty() ? data.length - 1 : Math.min(number(r[1]), data.length - 1);
        if (from > to) {
            x.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(x, 416, "text/plain", new byte[0]);
            return;
        }
        x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(x, 206, type, Arrays.copyOfRange(data, from, to + 1));
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}

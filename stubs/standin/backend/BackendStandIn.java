// Stand-in for the app's backend hosts (api, res, dd): an HTTP server on 127.0.0.1 that answers each endpoint the app calls from its own store.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BackendStandIn {

    /** The AppPrefs keys whose values, when set, replace the app's api, res, dd and search-suggestion host addresses. */
    public static final String[] SERVER_KEYS = {"v2mate_debug_server_key", "v2mate_debug_res_server_key", "v2mate_debug_dd_server_key", "v2mate_debug_suggest_server_key", "v2mate_debug_shorts_server_key"};

    /** Error codes of the replies, in the app's {"code","msg"} shape: any code above 0 is a failure. */
    static final int BAD_REQUEST = 100400;
    static final int NOT_SIGNED_IN = 100401;
    static final int BAD_SIGN = 100403;
    static final int NOT_FOUND = 100404;
    static final int EXISTS = 100409;
    static final int TOKEN_INVALID = 102506;

    /** The fields that the app signs, keyed by its device id (mid). */
    private static final String[] SIGNED = {"device", "appver", "format", "sign_method", "sign_version", "signnonce", "timestamp", "version", "mid", "channel"};

    private static BackendStandIn shared;

    private final HttpServer server;
    public final BackendStore store;

    /** One request: its path, its query and form fields, its body and the address it came to. */
    static final class Call {
        String path;
        String base;
        String body;
        final Map<String, String> params = new HashMap<>();
        BackendStore.User user;
        String owner;

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** A reply: HTTP status, type and bytes. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private BackendStandIn(int port) throws IOException {
        store = new BackendStore(BackendStore.findDir());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(run -> {
            Thread thread = new Thread(run, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the given port (0: a free one). */
    public static BackendStandIn start(int port) throws IOException {
        return new BackendStandIn(port);
    }

    /** The one server of this process, started on a free port the first time. */
    public static synchronized BackendStandIn shared() {
        if (shared == null) {
            try {
                shared = start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return shared;
    }

    /** The address that the app's server setting takes: it ends with "/", as the app appends paths to it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Each server setting of the app with this server's address, to be stored before the app reads them. */
    public Map<String, String> settings() {
        Map<String, String> settings = new LinkedHashMap<>();
        for (String key : SERVER_KEYS) {
            settings.put(key, baseUrl());
        }
        return settings;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void setRegion(String region) {
        store.region = region;
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the server on its own until the process is stopped: args[0] is the port, 0 or none for a free one. */
    public static void main(String[] args) throws IOException, InterruptedException {
        BackendStandIn backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = answer(read(exchange));
        } catch (RuntimeException e) {
            reply = json(500, fail(BAD_REQUEST, String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private static Call read(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        String host = exchange.getRequestHeaders().getFirst("Host");
        call.base = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort()) + "/";
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            call.body = bytes.toString(StandardCharsets.UTF_8);
        }
        parseForm(exchange.getRequestURI().getRawQuery(), call.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(call.body, call.params);
        }
        return call;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    Reply answer(Call call) throws IOException {
        if (call.path.startsWith("files/")) {
            String content = store.file(call.path.substring(6));
            return content == null ? json(404, fail(NOT_FOUND, "no file " + call.path))
                    : new Reply(200, "application/octet-stream", content.getBytes(StandardCharsets.UTF_8));
        }
        if (call.path.startsWith("media/")) {
            // every picture is the one placeholder; there are no video files
            if (!call.path.endsWith(".png")) {
                return json(404, fail(NOT_FOUND, "no media " + call.path));
            }
            return new Reply(200, "image/png", Files.readAllBytes(new java.io.File(store.dir, "thumb.png").toPath()));
        }
        if (call.params.containsKey("sign") && !signed(call)) {
            return json(200, fail(BAD_SIGN, "sign mismatch"));
        }
        String token = call.get("access_token");
        if (!token.isEmpty()) {
            call.user = store.userByToken(token);
            if (call.user == null) {
                return json(200, fail(TOKEN_INVALID, "access token invalid"));
            }
        }
        call.owner = call.user != null ? "user:" + call.user.id : "device:" + call.get("mid");
        if (call.path.equals("complete/search") || call.path.equals("ac/")) {
            return json(200, null, wordSuggestions(call));
        }
        if (call.path.equals("api/recent") || call.path.equals("api/random")) {
            return json(200, null, shortIds(call.path.equals("api/random")));
        }
        JsonObject body = route(call);
        return body == null ? json(404, fail(NOT_FOUND, "no endpoint " + call.path)) : json(200, body);
    }

    private JsonObject route(Call call) {
        String path = call.path;
        if (path.startsWith("cms/prod/") || path.startsWith("cms/test/")) {
            return staticConfig(call, path.substring(9));
        }
        switch (path) {
            case "cms/key/mget": return configByKeys(call);
            case "cms/app/region": return region();
            case "channel/nav": return channelNav(call);
            case "channel/list": return channelList(call);
            case "channel/video/info": return videoInfo(call, call.get("id"));
            case "channel/video/fetchytburl": return videoInfo(call, call.get("video_id"));
            case "channel/video/related": return related(call);
            case "v1/user/action/set": return setAction(call);
            case "v1/user/action/sync": return syncActions(call);
            case "v2/hotkey/listtype": return hotkeys(call);
            case "v5/s/ob/sug": return ok(suggestions(call));
            case "v6/s/ob/sug": return "video".equals(call.get("dt")) ? searchVideos(call) : ok(suggestions(call));
            case "v1/s/ob/alsosearch": return alsoSearch(call);
            case "v1/s/wd/go": return siteSearch(call);
            case "user/speed/token": return signIn(call);
            case "user/auth/reg": return register(call);
            case "user/auth/findpwd": return findPassword(call);
            case "user/speed/bind": return bind(call);
            case "user/speed/info": return userCentre(call);
            case "user/speed/avatar": return avatar(call);
            case "user/googleplay/subscribe": return fail(BAD_REQUEST, "purchase not verified");
            case "user/speed/newtask": return registerReward(call);
            case "task/user/conf": return taskConf();
            case "task/index/list": return taskList(call);
            case "task/index/id": return taskById(call);
            case "task/video/watch": return watchReward(call);
            case "v1/e/plog": return report(call, "log", JsonParser.parseString(call.get("data")));
            case "channel/qrec_feedback/feedback": return report(call, "feedback", JsonParser.parseString(call.body));
            case "vpn/v6/server/info": return vpnServers(call);
            case "vpn/dd": return report(call, "vpn_server_stat", new JsonObject());
            case "vpn/ddclient": return report(call, "vpn_client_stat", new JsonObject());
            case "v1/dp/check": return dpCheck();
            default: return null;
        }
    }

    // ---- replies

    static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "ok");
        reply.add("data", data);
        return reply;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static Reply json(int status, JsonObject body) {
        return json(status, body, null);
    }

    private static Reply json(int status, JsonObject body, JsonElement other) {
        String text = body != null ? body.toString() : other.toString();
        return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** HMAC-SHA256, keyed by mid, of the signed fields that are not empty, sorted and joined as k=v&k=v. */
    private static boolean signed(Call call) {
        Map<String, String> fields = new TreeMap<>();
        for (String name : SIGNED) {
            if (!call.get(name).isEmpty()) {
                fields.put(name, call.get(name));
            }
        }
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            content.append(content.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(call.get("mid").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(content.toString().getBytes(StandardCharsets.UTF_8))).equals(call.get("sign"));
        } catch (Exception e) {
            return false;
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** One page of a list: npt is the offset to start at, the next npt is "" after the last page. */
    private static JsonObject page(List<JsonElement> items, String npt, String pageSize) {
        int from = npt.matches("\\d+") ? Math.min(Integer.parseInt(npt), items.size()) : 0;
        int size = pageSize.matches("\\d+") ? Math.max(1, Integer.parseInt(pageSize)) : 10;
        int to = Math.min(items.size(), from + size);
        JsonArray list = new JsonArray();
        for (JsonElement item : items.subList(from, to)) {
            list.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("npt", to < items.size() ? String.valueOf(to) : "");
        return page;
    }

    private static boolean matches(String text, String words) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : words.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!lower.contains(word)) {
                return false;
            }
        }
        return !words.trim().isEmpty();
    }

    // ---- config

    private JsonObject configByKeys(Call call) {
        JsonObject data = new JsonObject();
        JsonObject config = store.object("config");
        for (String key : call.get("key_list").split(",")) {
            if (config.has(key.trim())) {
                data.add(key.trim(), store.expand(config.get(key.trim()), call.base));
            }
        }
        return ok(data);
    }

    private JsonObject staticConfig(Call call, String dataId) {
        JsonElement entry = store.object("static").get(dataId);
        if (entry == null) {
            return fail(NOT_FOUND, "no config " + dataId);
        }
        JsonObject data = new JsonObject();
        data.add(dataId, store.expand(entry, call.base));
        return ok(data);
    }

    /** The region this server is set to; the app reads it at the top level of the reply. */
    private JsonObject region() {
        JsonObject data = new JsonObject();
        data.addProperty("region", store.region);
        JsonObject reply = ok(data);
        reply.addProperty("region", store.region);
        return reply;
    }

    // ---- channels and feeds

    private JsonObject channelNav(Call call) {
        JsonObject data = new JsonObject();
        data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        data.add("list", store.expand(store.array("channels"), call.base));
        return ok(data);
    }

    private List<JsonElement> videos(Call call, String channelId, String dataType) {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement video : store.array("videos")) {
            JsonObject item = video.getAsJsonObject();
            if ((channelId == null || item.get("channel_id").getAsString().equals(channelId))
                    && (dataType == null || item.get("data_type").getAsString().equals(dataType))) {
                found.add(store.expand(item, call.base));
            }
        }
        return found;
    }

    private JsonObject channelList(Call call) {
        String channelId = call.get("channel_id");
        // a channel's own type decides its feed, so a short-video channel asked for "video" still gives its items
        return ok(page(videos(call, channelId.isEmpty() ? null : channelId, null), call.get("npt"), call.get("page_size")));
    }

    private JsonObject videoInfo(Call call, String id) {
        JsonObject video = store.video(id);
        return video == null ? fail(NOT_FOUND, "no video " + id) : ok(store.expand(video, call.base));
    }

    private JsonObject related(Call call) {
        JsonObject video = store.video(call.get("id"));
        if (video == null) {
            return fail(NOT_FOUND, "no video " + call.get("id"));
        }
        List<JsonElement> others = videos(call, video.get("channel_id").getAsString(), null);
        others.removeIf(item -> item.getAsJsonObject().get("id").equals(video.get("id")));
        return ok(page(others, "", "10"));
    }

    // ---- user actions (likes, plays, bookmarks)

    private JsonObject setAction(Call call) {
        String action = call.get("action");
        if (action.isEmpty() || call.get("data").isEmpty()) {
            return fail(BAD_REQUEST, "action and data are required");
        }
        Map<String, JsonElement> items = store.actions(call.owner, action, call.get("data_type"));
        int count;
        synchronized (store) {
            for (JsonElement element : JsonParser.parseString(call.get("data")).getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                String dataId = item.get("dataid").getAsString();
                items.remove(dataId);
                if (!"del".equals(call.get("op"))) {
                    items.put(dataId, item);
                }
            }
            count = items.size();
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", count);
        return ok(data);
    }

    private JsonObject syncActions(Call call) {
        List<JsonElement> items;
        synchronized (store) {
            items = new ArrayList<>(store.actions(call.owner, call.get("action"), call.get("data_type")).values());
        }
        Collections.reverse(items);
        return ok(page(items, call.get("npt"), call.get("page_size")));
    }

    // ---- search

    private JsonObject hotkeys(Call call) {
        JsonObject all = store.object("hotkeys");
        String type = call.get("type");
        JsonArray list = new JsonArray();
        for (JsonElement word : all.getAsJsonArray(all.has(type) ? type : "default")) {
            JsonObject item = new JsonObject();
            item.addProperty("title", word.getAsString());
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    /** A video in the search beans' shape: name for the title, vs for the resources. */
    private static JsonObject searchItem(JsonElement video) {
        JsonObject item = video.getAsJsonObject().deepCopy();
        item.addProperty("type", "video");
        item.add("name", item.get("title"));
        item.add("vs", item.get("resource"));
        return item;
    }

    private List<JsonElement> foundVideos(Call call) {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement video : videos(call, null, null)) {
            if (matches(video.getAsJsonObject().get("title").getAsString(), call.get("wd"))) {
                found.add(searchItem(video));
            }
        }
        return found;
    }

    /** Suggestions for the typed words: matching hotkeys, sites and videos, each group one entry. */
    private JsonObject suggestions(Call call) {
        JsonArray list = new JsonArray();
        JsonArray words = new JsonArray();
        for (JsonElement word : store.object("hotkeys").getAsJsonArray("default")) {
            if (matches(word.getAsString(), call.get("wd")) || matches(call.get("wd"), word.getAsString())) {
                JsonObject item = new JsonObject();
                item.addProperty("name", word.getAsString());
                words.add(item);
            }
        }
        if (words.size() > 0) {
            JsonObject hotkey = new JsonObject();
            hotkey.addProperty("type", "hotkey");
            hotkey.add("list", words);
            list.add(hotkey);
        }
        for (JsonElement site : store.array("sites")) {
            if (matches(site.getAsJsonObject().get("name").getAsString(), call.get("wd"))) {
                JsonObject item = site.getAsJsonObject().deepCopy();
                item.addProperty("type", "webSite");
                list.add(item);
            }
        }
        List<JsonElement> videos = foundVideos(call);
        if (!videos.isEmpty()) {
            JsonObject videoList = new JsonObject();
            videoList.addProperty("type", "videoList");
            videoList.add("list", page(videos, "", "10").get("list"));
            list.add(videoList);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** The short-video feed host's answer (api/recent, api/random): the ids of the store's short videos, in its order or shuffled. */
    private JsonElement shortIds(boolean shuffled) {
        List<String> ids = new ArrayList<>();
        store.array("videos").forEach(video -> {
            if ("short_video".equals(video.getAsJsonObject().get("data_type").getAsString())) {
                ids.add(video.getAsJsonObject().get("id").getAsString());
            }
        });
        if (shuffled) {
            Collections.shuffle(ids);
        }
        JsonArray answer = new JsonArray();
        ids.forEach(answer::add);
        return answer;
    }

    /**
     * The search box's word suggestions, in the two shapes the app reads: ["words",["a","b"]] for
     * complete/search, [{"phrase":"a"},...] for ac/. They come from the hotkeys and video titles
     * that hold every typed word.
     */
    private JsonElement wordSuggestions(Call call) {
        String words = call.get("q");
        JsonArray found = new JsonArray();
        JsonArray phrases = new JsonArray();
        List<String> candidates = new ArrayList<>();
        store.object("hotkeys").getAsJsonArray("default").forEach(word -> candidates.add(word.getAsString()));
        store.array("videos").forEach(video -> candidates.add(video.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT)));
        for (String candidate : candidates) {
            if (matches(candidate, words) && found.size() < 8) {
                found.add(candidate);
                JsonObject phrase = new JsonObject();
                phrase.addProperty("phrase", candidate);
                phrases.add(phrase);
            }
        }
        if (call.path.equals("ac/")) {
            return phrases;
        }
        JsonArray reply = new JsonArray();
        reply.add(words);
        reply.add(found);
        return reply;
    }

    /** Video search: one entry holding a page of matching videos and the next page's npt. */
    private JsonObject searchVideos(Call call) {
        JsonObject result = page(foundVideos(call), call.get("npt"), "10");
        JsonArray list = new JsonArray();
        list.add(result);
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    /** Words that other searches for these words went on to: the titles of the matching videos. */
    private JsonObject alsoSearch(Call call) {
        JsonArray list = new JsonArray();
        for (JsonElement video : foundVideos(call)) {
            JsonObject item = new JsonObject();
            item.add("name", video.getAsJsonObject().get("title"));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    private JsonObject siteSearch(Call call) {
        JsonArray list = new JsonArray();
        for (JsonElement site : store.array("sites")) {
            if (matches(site.getAsJsonObject().get("name").getAsString(), call.get("wd"))) {
                list.add(site.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("engine", "local");
        data.addProperty("keyword", call.get("wd"));
        data.add("list", list);
        return ok(data);
    }

    // ---- accounts

    private static JsonObject userInfo(BackendStore.User user) {
        JsonObject info = new JsonObject();
        info.addProperty("id", user.id);
        info.addProperty("uid", user.uid);
        info.addProperty("display_name", user.displayName);
        info.addProperty("email", user.email);
        info.addProperty("photo_url", user.photoUrl);
        info.addProperty("phone_number", user.phoneNumber);
        info.addProperty("provider_id", user.providerId);
        info.addProperty("access_token", user.accessToken);
        info.addProperty("following", "0");
        info.addProperty("follower", "0");
        info.addProperty("follow_status", "0");
        info.addProperty("score", user.score);
        info.addProperty("ads_expire", 0);
        info.addProperty("vpn_expire", 0);
        return info;
    }

    private static JsonObject users(BackendStore.User user) {
        JsonArray list = new JsonArray();
        list.add(userInfo(user));
        return ok(list);
    }

    private static void profile(Call call, BackendStore.User user) {
        if (!call.get("display_name").isEmpty()) user.displayName = call.get("display_name");
        if (!call.get("email").isEmpty()) user.email = call.get("email");
        if (!call.get("photo_url").isEmpty()) user.photoUrl = call.get("photo_url");
        if (!call.get("phone_number").isEmpty()) user.phoneNumber = call.get("phone_number");
    }

    /** Sign-in with a provider's account: the provider's token is taken as shown, the account is found or created. */
    private JsonObject signIn(Call call) {
        if (call.get("uid").isEmpty() || call.get("provider_id").isEmpty() || call.get("token").isEmpty()) {
            return fail(BAD_REQUEST, "uid, provider_id and token are required");
        }
        BackendStore.User user = store.signIn(call.get("provider_id"), call.get("uid"));
        profile(call, user);
        return users(user);
    }

    private JsonObject register(Call call) {
        String email = call.get("email");
        if (!email.contains("@") || call.get("password").isEmpty()) {
            return fail(BAD_REQUEST, "email and password are required");
        }
        if (store.userByEmail(email) != null) {
            return fail(EXISTS, "email already registered");
        }
        BackendStore.User user = store.signIn("password", email);
        user.email = email;
        user.password = call.get("password");
        return users(user);
    }

    /** Sends the account's password to its email: the mail is kept as the store's reports are ("findpwd"). */
    private JsonObject findPassword(Call call) {
        BackendStore.User user = store.userByEmail(call.get("email"));
        if (user == null) {
            return fail(NOT_FOUND, "no account for this email");
        }
        JsonObject mail = new JsonObject();
        mail.addProperty("to", user.email);
        mail.addProperty("password", user.password);
        return report(call, "findpwd", mail);
    }

    /** Links another provider's account to the signed-in user. */
    private JsonObject bind(Call call) {
        if (call.user == null) {
            return fail(NOT_SIGNED_IN, "sign in first");
        }
        if (call.get("uid").isEmpty() || call.get("provider_id").isEmpty()) {
            return fail(BAD_REQUEST, "uid and provider_id are required");
        }
        profile(call, call.user);
        return users(call.user);
    }

    /** The user centre: the signed-in user's account, or a default user for this device. */
    private JsonObject userCentre(Call call) {
        BackendStore.User user = call.user;
        JsonObject info = new JsonObject();
        info.addProperty("uid", user != null ? user.uid : call.get("mid"));
        info.addProperty("display_name", user != null ? user.displayName : "");
        info.addProperty("email", user != null ? user.email : "");
        info.addProperty("photo_url", user != null ? user.photoUrl : "");
        info.addProperty("score", user != null ? user.score : 0);
        info.addProperty("upload_video", 0);
        info.addProperty("like", store.actions(call.owner, "like", "video").size() + store.actions(call.owner, "like", "short_video").size());
        info.addProperty("default_user", user != null ? 0 : 1);
        info.addProperty("score_intvite", 0);
        info.addProperty("score_contribution", 0);
        info.addProperty("following", 0);
        info.addProperty("follower", 0);
        info.addProperty("ads_expire", 0);
        info.addProperty("vpn_expire", 0);
        // no purchase is ever verified here, so nobody is VIP
        info.addProperty("vip_expire", 0);
        info.addProperty("vip_product_name", "");
        info.addProperty("vip_first_reg", 0);
        return ok(info);
    }

    private JsonObject avatar(Call call) {
        if (call.user == null) {
            return fail(NOT_SIGNED_IN, "sign in first");
        }
        if (!call.get("code").matches("\\d+")) {
            return fail(BAD_REQUEST, "code is required");
        }
        call.user.photoUrl = call.base + "media/avatar_" + call.get("code") + ".png";
        return ok(new com.google.gson.JsonPrimitive(true));
    }

    // ---- rewards

    private JsonObject task(Call call, JsonObject task) {
        JsonObject info = store.expand(task, call.base).getAsJsonObject();
        int done = store.progress(call.owner, task.get("task_id").getAsString());
        int full = task.get("progress_full").getAsInt();
        info.addProperty("progress_user", String.valueOf(done));
        info.addProperty("task_status", String.valueOf(done == 0 ? 1 : done < full ? 2 : 3));
        return info;
    }

    private JsonObject taskList(Call call) {
        JsonArray list = new JsonArray();
        for (JsonElement task : store.array("tasks")) {
            if (task.getAsJsonObject().get("group").getAsString().equals(call.get("type"))) {
                list.add(task(call, task.getAsJsonObject()));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("coin_total", String.valueOf(call.user != null ? call.user.score : 0));
        data.addProperty("coin_today", String.valueOf(store.earnedToday(call.owner)));
        data.add("list", list);
        return ok(data);
    }

    /** One task, by its id or its type. */
    private JsonObject findTask(String idOrType) {
        for (JsonElement task : store.array("tasks")) {
            JsonObject item = task.getAsJsonObject();
            if (item.get("task_id").getAsString().equals(idOrType) || item.get("task_type").getAsString().equals(idOrType)) {
                return item;
            }
        }
        return null;
    }

    private JsonObject taskById(Call call) {
        JsonObject task = findTask(call.get("task_id"));
        return task == null ? fail(NOT_FOUND, "no task " + call.get("task_id")) : ok(task(call, task));
    }

    /** The most coins a day's tasks give. */
    private JsonObject taskConf() {
        long max = 0;
        for (JsonElement task : store.array("tasks")) {
            max += task.getAsJsonObject().get("amount").getAsLong() * task.getAsJsonObject().get("progress_full").getAsLong();
        }
        JsonObject data = new JsonObject();
        data.addProperty("max_score", max);
        return ok(data);
    }

    /** A watched round of a task: its coins go to the user until the day's rounds are done. */
    private JsonObject watchReward(Call call) {
        JsonObject task = findTask(call.get("type"));
        if (task == null) {
            return fail(NOT_FOUND, "no task " + call.get("type"));
        }
        if (call.user == null && task.get("needlogin").getAsInt() == 1) {
            return fail(NOT_SIGNED_IN, "sign in first");
        }
        String taskId = task.get("task_id").getAsString();
        long amount = 0;
        synchronized (store) {
            if (store.progress(call.owner, taskId) < task.get("progress_full").getAsInt()) {
                amount = task.get("amount").getAsLong();
                store.addProgress(call.owner, taskId, call.user, amount);
            }
        }
        JsonObject data = task(call, task);
        data.addProperty("amount", amount);
        data.addProperty("task_status", data.get("task_status").getAsInt());
        data.addProperty("score", call.user != null ? call.user.score : 0);
        return ok(data);
    }

    /** The one-time reward of a new account. */
    private JsonObject registerReward(Call call) {
        if (call.user == null) {
            return fail(NOT_SIGNED_IN, "sign in first");
        }
        long score = 0;
        synchronized (store) {
            if (!call.user.registerBonusGiven) {
                call.user.registerBonusGiven = true;
                score = store.data.get("register_bonus").getAsLong();
                call.user.score += score;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("get_score", score);
        return ok(data);
    }

    // ---- VPN

    /**
     * The server list, of the protocols the app says it supports, every server on this machine at
     * this server's port (so that the app's TCP ping reaches it). The list is encrypted the way
     * the app's CryptoHelper reverses it: AES/GCM, no padding, the mid's bytes as key, a random
     * 12-byte nonce, a 128-bit tag after the ciphertext; info and nonce are sent as hex.
     */
    private JsonObject vpnServers(Call call) {
        byte[] key = call.get("mid").getBytes(StandardCharsets.UTF_8);
        if (key.length != 16 && key.length != 24 && key.length != 32) {
            return fail(BAD_REQUEST, "mid is not a key");
        }
        List<String> protocols = List.of(call.get("support_protocol").split("_"));
        boolean all = protocols.contains("0") || call.get("support_protocol").isEmpty();
        JsonObject list = new JsonObject();
        JsonObject vpn = store.object("vpn");
        list.add("map", vpn.get("map"));
        for (String group : new String[]{"vip", "normal"}) {
            JsonArray servers = new JsonArray();
            for (JsonElement server : store.expand(vpn.get(group), call.base).getAsJsonArray()) {
                JsonObject item = server.getAsJsonObject();
                if (all || protocols.contains(item.get("service_type").getAsString())) {
                    item.addProperty("port", port());
                    servers.add(item);
                }
            }
            list.add(group, servers);
        }
        try {
            byte[] nonce = new byte[12];
            new SecureRandom().nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
            JsonObject data = new JsonObject();
            data.addProperty("info", hex(cipher.doFinal(list.toString().getBytes(StandardCharsets.UTF_8))));
            data.addProperty("nonce", hex(nonce));
            return ok(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- reports and checks

    private JsonObject report(Call call, String kind, JsonElement payload) {
        Map<String, String> fields = new LinkedHashMap<>(call.params);
        store.report(kind, fields, payload);
        JsonObject data = new JsonObject();
        data.addProperty("count", store.reportCount(kind));
        return ok(data);
    }

    /** The code that would lift the region block: like a licence server, this one refuses every code. */
    private static JsonObject dpCheck() {
        JsonObject data = new JsonObject();
        data.addProperty("status", "0");
        return ok(data);
    }
}

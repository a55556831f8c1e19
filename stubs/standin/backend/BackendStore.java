// Stand-in for the backend's data: the shipped store.json plus what requests add (users, actions, task progress, reports).
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Loads store.json from the given folder at construction and keeps, in memory only, the accounts,
 * each owner's action items, daily task progress and coin totals keyed by the current date, and
 * the submitted reports. The methods on that in-memory state are synchronized on the instance.
 * expand copies stored JSON and rewrites its "file:", "md5:" and "media:" strings into addresses
 * under the given base.
 */
public final class BackendStore {

    /** One account, created by a sign-in or a registration. */
    public static final class User {
        public int id;
        public String uid;
        public String providerId;
        public String displayName = "";
        public String email = "";
        public String photoUrl = "";
        public String phoneNumber = "";
        public String password = "";
        public String accessToken;
        public long score;
        public boolean registerBonusGiven;
    }

    final File dir;
    final JsonObject data;
    String region;
    private final List<User> users = new ArrayList<>();
    private final Map<String, LinkedHashMap<String, JsonElement>> actions = new HashMap<>();
    private final Map<String, Integer> progress = new HashMap<>();
    private final Map<String, Long> earnedToday = new HashMap<>();
    public final List<JsonObject> reports = new ArrayList<>();

    BackendStore(File dir) throws IOException {
        this.dir = dir;
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "store.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        region = data.get("region").getAsString();
    }

    /** The folder of this class's sources: a system property, else found from the working directory upwards. */
    static File findDir() {
        String given = System.getProperty("standin.backend.dir");
        if (given != null) {
            return new File(given);
        }
        for (File at = new File(System.getProperty("user.dir")).getAbsoluteFile(); at != null; at = at.getParentFile()) {
            File dir = new File(at, "stubs/standin/backend");
            if (new File(dir, "store.json").isFile()) {
                return dir;
            }
        }
        throw new IllegalStateException("stubs/standin/backend/store.json not found from " + System.getProperty("user.dir"));
    }

    JsonArray array(String name) {
        return data.getAsJsonArray(name);
    }

    JsonObject object(String name) {
        return data.getAsJsonObject(name);
    }

    /** A file's content as served under files/: a string as it stands, anything else as compact JSON. */
    String file(String name) {
        JsonElement file = object("files").get(name);
        if (file == null) {
            return null;
        }
        return file.isJsonPrimitive() ? file.getAsString() : file.toString();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A deep copy in which the store's references become addresses on this server: "file:NAME" its
     * download, "md5:NAME" that file's md5 and "media:NAME" a media file.
     */
    JsonElement expand(JsonElement element, String base) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), expand(entry.getValue(), base));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(expand(item, base));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String text = element.getAsString();
            if (text.startsWith("file:")) {
                return new JsonPrimitive(base + "files/" + text.substring(5));
            }
            if (text.startsWith("md5:")) {
                return new JsonPrimitive(md5(file(text.substring(4))));
            }
            if (text.startsWith("media:")) {
                return new JsonPrimitive(base + "media/" + text.substring(6));
            }
        }
        return element.deepCopy();
    }

    JsonObject video(String id) {
        for (JsonElement video : array("videos")) {
            JsonObject item = video.getAsJsonObject();
            if (item.get("id").getAsString().equals(id) || item.get("vid").getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    synchronized User userByToken(String token) {
        for (User user : users) {
            if (user.accessToken.equals(token)) {
                return user;
            }
        }
        return null;
    }

    synchronized User userByEmail(String email) {
        for (User user : users) {
            if (email.equalsIgnoreCase(user.email)) {
                return user;
            }
        }
        return null;
    }

    /** Finds the account of this provider's uid, or creates it; either way it gets a fresh access token. */
    synchronized User signIn(String providerId, String uid) {
        User found = null;
        for (User user : users) {
            if (providerId.equals(user.providerId) && uid.equals(user.uid)) {
                found = user;
            }
        }
        if (found == null) {
            found = new User();
            found.id = users.size() + 1;
            found.uid = uid;
            found.providerId = providerId;
            users.add(found);
        }
        found.accessToken = UUID.randomUUID().toString().replace("-", "");
        return found;
    }

    /** The liked, played or bookmarked items of one owner (a user, or a device while signed out). */
    synchronized LinkedHashMap<String, JsonElement> actions(String owner, String action, String dataType) {
        return actions.computeIfAbsent(owner + "|" + action + "|" + dataType, key -> new LinkedHashMap<>());
    }

    /** Today's progress of one task for one owner; a new day starts from 0. */
    synchronized int progress(String owner, String taskId) {
        return progress.getOrDefault(owner + "|" + taskId + "|" + LocalDate.now(), 0);
    }

    synchronized void addProgress(String owner, String taskId, User user, long coins) {
        progress.merge(owner + "|" + taskId + "|" + LocalDate.now(), 1, Integer::sum);
        earnedToday.merge(owner + "|" + LocalDate.now(), coins, Long::sum);
        if (user != null) {
            user.score += coins;
        }
    }

    synchronized long earnedToday(String owner) {
        return earnedToday.getOrDefault(owner + "|" + LocalDate.now(), 0L);
    }

    synchronized void report(String kind, Map<String, String> fields, JsonElement payload) {
        JsonObject report = new JsonObject();
        report.addProperty("kind", kind);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            report.addProperty(field.getKey(), field.getValue());
        }
        report.add("payload", payload);
        reports.add(report);
    }

    synchronized int reportCount(String kind) {
        int count = 0;
        for (JsonObject report : reports) {
            if (report.get("kind").getAsString().equals(kind)) {
                count++;
            }
        }
        return count;
    }
}

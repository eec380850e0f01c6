package fanclub.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** One area's data: the JSON file data/<area>.json. Synchronize on the Store when changing it. */
public final class Store {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private final Path file;
    private final JsonObject root;

    Store(Path file) {
        this.file = file;
        JsonObject r = null;
        try {
            if (Files.exists(file)) r = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("bad data file " + file + ": " + e, e);
        }
        root = r == null ? new JsonObject() : r;
    }

    public JsonObject root() { return root; }

    /** The array named {@code name} in the root (created if absent). */
    public synchronized JsonArray table(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            root.add(name, e);
        }
        return e.getAsJsonArray();
    }

    /**
     * Next id for table {@code name}: a counter kept in the root's "_seq" object, above the largest numeric id
     * already in the table (field "id" in any case, else the row's first field when its name ends in "id").
     */
    public synchronized int nextId(String name) {
        JsonObject seq = root.has("_seq") && root.get("_seq").isJsonObject() ? root.getAsJsonObject("_seq") : null;
        if (seq == null) root.add("_seq", seq = new JsonObject());
        int next = seq.has(name) ? seq.get(name).getAsInt() : 1;
        for (JsonElement e : table(name)) {
            if (!e.isJsonObject() || e.getAsJsonObject().size() == 0) continue;
            JsonObject o = e.getAsJsonObject();
            String key = null;
            for (String k : o.keySet()) if (k.equalsIgnoreCase("id")) key = k;
            if (key == null) key = o.keySet().iterator().next();
            JsonElement v = o.get(key);
            if (!key.toLowerCase().endsWith("id") || !v.isJsonPrimitive()) continue;
            try {
                next = Math.max(next, (int) Double.parseDouble(v.getAsString()) + 1);
            } catch (NumberFormatException ignored) { }
        }
        seq.addProperty(name, next + 1);
        return next;
    }

    /** Writes the data back to its file. */
    public synchronized void save() {
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.write(tmp, GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("cannot save " + file, e);
        }
    }
}

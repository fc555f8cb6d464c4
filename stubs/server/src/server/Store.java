// Replacement server for the app (not part of the app build): JSON-file state, one file per collection under the data folder.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    final File dir;
    final File seeds;
    private final Map<String, JsonObject> cols = new HashMap<>();

    Store(File dir, File seeds) {
        this.dir = dir;
        this.seeds = seeds;
        dir.mkdirs();
    }

    /** A collection of the server's state, loaded from its file on first use. */
    synchronized JsonObject col(String name) {
        return cols.computeIfAbsent(name, n -> {
            File f = new File(dir, n + ".json");
            return f.exists() ? read(f).getAsJsonObject() : new JsonObject();
        });
    }

    synchronized void save(String... names) {
        for (String n : names) {
            try {
                Files.write(new File(dir, n + ".json").toPath(), GSON.toJson(col(n)).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A data file that ships with the server, with {base} replaced by the server's address. */
    JsonElement seed(String name, String base) {
        try {
            String s = new String(Files.readAllBytes(new File(seeds, name + ".json").toPath()), StandardCharsets.UTF_8);
            return JsonParser.parseString(s.replace("{base}", base));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    File file(String path) {
        return new File(dir, "files/" + path);
    }

    static JsonElement read(File f) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

// Stand-in for Fabric Loader's ModContainer: one fabric.mod.json found on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class ModContainer {
    private final JsonObject json;

    ModContainer(JsonObject json) {
        this.json = json;
    }

    public ModMetadata getMetadata() {
        return () -> json.get("id").getAsString();
    }

    public List<String> mixinConfigs() {
        return strings(json.getAsJsonArray("mixins"));
    }

    List<String> entrypoints(String key) {
        JsonObject entrypoints = json.getAsJsonObject("entrypoints");
        return strings(entrypoints == null ? null : entrypoints.getAsJsonArray(key));
    }

    private static List<String> strings(JsonArray array) {
        List<String> result = new ArrayList<>();
        if (array != null) {
            for (JsonElement element : array) {
                // Each entry must be a plain string in this stub. Fabric Loader also accepts
                // object entries in a mod's mixins and entrypoints.
                result.add(element.getAsString());
            }
        }
        return result;
    }
}

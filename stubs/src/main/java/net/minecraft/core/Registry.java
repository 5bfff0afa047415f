// Stand-in for Minecraft's Registry: values by id.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registry<T> {
    private final Map<Identifier, T> values = new HashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        // A repeated id silently replaces the earlier value here; Minecraft rejects it.
        registry.values.put(key.identifier(), value);
        return value;
    }

    public T getValue(Identifier id) {
        return values.get(id);
    }
}

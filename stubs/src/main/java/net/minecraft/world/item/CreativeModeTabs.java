// Stand-in for Minecraft's CreativeModeTabs.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public final class CreativeModeTabs {
    /**
     * An Identifier here; the game's constant is a ResourceKey.
     */
    public static final Identifier TOOLS_AND_UTILITIES = Identifier.withDefaultNamespace("tools_and_utilities");

    private CreativeModeTabs() {
    }
}

// Stand-in for Minecraft's MinecraftServer: one level and its players.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final ServerLevel level = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList(this);

    public ServerLevel overworld() {
        return level;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /**
     * Ticks only the one level; the game's server tick does far more.
     */
    public void tickServer() {
        level.tick();
    }
}

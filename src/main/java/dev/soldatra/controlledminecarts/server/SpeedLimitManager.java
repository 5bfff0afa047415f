/*
 * Applies a player's request to change the server-wide minecart speed limit and then pushes the
 * new value to every online player. The request is dropped silently unless the player holds the
 * speed controller in either hand, the value is between 10 and 50 inclusive, and at least 20 ticks
 * have passed since that player's last accepted change.
 */
package dev.soldatra.controlledminecarts.server;

import dev.soldatra.controlledminecarts.config.ModConfig;
import dev.soldatra.controlledminecarts.item.ModItems;
import dev.soldatra.controlledminecarts.network.SetSpeedLimitPayload;
import dev.soldatra.controlledminecarts.network.SpeedLimitSyncPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

public final class SpeedLimitManager {
    private static final Map<UUID, Long> LAST_CHANGES = new HashMap<>();
    private static final long CHANGE_COOLDOWN_TICKS = 20L;

    private SpeedLimitManager() {
    }

    public static void accept(ServerPlayer player, SetSpeedLimitPayload payload) {
        int requested = payload.maxSpeed();
        long tick = player.level().getGameTime();
        Long lastChange = LAST_CHANGES.get(player.getUUID());
        boolean holdingController = player.getMainHandItem().is(ModItems.SPEED_CONTROLLER)
            || player.getOffhandItem().is(ModItems.SPEED_CONTROLLER);
        // A change accepted at tick 40 blocks that player until tick 60.
        if (!holdingController
            || requested < 10
            || requested > 50
            || (lastChange != null && tick - lastChange < CHANGE_COOLDOWN_TICKS)) {
            return;
        }
        // Only accepted changes reset the cooldown, so rejected requests don't extend it.
        LAST_CHANGES.put(player.getUUID(), tick);
        ModConfig.setMaxSpeedBlocksPerSecond(requested);

        // The sender gets the sync too, so every client sees the same limit.
        for (ServerPlayer onlinePlayer : player.level().getServer().getPlayerList().getPlayers()) {
            ServerPlayNetworking.send(onlinePlayer, new SpeedLimitSyncPayload(requested));
        }
    }

    public static void remove(UUID playerId) {
        LAST_CHANGES.remove(playerId);
    }
}

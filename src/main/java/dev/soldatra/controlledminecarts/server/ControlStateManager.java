/*
 * Keeps each player's latest minecart driving input from client packets and hands it out only
 * while it stays fresh and the player is still the rightful driver of that same cart. accept
 * stores or clears input per player, and get re-checks freshness, cart identity and driver
 * validity before returning it. Both also stamp the cart's UUID with the current game tick in
 * RECENT_CARTS, which isRecentlyControlled reads to allow a coasting grace period after input
 * stops. The two static maps are shared across all callers and carry no locking.
 */
package dev.soldatra.controlledminecarts.server;

import dev.soldatra.controlledminecarts.network.ControlInputPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.vehicle.minecart.Minecart;

public final class ControlStateManager {
    private static final long INPUT_TIMEOUT_TICKS = 12L;
    private static final long COASTING_GRACE_TICKS = 100L;
    private static final Map<UUID, InputState> INPUTS = new HashMap<>();
    private static final Map<UUID, Long> RECENT_CARTS = new HashMap<>();

    private ControlStateManager() {
    }

    public static void accept(ServerPlayer player, ControlInputPayload payload) {
        long tick = player.level().getGameTime();
        InputState previous = INPUTS.get(player.getUUID());
        // Only the first packet per player per game tick is kept; later ones in the same tick are
        // ignored.
        if (previous != null && previous.packetTick() == tick) {
            return;
        }
        if (payload.isValid() && player.getVehicle() instanceof Minecart minecart && isValidDriver(player, minecart)) {
            INPUTS.put(player.getUUID(), new InputState(payload.forward(), payload.brake(), tick, minecart.getUUID()));
            RECENT_CARTS.put(minecart.getUUID(), tick);
            // Prune stale cart entries every 256 ticks.
            if ((tick & 255L) == 0L) {
                // At tick 512 this removes carts last stamped before tick 412.
                RECENT_CARTS.entrySet().removeIf(entry -> entry.getValue() < tick - COASTING_GRACE_TICKS);
            }
        } else {
            // Any invalid packet or failed driver check wipes stored input, so get returns null
            // until a good packet arrives.
            INPUTS.remove(player.getUUID());
        }
    }

    public static InputState get(ServerPlayer player, Minecart minecart) {
        InputState state = INPUTS.get(player.getUUID());
        long tick = player.level().getGameTime();
        // With a packet at tick 100, input is still usable at tick 112 and dropped at tick 113.
        if (state == null || tick - state.packetTick() > INPUT_TIMEOUT_TICKS || !state.cartId().equals(minecart.getUUID())) {
            INPUTS.remove(player.getUUID());
            return null;
        }
        if (!isValidDriver(player, minecart)) {
            INPUTS.remove(player.getUUID());
            return null;
        }
        // Each successful read extends the cart's coasting grace window.
        RECENT_CARTS.put(minecart.getUUID(), tick);
        return state;
    }

    public static boolean isRecentlyControlled(Minecart minecart, long tick) {
        Long lastTick = RECENT_CARTS.get(minecart.getUUID());
        if (lastTick == null) {
            return false;
        }
        // Stamped at tick 100, a cart counts as controlled through tick 200 and stops at 201.
        if (tick - lastTick > COASTING_GRACE_TICKS) {
            RECENT_CARTS.remove(minecart.getUUID());
            return false;
        }
        return true;
    }

    /**
     * Only input is cleared here; the cart's RECENT_CARTS entry expires by tick age alone.
     */
    public static void remove(UUID playerId) {
        INPUTS.remove(playerId);
    }

    /**
     * The player must be the first passenger of a live, plain minecart in the same level.
     */
    private static boolean isValidDriver(ServerPlayer player, Minecart minecart) {
        return player.isAlive()
            && minecart.isAlive()
            && !minecart.isRemoved()
            && minecart.getType() == EntityTypes.MINECART
            && player.level() == minecart.level()
            && minecart.getFirstPassenger() == player;
    }

    public record InputState(boolean forward, boolean brake, long packetTick, UUID cartId) {
    }
}

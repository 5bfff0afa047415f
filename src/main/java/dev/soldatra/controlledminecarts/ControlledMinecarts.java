/*
 * Server-side entry point of the mod. At startup it loads the config, registers items and the five
 * network payload types, and routes the two serverbound payloads to ControlStateManager and
 * SpeedLimitManager along with the sending player. Joining players are sent the configured maximum
 * speed, and leaving players have their entries in both managers removed by UUID. A final check
 * logs a warning if another loaded mod looks minecart- or railway-related.
 */
package dev.soldatra.controlledminecarts;

import dev.soldatra.controlledminecarts.config.ModConfig;
import dev.soldatra.controlledminecarts.item.ModItems;
import dev.soldatra.controlledminecarts.network.ControlInputPayload;
import dev.soldatra.controlledminecarts.network.OpenSpeedControllerPayload;
import dev.soldatra.controlledminecarts.network.SetSpeedLimitPayload;
import dev.soldatra.controlledminecarts.network.SpeedLimitSyncPayload;
import dev.soldatra.controlledminecarts.network.SpeedTelemetryPayload;
import dev.soldatra.controlledminecarts.server.ControlStateManager;
import dev.soldatra.controlledminecarts.server.SpeedLimitManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ControlledMinecarts implements ModInitializer {
    public static final String MOD_ID = "controlled_minecarts";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // The config is loaded first because the join handler and warnAboutMinecartMods both read
        // ModConfig.get().
        ModConfig.load();
        ModItems.register();

        // Each payload type is registered with its codec before any receiver or send below uses
        // it. Serverbound types are decoded from clients, and clientbound types are encoded for
        // them.
        PayloadTypeRegistry.serverboundPlay().register(ControlInputPayload.TYPE, ControlInputPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SetSpeedLimitPayload.TYPE, SetSpeedLimitPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenSpeedControllerPayload.TYPE, OpenSpeedControllerPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SpeedLimitSyncPayload.TYPE, SpeedLimitSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SpeedTelemetryPayload.TYPE, SpeedTelemetryPayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(
                ControlInputPayload.TYPE,
                (payload, context) -> ControlStateManager.accept(context.player(), payload)
        );
        ServerPlayNetworking.registerGlobalReceiver(
                SetSpeedLimitPayload.TYPE,
                (payload, context) -> SpeedLimitManager.accept(context.player(), payload)
        );

        // The config value is a double rounded to whole blocks per second, so 23.6 becomes 24, and
        // the client then clamps it to 10..50.
        ServerPlayConnectionEvents.JOIN.register((listener, sender, server) ->
                ServerPlayNetworking.send(
                        listener.getPlayer(),
                        new SpeedLimitSyncPayload((int) Math.round(ModConfig.get().maxSpeedBlocksPerSecond))
                )
        );
        // Removing both per-player entries on disconnect keeps the managers from holding state for
        // players who have left.
        ServerPlayConnectionEvents.DISCONNECT.register((listener, server) -> {
            ControlStateManager.remove(listener.getPlayer().getUUID());
            SpeedLimitManager.remove(listener.getPlayer().getUUID());
        });
        warnAboutMinecartMods();
        LOGGER.info("Controlled Minecarts initialized (server-authoritative W/S control)");
    }

    /**
     * Builds identifiers in this mod's namespace, so id("speed_hud") gives
     * controlled_minecarts:speed_hud.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * This check is skipped when the mod is disabled in config. Otherwise only the first matching
     * mod id is reported, and only as a log warning.
     */
    private static void warnAboutMinecartMods() {
        if (!ModConfig.get().enabled) {
            return;
        }
        FabricLoader.getInstance().getAllMods().stream()
                .map(container -> container.getMetadata().getId())
                .filter(id -> !id.equals(MOD_ID))
                .filter(id -> id.contains("minecart") || id.contains("railway") || id.contains("railways"))
                .findFirst()
                .ifPresent(id -> LOGGER.warn(
                        "Detected another minecart/railway mod ({}). Disable controlled_minecarts in config if physics conflict.",
                        id
                ));
    }
}

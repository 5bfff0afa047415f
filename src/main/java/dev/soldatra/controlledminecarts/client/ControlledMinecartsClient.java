/*
 * Client entry point. It registers handlers for the three clientbound payloads, adds the speed
 * HUD, and on each client tick sends the player's W/S state to the server. Handlers hop onto the
 * client thread with execute before touching the screen or ClientSpeedState.
 */
package dev.soldatra.controlledminecarts.client;

import dev.soldatra.controlledminecarts.ControlledMinecarts;
import dev.soldatra.controlledminecarts.network.ControlInputPayload;
import dev.soldatra.controlledminecarts.network.OpenSpeedControllerPayload;
import dev.soldatra.controlledminecarts.network.SpeedLimitSyncPayload;
import dev.soldatra.controlledminecarts.network.SpeedTelemetryPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.vehicle.minecart.Minecart;

public final class ControlledMinecartsClient implements ClientModInitializer {
    /**
     * Starts at -1 so that an idle state of 0 still counts as a change and is sent on the first
     * tick.
     */
    private byte lastFlags = -1;
    private int heartbeatTicks;

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(
                OpenSpeedControllerPayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        context.client().gui.setScreen(new SpeedControllerScreen(payload.maxSpeed()))
                )
        );
        ClientPlayNetworking.registerGlobalReceiver(
                SpeedLimitSyncPayload.TYPE,
                (payload, context) -> context.client().execute(() -> ClientSpeedState.setMaximum(payload.maxSpeed()))
        );
        ClientPlayNetworking.registerGlobalReceiver(
                SpeedTelemetryPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    // Telemetry is stamped with the world's game time, so it is dropped when no
                    // level is loaded.
                    if (context.client().level != null) {
                        ClientSpeedState.updateTelemetry(payload, context.client().level.getGameTime());
                    }
                })
        );
        HudElementRegistry.addLast(ControlledMinecarts.id("speed_hud"), SpeedHud::extractRenderState);
        ClientTickEvents.END_CLIENT_TICK.register(this::sendControls);
    }

    private void sendControls(Minecraft client) {
        byte flags = 0;
        // Keys are read only for a plain minecart whose first passenger is this player. Riding
        // anything else sends 0 flags, which also tells the server the keys are released.
        boolean validCart = client.player != null
                && client.player.getVehicle() instanceof Minecart minecart
                && minecart.getType() == EntityTypes.MINECART
                && minecart.getFirstPassenger() == client.player;

        if (validCart) {
            if (client.options.keyUp.isDown()) {
                flags |= ControlInputPayload.FORWARD;
            }
            // Both flags can be set at once if both keys are held.
            if (client.options.keyDown.isDown()) {
                flags |= ControlInputPayload.BRAKE;
            }
        }

        // A packet goes out on any change, or as a heartbeat after 4 ticks without one. With
        // unchanged input the counter reaches 4, so a packet is sent every fourth tick.
        heartbeatTicks++;
        if ((flags != lastFlags || heartbeatTicks >= 4)
                && client.getConnection() != null
                && ClientPlayNetworking.canSend(ControlInputPayload.TYPE)) {
            ClientPlayNetworking.send(new ControlInputPayload(flags));
            // State is updated only after a real send, so if there is no connection the change is
            // retried on the next tick.
            lastFlags = flags;
            heartbeatTicks = 0;
        }
    }
}

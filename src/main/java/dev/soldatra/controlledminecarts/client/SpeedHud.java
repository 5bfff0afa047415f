/*
 * Draws a one-line speed readout in the top-left corner while the player rides a minecart, if the
 * HUD is enabled in config. It prefers fresh server telemetry and otherwise estimates speed from
 * the cart's client-side motion.
 */
package dev.soldatra.controlledminecarts.client;

import dev.soldatra.controlledminecarts.config.ModConfig;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.vehicle.minecart.AbstractMinecart;
import net.minecraft.world.entity.vehicle.minecart.Minecart;

public final class SpeedHud {
    private SpeedHud() {
    }

    public static void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        // Any Minecart passes this check, unlike the input check, which also requires the plain
        // minecart type and the player as first passenger.
        if (!ModConfig.get().showSpeedHud
                || client.player == null
                || !(client.player.getVehicle() instanceof Minecart cart)) {
            return;
        }

        long tick = client.level.getGameTime();
        boolean serverTracked = ClientSpeedState.hasTelemetry(cart.getId(), tick);
        // The fallback multiplies horizontal blocks per tick by 20 ticks per second, so 0.5 gives
        // 10 b/s.
        double speed = serverTracked
                ? ClientSpeedState.serverSpeed()
                : cart.getDeltaMovement().horizontalDistance() * 20.0D;
        // Under the non-experimental movement rules the estimate is scaled by 0.75, so 10 b/s
        // shows as 7.5.
        if (!serverTracked && !AbstractMinecart.useExperimentalMovement(client.level)) {
            speed *= 0.75D;
        }

        // Brake wins over throttle when both flags are set. SYNC... marks that the shown speed is
        // a local estimate.
        String control = serverTracked
                ? (ClientSpeedState.brake() ? "BRAKE" : ClientSpeedState.throttle() ? "W" : "COAST")
                : "SYNC...";
        Component text = Component.literal(String.format(
                Locale.ROOT,
                "Speed: %.1f b/s  |  Max: %d b/s  |  %s",
                speed,
                ClientSpeedState.maximum(),
                control
        ));

        int x = 7;
        int y = 7;
        int width = client.font.width(text);
        // The translucent black background is padded 3 pixels around the text and is 14 pixels
        // tall.
        graphics.fill(x - 3, y - 3, x + width + 3, y + 11, 0x88000000);
        graphics.text(client.font, text, x, y, 0xFFFFFFFF);
    }
}

/*
 * Client-side static store of the speed limit and the latest server telemetry. Network handlers
 * and the speed screen write it, and the HUD reads it each frame.
 */
package dev.soldatra.controlledminecarts.client;

import dev.soldatra.controlledminecarts.network.SpeedTelemetryPayload;

public final class ClientSpeedState {
    /**
     * The limit defaults to 24 until the server sends its value on join.
     */
    private static int maximum = 24;
    private static int cartId = -1;
    private static double serverSpeed;
    private static byte controlFlags;
    private static long updateTick = Long.MIN_VALUE;

    private ClientSpeedState() {
    }

    public static int maximum() {
        return maximum;
    }

    public static void setMaximum(int value) {
        // Limits outside 10..50 are moved to the nearest bound, so 60 becomes 50.
        maximum = Math.clamp(value, 10, 50);
    }

    public static void updateTelemetry(SpeedTelemetryPayload payload, long tick) {
        cartId = payload.cartId();
        // Speed arrives in hundredths, so 1234 gives 12.34 b/s, capped to 0..50.
        serverSpeed = Math.clamp(payload.speedHundredths() / 100.0D, 0.0D, 50.0D);
        controlFlags = payload.controlFlags();
        updateTick = tick;
    }

    /**
     * Telemetry counts only for the cart being checked and only while it is at most 10 game ticks
     * old.
     */
    public static boolean hasTelemetry(int expectedCartId, long tick) {
        return cartId == expectedCartId && tick - updateTick <= 10L;
    }

    public static double serverSpeed() {
        return serverSpeed;
    }

    public static boolean throttle() {
        return (controlFlags & SpeedTelemetryPayload.THROTTLE) != 0;
    }

    public static boolean brake() {
        return (controlFlags & SpeedTelemetryPayload.BRAKE) != 0;
    }
}

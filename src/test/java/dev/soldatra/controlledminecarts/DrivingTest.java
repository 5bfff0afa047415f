/*
 * Drives a ridden minecart in a small test world and checks the rates and rules the mod applies:
 * throttle, brake and coasting, input timing and rider checks, slopes, powered rails, collisions,
 * derail protection, the driven maximum and the HUD line. Each case builds a fresh TestGame from a
 * config JSON, holds keys with keys() and advances with tick(). tick() runs the server before the
 * client, so keys set before a tick reach the server only on the next one, which is why checks
 * usually run two ticks first.
 */
package dev.soldatra.controlledminecarts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.soldatra.controlledminecarts.client.ClientSpeedState;
import dev.soldatra.controlledminecarts.network.ControlInputPayload;

import java.io.IOException;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.vehicle.minecart.Minecart;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.RailShape;

import org.junit.jupiter.api.Test;

class DrivingTest {
    private static final double ACCELERATION = 0.035D;
    private static final double EPSILON = 1.0E-9D;

    /**
     * Reads the stored velocity, not the distance moved: a ridden cart covers 0.75 of it, so the
     * 24 b/s cap shows up here as 1.6.
     */
    private static double speed(Minecart cart) {
        return cart.getDeltaMovement().horizontalDistance();
    }

    @Test
    void wAcceleratesToTheMaximumSBrakesAndCoastingLosesFriction() throws IOException {
        TestGame game = new TestGame("{}").withCart(255);
        Minecart cart = game.cart;

        game.keys(true, false);
        game.tick(2);
        assertEquals(ACCELERATION, speed(cart), EPSILON);
        game.tick(1);
        assertEquals(2 * ACCELERATION, speed(cart), EPSILON);
        // From 0.07, about 44 more ticks of 0.035 reach the 1.6 cap, so after 60 the speed sits at
        // the cap.
        game.tick(60);
        // 24 b/s on the track is 1.2 a tick, stored as 1.6 since the game moves a ridden cart by 0.75 of it.
        assertEquals(1.6D, speed(cart), EPSILON);
        assertTrue(ClientSpeedState.hasTelemetry(cart.getId(), game.client.level.getGameTime()));
        // Telemetry reports the track speed in blocks per second: 1.6 × 0.75 × 20 = 24.
        assertEquals(24.0D, ClientSpeedState.serverSpeed(), EPSILON);

        game.keys(false, true);
        game.tick(2);
        // Two ticks get the new keys to the server, then one tick is measured.
        double before = speed(cart);
        game.tick(1);
        assertEquals(before - 0.08D, speed(cart), EPSILON);
        game.keys(false, false);
        game.tick(2);
        before = speed(cart);
        game.tick(1);
        assertEquals(before - 0.002D, speed(cart), EPSILON);
        game.keys(false, true);
        game.tick(30);
        // From at most 1.6, 20 ticks of 0.08 bring the cart to rest, so the extra ticks show that
        // braking stops at zero instead of reversing.
        assertEquals(0.0D, speed(cart), EPSILON);
    }

    @Test
    void inputRulesSlopesPoweredRailsAndCollisions() throws IOException {
        TestGame game = new TestGame("{}").withCart(40);
        ServerPlayer player = game.player;
        Minecart cart = game.cart;
        // A second packet in the same tick is ignored, and input lapses 12 ticks after the last packet.
        ClientPlayNetworking.send(new ControlInputPayload(ControlInputPayload.FORWARD));
        ClientPlayNetworking.send(new ControlInputPayload(ControlInputPayload.BRAKE));
        // Only the server ticks, so no further input is sent and the one FORWARD packet drives 12
        // ticks: 12 × 0.035 = 0.42, which is kept through the last 8.
        for (int i = 0; i < 20; i++) {
            game.server.tickServer();
        }
        assertEquals(12 * ACCELERATION, speed(cart), EPSILON);

        // Flags outside FORWARD|BRAKE, and a rider who is not the first passenger, are ignored.
        cart = game.ride(player, 2.5D, TestGame.FLAT, 0.5D);
        ClientPlayNetworking.send(new ControlInputPayload((byte) 5));
        game.server.tickServer();
        // join connects the client to the new player, so the next packet comes from the second
        // passenger.
        ServerPlayer second = game.join();
        second.startRiding(cart);
        ClientPlayNetworking.send(new ControlInputPayload(ControlInputPayload.FORWARD));
        game.server.tickServer();
        assertEquals(0.0D, speed(cart), EPSILON);

        // Uphill throttle uses uphillSpeedMultiplier.
        game = new TestGame("{}");
        game.rail(10, TestGame.Y, 0, Blocks.RAIL, RailShape.ASCENDING_EAST);
        game.rails(11, 30);
        cart = game.ride(game.join(), 10.2D, TestGame.Y + 0.2625D, 0.5D);
        game.keys(true, false);
        game.tick(2);
        // With the default config the ascending rail gives 0.035 × 0.75 = 0.02625.
        assertEquals(ACCELERATION * 0.75D, speed(cart), EPSILON);

        // The powered rail's push stays only while allowPoweredRailBonus is on.
        for (boolean bonus : List.of(true, false)) {
            game = new TestGame("{\"allowPoweredRailBonus\": " + bonus + "}");
            game.rails(0, 40);
            game.rail(5, TestGame.Y, 0, Blocks.POWERED_RAIL, RailShape.EAST_WEST);
            cart = game.ride(game.join(), 5.1D, TestGame.FLAT, 0.5D);
            ClientPlayNetworking.send(new ControlInputPayload(ControlInputPayload.FORWARD));
            cart.setDeltaMovement(0.5D, 0.0D, 0.0D);
            game.server.tickServer();
            // One throttle step on 0.5 gives 0.535, and the bonus adds another 0.06.
            assertEquals(bonus ? 0.595D : 0.535D, speed(cart), EPSILON);
        }

        // Running into a block brakes the cart only while collisionBrake is on.
        for (boolean brake : List.of(true, false)) {
            game = new TestGame("{\"derailProtection\": false, \"collisionBrake\": " + brake + "}");
            game.rails(0, 5);
            game.level.setBlockAndUpdate(new BlockPos(6, TestGame.Y, 0), Blocks.STONE.defaultBlockState());
            cart = game.ride(game.join(), 5.9D, TestGame.FLAT, 0.5D);
            ClientPlayNetworking.send(new ControlInputPayload(ControlInputPayload.FORWARD));
            cart.setDeltaMovement(0.4D, 0.0D, 0.0D);
            game.server.tickServer();
            assertTrue(cart.horizontalCollision);
            // Without the brake, only this tick's throttle of 0.035 is left of the 0.4 set before.
            assertEquals(brake ? 0.0D : ACCELERATION, speed(cart), EPSILON);
        }
    }

    @Test
    void derailProtectionSlowsForCurvesStopsAtTheEndAndSnapsBackOntoTheRail() throws IOException {
        TestGame game = new TestGame("{}");
        game.rails(0, 59);
        game.rail(60, TestGame.Y, 0, Blocks.RAIL, RailShape.SOUTH_WEST);
        for (int z = 1; z <= 30; z++) {
            game.rail(60, TestGame.Y, z, Blocks.RAIL, RailShape.NORTH_SOUTH);
        }
        Minecart cart = game.ride(game.join(), 2.5D, TestGame.FLAT, 0.5D);
        game.keys(true, false);
        double before = 0.0D;
        // With no tick limit, this runs until the cart is on the curve block, keeping the speed
        // from the tick before.
        while (!cart.getCurrentBlockPosOrRailBelow().equals(new BlockPos(60, TestGame.Y, 0))) {
            before = speed(cart);
            game.tick(1);
        }
        // Curve cap: min(24 * 0.72, 10) b/s, stored as 10 / 20 / 0.75.
        assertTrue(before < 1.0D, "entered the curve at " + before);
        // An entry speed under 1.0, below the 1.6 top speed, shows the slowing began before the
        // curve; the cap works out to about 0.667.
        assertTrue(speed(cart) <= 10.0D / 20.0D / 0.75D + EPSILON);

        // The end of the track, and a chunk that is not loaded, with their own switches.
        for (String config : List.of("{}", "{\"derailProtection\": false}", "{\"derailProtection\": false, \"slowDownForUnloadedChunks\": false}")) {
            // Rails end at x = 15 and the next 16-block chunk starts at x = 16; only the third
            // config, the one containing slowDown, lets the cart pass it.
            game = new TestGame(config).withCart(15);
            cart = game.cart;
            game.keys(true, false);
            game.tick(100);
            assertEquals(config.contains("slowDown"), cart.position().x > 16.0D, config);
        }

        game = new TestGame("{\"slowDownForUnloadedChunks\": false}").withCart(40);
        cart = game.cart;
        game.keys(true, false);
        game.tick(100);
        assertEquals(40, cart.blockPosition().getX());
        assertEquals(0.0D, speed(cart), EPSILON);

        for (boolean protection : List.of(true, false)) {
            game = new TestGame("{\"derailProtection\": " + protection + "}").withCart(40);
            cart = game.cart;
            game.keys(true, false);
            game.tick(5);
            // Moves the cart off the rail's centre line at z = 0.5; protection brings it back
            // within one tick.
            cart.setPos(cart.position().x, TestGame.FLAT, 1.4D);
            game.tick(1);
            assertEquals(protection ? 0.5D : 1.4D, cart.position().z, EPSILON);
        }
    }

    @Test
    void aDrivenCartUsesTheConfiguredMaximumSpeedUntil100TicksAfterItsLastInput() throws IOException {
        TestGame game = new TestGame("{}").withCart(40);
        Minecart cart = game.cart;
        assertEquals(0.4D, cart.getMaxSpeed(game.level), EPSILON);
        game.keys(true, false);
        game.tick(3);
        // Once driven, the maximum becomes 24 / 20 = 1.2 a tick, against 0.4 undriven.
        assertEquals(1.2D, cart.getMaxSpeed(game.level), EPSILON);

        game.player.stopRiding();
        // The last input arrived in the client half of the previous tick, so this is its game
        // time.
        long lastInput = game.level.getGameTime();
        while (game.level.getGameTime() < lastInput + 100) {
            game.tick(1);
        }
        // At exactly 100 ticks after that input the driven maximum still holds; one tick later it
        // is back to 0.4.
        assertEquals(1.2D, cart.getMaxSpeed(game.level), EPSILON);
        game.tick(1);
        assertEquals(0.4D, cart.getMaxSpeed(game.level), EPSILON);
    }

    @Test
    void theHudShowsSpeedMaximumAndControlWhileRiding() throws IOException {
        TestGame game = new TestGame("{}").withCart(255);
        // This is a client tick with no server tick yet, so no telemetry has come and the line
        // waits on SYNC...
        game.client.tick();
        assertEquals(List.of("Speed: 0.0 b/s  |  Max: 24 b/s  |  SYNC..."), hud(game));
        game.keys(true, false);
        game.tick(4);
        // Three applied throttle ticks give 0.105 stored, and 0.105 × 0.75 × 20 = 1.575 b/s, shown
        // as 1.6.
        assertEquals(List.of("Speed: 1.6 b/s  |  Max: 24 b/s  |  W"), hud(game));
        game.keys(false, true);
        game.tick(3);
        assertTrue(hud(game).get(0).endsWith("|  BRAKE"));
        game.keys(false, false);
        game.tick(3);
        assertTrue(hud(game).get(0).endsWith("|  COAST"));

        // No tick runs here, so the switch takes effect on the very next frame.
        TestGame.config("{\"showSpeedHud\": false}");
        assertEquals(List.of(), hud(game));
        TestGame.config("{}");
        game.player.stopRiding();
        game.tick(1);
        assertEquals(List.of(), hud(game));
    }

    private static List<String> hud(TestGame game) {
        // Keeps only the speed line, so an empty list means that line was not drawn.
        return game.client.extractFrame().lines.stream().filter(line -> line.startsWith("Speed:")).toList();
    }
}

/*
 * Checks what the mod's entrypoints leave behind after TestGame's static initializer has run them
 * once. That covers the registered item and its creative tab entry, the direction of each payload,
 * and one warning about another railway mod. It also covers the config file's creation and
 * fallback, and the client receivers, HUD and tick listener.
 */
package dev.soldatra.controlledminecarts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import dev.soldatra.controlledminecarts.client.ClientSpeedState;
import dev.soldatra.controlledminecarts.client.SpeedControllerScreen;
import dev.soldatra.controlledminecarts.config.ModConfig;
import dev.soldatra.controlledminecarts.item.ModItems;
import dev.soldatra.controlledminecarts.network.ControlInputPayload;
import dev.soldatra.controlledminecarts.network.OpenSpeedControllerPayload;
import dev.soldatra.controlledminecarts.network.SetSpeedLimitPayload;
import dev.soldatra.controlledminecarts.network.SpeedLimitSyncPayload;
import dev.soldatra.controlledminecarts.network.SpeedTelemetryPayload;
import dev.soldatra.controlledminecarts.server.ControlStateManager;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.vehicle.minecart.Minecart;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;

class StartupTest {
    @Test
    void serverStartRegistersTheItemAndPayloadsAndWarnsAboutARailwayMod() {
        // Reading this field runs TestGame's static initializer if no earlier test has, and that
        // is where stderr was captured around the entrypoints.
        String log = TestGame.STARTUP_LOG;
        assertSame(ModItems.SPEED_CONTROLLER, BuiltInRegistries.ITEM.getValue(ControlledMinecarts.id("speed_controller")));
        List<Item> tools = new ArrayList<>();
        // Fires the tools tab event directly; the list should hold only the speed controller.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.TOOLS_AND_UTILITIES).invoker().modifyOutput(tools::add);
        assertEquals(List.of(ModItems.SPEED_CONTROLLER), tools);

        // Client-to-server payloads must be registered only serverbound, and the others only
        // clientbound.
        for (CustomPacketPayload.Type<?> type : List.of(ControlInputPayload.TYPE, SetSpeedLimitPayload.TYPE)) {
            assertNotNull(PayloadTypeRegistry.serverboundPlay().get(type.id()));
            assertNull(PayloadTypeRegistry.clientboundPlay().get(type.id()));
        }
        for (CustomPacketPayload.Type<?> type : List.of(OpenSpeedControllerPayload.TYPE, SpeedLimitSyncPayload.TYPE, SpeedTelemetryPayload.TYPE)) {
            assertNotNull(PayloadTypeRegistry.clientboundPlay().get(type.id()));
            assertNull(PayloadTypeRegistry.serverboundPlay().get(type.id()));
        }
        // Splitting with limit -1 keeps trailing pieces, so the number of pieces minus one counts
        // the warnings: exactly one.
        assertEquals(1, log.split("Detected another minecart/railway mod \\(test_railway_signals\\)", -1).length - 1);
    }

    @Test
    void configIsWrittenWhenMissingAndDefaultsReplaceABadOneThatStays() throws IOException {
        Files.deleteIfExists(TestGame.CONFIG);
        ModConfig.load();
        // Compared as JSON trees, so spacing and key order in the written file do not matter.
        assertEquals(new Gson().toJsonTree(new ModConfig.Values()), JsonParser.parseString(Files.readString(TestGame.CONFIG)));

        // Each case first loads a valid 30, so reading 24 shows that a bad file brings back all
        // defaults rather than the last good values, and the bad text stays on disk unchanged.
        for (String bad : List.of("{\"maxSpeedBlocksPerSecond\": 70}", "{\"accelerationPerTick\": NaN}", "")) {
            TestGame.config("{\"maxSpeedBlocksPerSecond\": 30}");
            TestGame.config(bad);
            assertEquals(24.0D, ModConfig.get().maxSpeedBlocksPerSecond, bad);
            assertEquals(bad, Files.readString(TestGame.CONFIG));
        }
    }

    @Test
    void clientStartRegistersReceiversHudAndTickListener() throws IOException {
        TestGame game = new TestGame("{}").withCart(40);
        ServerPlayer player = game.player;
        Minecart cart = game.cart;

        ServerPlayNetworking.send(player, new SpeedLimitSyncPayload(33));
        assertEquals(33, ClientSpeedState.maximum());
        ServerPlayNetworking.send(player, new OpenSpeedControllerPayload(20));
        assertInstanceOf(SpeedControllerScreen.class, game.client.gui.screen);
        game.client.gui.setScreen(null);

        game.keys(true, false);
        // One client tick without a server tick: the tick listener's input reaches the server at
        // once, so the forward flag is already set.
        game.client.tick();
        assertTrue(ControlStateManager.get(player, cart).forward());
        ServerPlayNetworking.send(player, new SpeedTelemetryPayload(cart.getId(), 1234, SpeedTelemetryPayload.THROTTLE));
        // The maximum in this line comes from the earlier sync of 33, not from the config.
        assertTrue(game.client.extractFrame().lines.contains("Speed: 12.3 b/s  |  Max: 33 b/s  |  W"));
        // ClientSpeedState is static and shared by later tests, so the default of 24 is restored.
        ServerPlayNetworking.send(player, new SpeedLimitSyncPayload(24));
    }
}

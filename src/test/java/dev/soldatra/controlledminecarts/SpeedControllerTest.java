/*
 * Exercises the speed controller item end to end. Using it opens the client screen, whose Apply
 * button saves a new maximum to the config file and syncs it to every player. The server drops
 * SetSpeedLimitPayload requests that lack the item, fall out of range or come too soon. Results
 * are read from three places: the saved JSON on disk, the payloads recorded on each player's
 * connection, and the client's ClientSpeedState.
 */
package dev.soldatra.controlledminecarts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.soldatra.controlledminecarts.client.ClientSpeedState;
import dev.soldatra.controlledminecarts.client.SpeedControllerScreen;
import dev.soldatra.controlledminecarts.item.ModItems;
import dev.soldatra.controlledminecarts.network.SetSpeedLimitPayload;
import dev.soldatra.controlledminecarts.network.SpeedLimitSyncPayload;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class SpeedControllerTest {
    /**
     * Reads the file on disk, so it checks what was persisted; it fails while the key is absent,
     * as in the {} config.
     */
    private static double savedMaximum() throws IOException {
        return JsonParser.parseString(Files.readString(TestGame.CONFIG)).getAsJsonObject().get("maxSpeedBlocksPerSecond").getAsDouble();
    }

    private static List<Object> syncs(ServerPlayer player) {
        return player.connection.sent.stream().filter(SpeedLimitSyncPayload.class::isInstance).map(Object.class::cast).toList();
    }

    @Test
    void theScreenSetsANewMaximumForEveryPlayer() throws IOException {
        TestGame game = new TestGame("{}");
        // Placed without client.connect; join below then connects the client to the item user, so
        // client sends come from that player.
        ServerPlayer other = new ServerPlayer(game.level);
        game.server.getPlayerList().placeNewPlayer(other);
        ServerPlayer player = game.join();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SPEED_CONTROLLER));

        player.getMainHandItem().getItem().use(game.level, player, InteractionHand.MAIN_HAND);
        SpeedControllerScreen screen = assertInstanceOf(SpeedControllerScreen.class, game.client.gui.screen);
        assertTrue(game.client.extractFrame().lines.contains("Maximum: 24 b/s"));
        press(screen, "+5");
        press(screen, "Apply");

        assertNull(game.client.gui.screen);
        assertEquals(29.0D, savedMaximum());
        // The other player's last sync carries 24 + 5 = 29.
        assertEquals(new SpeedLimitSyncPayload(29), syncs(other).getLast());
        assertEquals(29, ClientSpeedState.maximum());
    }

    private static void press(SpeedControllerScreen screen, String label) {
        screen.children().stream().filter(button -> button.getMessage().getString().equals(label)).findFirst().orElseThrow().onPress();
    }

    @Test
    void requestsWithoutTheItemOutOfRangeOrTooSoonAreDropped() throws IOException {
        TestGame game = new TestGame("{}");
        ServerPlayer player = game.join();
        int synced = syncs(player).size();
        // The first 30 goes out before the item is given, so it lacks the item; 9 and 51 go out
        // while the off hand holds it, and both are out of range.
        for (int speed : List.of(30, 9, 51)) {
            ClientPlayNetworking.send(new SetSpeedLimitPayload(speed));
            player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.SPEED_CONTROLLER));
        }
        // Nothing is written, not even defaults, and no player gets a sync.
        assertEquals("{}", Files.readString(TestGame.CONFIG));
        assertEquals(synced, syncs(player).size());

        ClientPlayNetworking.send(new SetSpeedLimitPayload(30));
        for (int i = 0; i < 19; i++) {
            game.server.tickServer();
        }
        // After 19 ticks the cooldown from the accepted 30 still drops 31; one more tick, 20 in
        // all, lets 32 through.
        ClientPlayNetworking.send(new SetSpeedLimitPayload(31));
        assertEquals(30.0D, savedMaximum());
        game.server.tickServer();
        ClientPlayNetworking.send(new SetSpeedLimitPayload(32));
        assertEquals(List.of(new SpeedLimitSyncPayload(30), new SpeedLimitSyncPayload(32)), syncs(player).subList(synced, synced + 2));
    }

    @Test
    void aJoiningPlayerGetsTheRoundedMaximumAndLeavingDropsItsCooldown() throws IOException {
        TestGame game = new TestGame("{\"maxSpeedBlocksPerSecond\": 23.6}");
        ServerPlayer player = game.join();
        assertEquals(List.of(new SpeedLimitSyncPayload(24)), syncs(player));
        assertEquals(24, ClientSpeedState.maximum());

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SPEED_CONTROLLER));
        ClientPlayNetworking.send(new SetSpeedLimitPayload(30));
        // Leaving and rejoining with no tick between clears the cooldown that the accepted 30
        // started, so 35 is saved at once; the client is reconnected because sends go through its
        // connection's player.
        game.server.getPlayerList().remove(player);
        game.client.connect(player);
        game.server.getPlayerList().placeNewPlayer(player);
        ClientPlayNetworking.send(new SetSpeedLimitPayload(35));
        assertEquals(35.0D, savedMaximum());
    }
}

package dev.soldatra.controlledminecarts;

import dev.soldatra.controlledminecarts.config.ModConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.vehicle.minecart.Minecart;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.RailShape;

/**
 * Starts the mod once per test run through the loader's entrypoints, as the game does, and lays out
 * a small world: one server, its level, and the client.
 */
final class TestGame {
    static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("controlled_minecarts.json");
    static final int Y = 64;
    /** The height of a cart on a flat rail at Y. */
    static final double FLAT = Y + 0.0625D;
    static final String STARTUP_LOG;

    static {
        try {
            Files.deleteIfExists(CONFIG);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                err.write(b);
                log.write(b);
            }
        }, true));
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        System.setErr(err);
        STARTUP_LOG = log.toString();
    }

    final MinecraftServer server = new MinecraftServer();
    final ServerLevel level = server.overworld();
    final Minecraft client = Minecraft.getInstance();
    ServerPlayer player;
    Minecart cart;

    TestGame(String config) throws IOException {
        config(config);
    }

    /** Writes the config file and loads it, as a restart would. */
    static void config(String json) throws IOException {
        Files.writeString(CONFIG, json);
        ModConfig.load();
    }

    /** A player joins with the client connected to it; one client tick with the keys released. */
    ServerPlayer join() {
        ServerPlayer player = new ServerPlayer(level);
        client.connect(player);
        keys(false, false);
        client.tick();
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Straight rails from x = fromX to toX along z = 0. */
    void rails(int fromX, int toX) {
        for (int x = fromX; x <= toX; x++) {
            rail(x, Y, 0, Blocks.RAIL, RailShape.EAST_WEST);
        }
    }

    void rail(int x, int y, int z, Block block, RailShape shape) {
        level.setBlockAndUpdate(new BlockPos(x, y, z), block.defaultBlockState().setValue(BaseRailBlock.SHAPE, shape));
        level.setBlockAndUpdate(new BlockPos(x, y - 1, z), Blocks.STONE.defaultBlockState());
    }

    /** Puts the player, looking east, into a new minecart at (x, y, z). */
    Minecart ride(ServerPlayer player, double x, double y, double z) {
        Minecart cart = new Minecart(EntityTypes.MINECART, level);
        cart.setPos(x, y, z);
        level.addFreshEntity(cart);
        player.startRiding(cart);
        player.setYRot(-90.0F);
        return cart;
    }

    /** Rails from x = 0 to lastX, and a player who joins and rides a minecart at x = 2.5. */
    TestGame withCart(int lastX) {
        rails(0, lastX);
        player = join();
        cart = ride(player, 2.5D, FLAT, 0.5D);
        return this;
    }

    /** Holds W, S, both or neither. */
    void keys(boolean forward, boolean brake) {
        client.options.keyUp.setDown(forward);
        client.options.keyDown.setDown(brake);
    }

    /** Ticks the server and then the client, in turn. */
    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            client.tick();
        }
    }
}

// Stand-in for Minecraft's main class: starts the mods, then plays a short scene and prints what the player sees.
package net.minecraft.client.main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.vehicle.minecart.Minecart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.RailShape;

public final class Main {
    private static final int Y = 64;
    private static final Minecraft CLIENT = Minecraft.getInstance();
    private static final MinecraftServer SERVER = new MinecraftServer();

    private Main() {
    }

    /**
     * Unlike the game's main class, this one opens no window and runs no loop. It calls the main
     * and then the client entrypoints, builds a track, and scripts eight seconds of riding and one
     * speed-controller use. It then prints each frame's recorded lines and the config files.
     */
    public static void main(String[] args) throws IOException {
        FabricLoader loader = FabricLoader.getInstance();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);

        // A straight run east that ends in a curve to the south.
        ServerLevel level = SERVER.overworld();
        for (int x = 0; x < 80; x++) {
            rail(level, x, 0, RailShape.EAST_WEST);
        }
        rail(level, 80, 0, RailShape.SOUTH_WEST);
        for (int z = 1; z <= 60; z++) {
            rail(level, 80, z, RailShape.NORTH_SOUTH);
        }
        ServerPlayer player = new ServerPlayer(level);
        CLIENT.connect(player);
        SERVER.getPlayerList().placeNewPlayer(player);
        Minecart cart = new Minecart(EntityTypes.MINECART, level);
        cart.setPos(0.5D, Y + 0.0625D, 0.5D);
        level.addFreshEntity(cart);
        player.setYRot(-90.0F);
        player.startRiding(cart);

        System.out.println("== W held for 5 seconds, then S for 3 seconds");
        CLIENT.options.keyUp.setDown(true);
        play(5);
        CLIENT.options.keyUp.setDown(false);
        CLIENT.options.keyDown.setDown(true);
        play(3);
        CLIENT.options.keyDown.setDown(false);

        System.out.println("== The speed controller is used");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("controlled_minecarts", "speed_controller"))));
        player.getMainHandItem().getItem().use(level, player, InteractionHand.MAIN_HAND);
        frame();
        for (String label : List.of("+5", "Apply")) {
            System.out.println("== " + label + " pressed");
            CLIENT.gui.screen.children().stream().filter(button -> button.getMessage().getString().equals(label)).findFirst().ifPresent(Button::onPress);
        }
        frame();
        try (var files = Files.list(loader.getConfigDir())) {
            for (Path file : files.toList()) {
                System.out.println("== " + file + "\n" + Files.readString(file));
            }
        }
    }

    private static void rail(ServerLevel level, int x, int z, RailShape shape) {
        level.setBlockAndUpdate(new BlockPos(x, Y, z), Blocks.RAIL.defaultBlockState().setValue(BaseRailBlock.SHAPE, shape));
        level.setBlockAndUpdate(new BlockPos(x, Y - 1, z), Blocks.STONE.defaultBlockState());
    }

    // Ticks the server and then the client, 20 times a second, and shows one frame a second.
    private static void play(int seconds) {
        // Server and client ticks run back to back with no waiting, so 20 ticks stand for a second
        // only by count.
        for (int tick = 1; tick <= seconds * 20; tick++) {
            SERVER.tickServer();
            CLIENT.tick();
            if (tick % 20 == 0) {
                frame();
            }
        }
    }

    private static void frame() {
        CLIENT.extractFrame().lines.forEach(System.out::println);
    }
}

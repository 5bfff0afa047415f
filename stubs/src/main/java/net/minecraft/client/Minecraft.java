// Stand-in for Minecraft's client: one player, its copy of the world, the HUD and the open screen.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.vehicle.minecart.Minecart;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /**
     * The task always runs at once on the calling thread. Minecraft queues it for the client
     * thread when it is called from another thread.
     */
    public void execute(Runnable task) {
        task.run();
    }

    public void connect(ServerPlayer serverPlayer) {
        connection = new ClientPacketListener(serverPlayer.connection);
        level = new ClientLevel();
        player = new LocalPlayer(level);
    }

    // Copies the game time and the ridden minecart from the server, then fires the end of the tick.
    public void tick() {
        // The client reads server state directly each tick rather than through packets. It mirrors
        // only the game time, the minecart-improvements flag, and the ridden cart's identity,
        // position and motion.
        if (connection != null) {
            ServerPlayer serverPlayer = connection.server().getPlayer();
            level.setGameTime(serverPlayer.level().getGameTime());
            level.minecartImprovements = serverPlayer.level().minecartImprovements;
            if (serverPlayer.getVehicle() instanceof Minecart cart) {
                if (!(player.getVehicle() instanceof Minecart copy) || copy.getId() != cart.getId()) {
                    Minecart copy = new Minecart(cart.getType(), level);
                    copy.setId(cart.getId());
                    player.startRiding(copy);
                }
                player.getVehicle().setPos(cart.position().x, cart.position().y, cart.position().z);
                player.getVehicle().setDeltaMovement(cart.getDeltaMovement());
            } else {
                player.stopRiding();
            }
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    // Runs every HUD element and then the open screen, as one frame would show them.
    public GuiGraphicsExtractor extractFrame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        HudElementRegistry.elements().values().forEach(element -> element.extractRenderState(graphics, DeltaTracker.ZERO));
        if (gui.screen != null) {
            gui.screen.extractRenderState(graphics, 0, 0, 0.0F);
        }
        return graphics;
    }
}

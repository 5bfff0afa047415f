// Stand-in for Minecraft's server side of a player's connection.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl implements PacketSender {
    // Every payload sent to this player, as the player's game would read it.
    public final List<CustomPacketPayload> sent = new ArrayList<>();
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void send(CustomPacketPayload payload) {
        sent.add(payload);
        ClientPacketListener client = Minecraft.getInstance().getConnection();
        if (client != null && client.server() == this) {
            ClientPlayNetworking.receive(payload);
        }
    }
}

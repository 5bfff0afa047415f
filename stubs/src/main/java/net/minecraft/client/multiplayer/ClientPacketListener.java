// Stand-in for Minecraft's client side of the connection, joined to one server player's connection.
package net.minecraft.client.multiplayer;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

public record ClientPacketListener(ServerGamePacketListenerImpl server) {
}

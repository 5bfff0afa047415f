/*
 * Using the item on the server sends that player a packet carrying the configured max speed,
 * rounded to whole blocks per second.
 */
package dev.soldatra.controlledminecarts.item;

import dev.soldatra.controlledminecarts.config.ModConfig;
import dev.soldatra.controlledminecarts.network.OpenSpeedControllerPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public final class SpeedControllerItem extends Item {
	public SpeedControllerItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		// On the client the check fails and nothing is sent, but SUCCESS is still returned on both
		// sides.
		if (player instanceof ServerPlayer serverPlayer) {
			// Rounds the double to an int, for example 24.0 to 24; a validated or clamped config
			// keeps this within 10 to 50.
			ServerPlayNetworking.send(serverPlayer, new OpenSpeedControllerPayload((int) Math.round(ModConfig.get().maxSpeedBlocksPerSecond)));
		}
		return InteractionResult.SUCCESS;
	}
}

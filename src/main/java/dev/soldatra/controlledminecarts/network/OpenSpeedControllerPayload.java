/*
 * Server-to-client packet, sent from SpeedControllerItem.use, that carries the current max speed
 * as a whole number under the open_speed_controller id.
 */
package dev.soldatra.controlledminecarts.network;

import dev.soldatra.controlledminecarts.ControlledMinecarts;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record OpenSpeedControllerPayload(int maxSpeed) implements CustomPacketPayload {
	public static final Type<OpenSpeedControllerPayload> TYPE = new Type<>(ControlledMinecarts.id("open_speed_controller"));
	/**
	 * VAR_INT encoding keeps speeds below 128, such as the 10 to 50 range, at a single byte.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, OpenSpeedControllerPayload> CODEC = StreamCodec.composite(
		ByteBufCodecs.VAR_INT,
		OpenSpeedControllerPayload::maxSpeed,
		OpenSpeedControllerPayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}

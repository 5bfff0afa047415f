/*
 * Carries a single int speed limit under the set_speed_limit id.
 */
package dev.soldatra.controlledminecarts.network;

import dev.soldatra.controlledminecarts.ControlledMinecarts;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SetSpeedLimitPayload(int maxSpeed) implements CustomPacketPayload {
	public static final Type<SetSpeedLimitPayload> TYPE = new Type<>(ControlledMinecarts.id("set_speed_limit"));
	/**
	 * Same wire layout as the other single-int speed payloads, so only TYPE tells a receiver which
	 * handler to use.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, SetSpeedLimitPayload> CODEC = StreamCodec.composite(
		ByteBufCodecs.VAR_INT,
		SetSpeedLimitPayload::maxSpeed,
		SetSpeedLimitPayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}

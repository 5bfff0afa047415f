/*
 * Carries a single int speed limit under the speed_limit_sync id.
 */
package dev.soldatra.controlledminecarts.network;

import dev.soldatra.controlledminecarts.ControlledMinecarts;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SpeedLimitSyncPayload(int maxSpeed) implements CustomPacketPayload {
	public static final Type<SpeedLimitSyncPayload> TYPE = new Type<>(ControlledMinecarts.id("speed_limit_sync"));
	/**
	 * Layout is identical to SetSpeedLimitPayload; the two are told apart only by their TYPE ids.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, SpeedLimitSyncPayload> CODEC = StreamCodec.composite(
		ByteBufCodecs.VAR_INT,
		SpeedLimitSyncPayload::maxSpeed,
		SpeedLimitSyncPayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}

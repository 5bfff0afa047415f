/*
 * Carries a cart's id, an integer speed value and a control-flags byte in which THROTTLE and BRAKE
 * use the same bit values as ControlInputPayload's FORWARD and BRAKE.
 */
package dev.soldatra.controlledminecarts.network;

import dev.soldatra.controlledminecarts.ControlledMinecarts;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SpeedTelemetryPayload(int cartId, int speedHundredths, byte controlFlags) implements CustomPacketPayload {
	public static final byte THROTTLE = 1;
	public static final byte BRAKE = 1 << 1;
	public static final Type<SpeedTelemetryPayload> TYPE = new Type<>(ControlledMinecarts.id("speed_telemetry"));
	/**
	 * Fields are written and read in the listed order, two VarInts then a byte, so this order must
	 * match the record's constructor parameters.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, SpeedTelemetryPayload> CODEC = StreamCodec.composite(
		ByteBufCodecs.VAR_INT,
		SpeedTelemetryPayload::cartId,
		ByteBufCodecs.VAR_INT,
		SpeedTelemetryPayload::speedHundredths,
		ByteBufCodecs.BYTE,
		SpeedTelemetryPayload::controlFlags,
		SpeedTelemetryPayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}

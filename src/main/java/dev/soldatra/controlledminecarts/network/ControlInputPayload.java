/*
 * Packs the held controls into one byte, with forward at bit 0 and brake at bit 1, and exposes
 * accessors plus a check that no other bit is set.
 */
package dev.soldatra.controlledminecarts.network;

import dev.soldatra.controlledminecarts.ControlledMinecarts;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ControlInputPayload(byte flags) implements CustomPacketPayload {
	public static final byte FORWARD = 1;
	public static final byte BRAKE = 1 << 1;
	/**
	 * Equals 3, the union of the two known bits.
	 */
	public static final byte VALID_FLAGS = FORWARD | BRAKE;

	public static final Type<ControlInputPayload> TYPE = new Type<>(ControlledMinecarts.id("control_input"));
	public static final StreamCodec<RegistryFriendlyByteBuf, ControlInputPayload> CODEC = StreamCodec.composite(
		ByteBufCodecs.BYTE,
		ControlInputPayload::flags,
		ControlInputPayload::new
	);

	public boolean forward() {
		return (flags & FORWARD) != 0;
	}

	public boolean brake() {
		return (flags & BRAKE) != 0;
	}

	public boolean isValid() {
		// Any bit outside 3 fails: flags 5 gives 5 & ~3 = 4, so it is invalid, while 3 (both held)
		// passes. A negative byte sign-extends into high bits and also fails.
		return (flags & ~VALID_FLAGS) == 0;
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}

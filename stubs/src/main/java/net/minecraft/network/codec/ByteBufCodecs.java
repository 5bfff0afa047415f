// Stand-in for Minecraft's ByteBufCodecs: a byte, and an int in 7-bit groups.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Byte> BYTE = new StreamCodec<>() {
        public Byte decode(ByteBuf buffer) {
            return buffer.readByte();
        }

        public void encode(ByteBuf buffer, Byte value) {
            buffer.writeByte(value);
        }
    };

    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        public Integer decode(ByteBuf buffer) {
            int value = 0;
            // This stub has no limit on the byte count; Minecraft's VarInt reading throws after
            // five bytes.
            for (int shift = 0; ; shift += 7) {
                byte part = buffer.readByte();
                value |= (part & 0x7F) << shift;
                if ((part & 0x80) == 0) {
                    return value;
                }
            }
        }

        public void encode(ByteBuf buffer, Integer value) {
            int rest = value;
            while ((rest & ~0x7F) != 0) {
                buffer.writeByte((rest & 0x7F) | 0x80);
                rest >>>= 7;
            }
            buffer.writeByte(rest);
        }
    };

    private ByteBufCodecs() {
    }
}

package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

/** Stand-in for Minecraft's basic codecs: booleans, VarInt/VarLong and length-prefixed UTF-8 strings. */
public class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        public Boolean decode(ByteBuf buf) {
            return buf.readBoolean();
        }

        public void encode(ByteBuf buf, Boolean value) {
            buf.writeBoolean(value);
        }
    };

    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        public Integer decode(ByteBuf buf) {
            return readVarInt(buf);
        }

        public void encode(ByteBuf buf, Integer value) {
            writeVarInt(buf, value);
        }
    };

    public static final StreamCodec<ByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        public Long decode(ByteBuf buf) {
            long value = 0;
            for (int i = 0; ; i++) {
                if (i == 10) throw new IllegalStateException("VarLong too big");
                byte b = buf.readByte();
                value |= (long) (b & 0x7F) << (i * 7);
                if ((b & 0x80) == 0) return value;
            }
        }

        public void encode(ByteBuf buf, Long value) {
            long v = value;
            while ((v & ~0x7FL) != 0) {
                buf.writeByte((int) (v & 0x7F) | 0x80);
                v >>>= 7;
            }
            buf.writeByte((int) v);
        }
    };

    /** At most 32767 characters, written as a VarInt byte length and the UTF-8 bytes. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    private static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        int maxBytes = maxLength * 3;
        return new StreamCodec<>() {
            public String decode(ByteBuf buf) {
                int length = readVarInt(buf);
                if (length > maxBytes) {
                    // Minecraft throws Netty's DecoderException when a received string is too long
                    // or its length is bad, but this stub throws IllegalStateException in all of
                    // these cases.
                    throw new IllegalStateException("String buffer too long (" + length + " bytes, max " + maxBytes + ")");
                }
                if (length < 0) throw new IllegalStateException("String buffer length is negative");
                if (length > buf.readableBytes()) {
                    throw new IllegalStateException("String buffer of " + length + " bytes but only " + buf.readableBytes() + " left");
                }
                String s = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
                if (s.length() > maxLength) {
                    throw new IllegalStateException("String too long (" + s.length() + " characters, max " + maxLength + ")");
                }
                return s;
            }

            public void encode(ByteBuf buf, String value) {
                if (value.length() > maxLength) {
                    // Minecraft throws Netty's EncoderException for a string that is too big, but
                    // this stub throws IllegalArgumentException.
                    throw new IllegalArgumentException("String too big (" + value.length() + " characters, max " + maxLength + ")");
                }
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                if (bytes.length > maxBytes) {
                    throw new IllegalArgumentException("String too big (" + bytes.length + " bytes, max " + maxBytes + ")");
                }
                writeVarInt(buf, bytes.length);
                buf.writeBytes(bytes);
            }
        };
    }

    private static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int i = 0; ; i++) {
            if (i == 5) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << (i * 7);
            if ((b & 0x80) == 0) return value;
        }
    }

    private static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }
}

/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.nbt.ByteTag: a byte NBT value.
 */
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private ByteTag(byte value) { super(value); }

    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    @Override
    public byte getId() { return TAG_BYTE; }
}

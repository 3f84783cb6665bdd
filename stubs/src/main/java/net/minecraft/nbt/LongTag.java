/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.nbt.LongTag: a long NBT value.
 */
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private LongTag(long value) { super(value); }

    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override
    public byte getId() { return TAG_LONG; }
}

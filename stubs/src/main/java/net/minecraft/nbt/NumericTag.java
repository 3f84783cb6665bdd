/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NumericTag and its subclasses: one number and its NBT type.
 */
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    private final Number value;

    NumericTag(Number value) { this.value = value; }

    /**
     * Doubles are truncated toward zero here (-1.5 gives -1), where vanilla's DoubleTag floors
     * them (-2).
     */
    public byte getAsByte() { return value.byteValue(); }

    public int getAsInt() { return value.intValue(); }

    public long getAsLong() { return value.longValue(); }

    public double getAsDouble() { return value.doubleValue(); }

    @Override
    public Tag copy() { return this; }

    @Override
    public boolean equals(Object o) { return o instanceof NumericTag t && t.getId() == getId() && t.value.equals(value); }

    @Override
    public int hashCode() { return value.hashCode(); }

    @Override
    public String toString() { return value.toString(); }
}

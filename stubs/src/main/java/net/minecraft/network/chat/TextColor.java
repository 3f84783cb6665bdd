/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.TextColor: an RGB text colour, named when it
 * comes from a ChatFormatting colour.
 */
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb, null); }

    /**
     * Builds a new instance on each call, where the game hands back one cached colour per
     * formatting, so compare results with equals, not ==.
     */
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }

    public int getValue() { return value; }

    @Override
    public boolean equals(Object o) { return o instanceof TextColor t && t.value == value && Objects.equals(t.name, name); }

    @Override
    public int hashCode() { return Objects.hash(value, name); }

    @Override
    public String toString() { return name != null ? name : String.format("#%06X", value); }
}

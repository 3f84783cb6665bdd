/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.util.FormattedCharSink: receives styled code points; false stops.
 */
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}

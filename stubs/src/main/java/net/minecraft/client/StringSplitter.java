/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.client.StringSplitter: measures text at a fixed
 * CHAR_WIDTH (6 px) per code point, whatever the glyph or style.
 */
package net.minecraft.client;

import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class StringSplitter {
    public static final int CHAR_WIDTH = 6;

    public float stringWidth(String text) { return text.codePointCount(0, text.length()) * CHAR_WIDTH; }

    public float stringWidth(FormattedText text) {
        int[] count = {0};
        text.visit(part -> {
            count[0] += part.codePointCount(0, part.length());
            return Optional.empty();
        });
        return count[0] * CHAR_WIDTH;
    }

    public float stringWidth(FormattedCharSequence text) {
        int[] count = {0};
        text.accept((index, style, codePoint) -> ++count[0] > 0);
        return count[0] * CHAR_WIDTH;
    }
}

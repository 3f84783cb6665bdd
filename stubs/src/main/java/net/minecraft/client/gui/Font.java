/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.Font: fixed-width text (StringSplitter's
 * 6 px per code point, lineHeight 9), word wrapping that breaks at spaces or, for long words, at the
 * width, and drawInBatch, which takes the buffer for its TEXT render type (whose setup installs no
 * shader) from the buffer source and records the text when that buffer is a GuiGraphics' one.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
    public static final RenderType TEXT = new RenderType("text", DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP,
            VertexFormat.Mode.QUADS, 786432, false, false, () -> {}, () -> {}) {};
    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter();

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    private record Glyph(int codePoint, Style style) {}

    public StringSplitter getSplitter() { return splitter; }

    public int width(String text) { return (int) Math.ceil(splitter.stringWidth(text)); }
    public int width(FormattedText text) { return (int) Math.ceil(splitter.stringWidth(text)); }
    public int width(FormattedCharSequence text) { return (int) Math.ceil(splitter.stringWidth(text)); }

    /** Wraps to maxWidth as the game does: empty text gives no lines, "\n" always breaks. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<Glyph> glyphs = new ArrayList<>();
        text.visit((style, part) -> {
            part.codePoints().forEach(c -> glyphs.add(new Glyph(c, style)));
            return Optional.empty();
        }, Style.EMPTY);
        int perLine = Math.max(1, maxWidth / StringSplitter.CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        if (glyphs.isEmpty()) return lines;
        List<Glyph> line = new ArrayList<>();
        int lastSpace = -1;
        for (Glyph glyph : glyphs) {
            boolean space = Character.isWhitespace(glyph.codePoint);
            if (glyph.codePoint == '\n' || line.size() >= perLine && space) {
                lines.add(sequence(line));
                line = new ArrayList<>();
                lastSpace = -1;
                continue;
            }
            if (line.size() >= perLine) {
                // The space a line breaks at belongs to neither line.
                List<Glyph> rest = lastSpace >= 0 ? new ArrayList<>(line.subList(lastSpace + 1, line.size())) : new ArrayList<>();
                lines.add(sequence(lastSpace >= 0 ? line.subList(0, lastSpace) : line));
                line = rest;
                lastSpace = -1;
            }
            if (space) lastSpace = line.size();
            line.add(glyph);
        }
        lines.add(sequence(line));
        return lines;
    }

    private static FormattedCharSequence sequence(List<Glyph> line) {
        Glyph[] glyphs = line.toArray(Glyph[]::new);
        return sink -> {
            for (int i = 0; i < glyphs.length; i++)
                if (!sink.accept(i, glyphs[i].style, glyphs[i].codePoint)) return false;
            return true;
        };
    }

    /** The longest styled prefix that fits in maxWidth. */
    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        MutableComponent result = Component.empty();
        int[] room = {Math.max(0, maxWidth / StringSplitter.CHAR_WIDTH)};
        text.visit((style, part) -> {
            int take = Math.min(room[0], part.codePointCount(0, part.length()));
            if (take > 0) result.append(Component.literal(part.substring(0, part.offsetByCodePoints(0, take))).setStyle(style));
            room[0] -= take;
            return Optional.empty();
        }, Style.EMPTY);
        return result;
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return drawInBatch(text.getVisualOrderText(), x, y, color, shadow, pose, buffers, mode, background, light);
    }

    /** Returns the end x (plus one with a shadow), as the game does. */
    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        if (buffers.getBuffer(TEXT) instanceof GuiGraphics.Glyphs glyphs) glyphs.text(plain(text), x, y, color, shadow);
        return (int) (x + width(text)) + (shadow ? 1 : 0);
    }

    static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }
}

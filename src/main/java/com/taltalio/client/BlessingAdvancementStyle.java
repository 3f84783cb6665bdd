/*
 * Decides which advancements get the special title look: namespace taltalio, with path
 * root or a path under reversal/. It draws such titles glyph by glyph. Each non-whitespace glyph
 * gets an optional dark offset shadow, four gold rim copies shifted by the rim amount, and a face
 * whose hue cycles, leans toward gold and brightens during a passing glint. The glyph also bobs on
 * a sine wave. The public overloads differ only in movement, rim offset and shadow depth.
 */
package com.taltalio.client;

import java.util.function.LongSupplier;

import net.minecraft.Util;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/** Detects Pandora advancements and renders their titles with an animated, gold-rimmed rainbow. */
public final class BlessingAdvancementStyle {
	private static LongSupplier animationClock = Util::getMillis;

	private BlessingAdvancementStyle() {
	}

	public static boolean isStyled(AdvancementHolder advancement) {
		if (advancement == null || !"taltalio".equals(advancement.id().getNamespace()))
			return false;
		String path = advancement.id().getPath();
		return path.equals("root") || path.startsWith("reversal/");
	}

	public static int drawTitle(GuiGraphics graphics, Font font, FormattedCharSequence title, float x, float y, int color, boolean shadow) {
		return drawTitle(graphics, font, title, x, y, color, shadow, 1.05F, 1.0F, 2.0F);
	}

	/** A smaller variant for ordinary chat lines, with less movement and a thinner rim. */
	public static int drawChatTitle(GuiGraphics graphics, Font font, FormattedCharSequence title, float x, float y, int color) {
		return drawTitle(graphics, font, title, x, y, color, true, 0.65F, 0.45F, 1.0F);
	}

	private static int drawTitle(GuiGraphics graphics, Font font, FormattedCharSequence title, float x, float y, int color,
			boolean shadow, float movement, float rim, float shadowDepth) {
		// All phases come from this single reading, so every glyph drawn in one call uses the same
		// instant.
		double seconds = animationClock.getAsLong() / 1000.0D;
		// Only the alpha of the caller's colour is kept, and its RGB is replaced per layer. A zero
		// alpha becomes fully opaque, so a colour passed without alpha still shows.
		int alpha = color & 0xFF000000;
		if (alpha == 0)
			alpha = 0xFF000000;
		int opacity = alpha;
		float[] advance = { 0.0F };
		int[] ordinal = { 0 };
		title.accept((index, style, codePoint) -> {
			// The style's colour is cleared so that each layer's colour argument decides the tint.
			Component glyph = Component.literal(new String(Character.toChars(codePoint)))
					.setStyle(style.withColor((TextColor) null));
			float width = font.getSplitter().stringWidth(glyph);
			if (!Character.isWhitespace(codePoint)) {
				// The phase lags 0.70 radians per glyph, whitespace included, so the bob travels
				// along the title as a wave. With movement 1.05, a glyph moves at most about 1.05
				// pixels up or down.
				double phase = seconds * 2.2D - ordinal[0] * 0.70D;
				float bob = (float) (Math.sin(phase) * movement);
				// The hue shifts 0.017 per pixel of horizontal position and is wrapped into the
				// range [0, 1) by subtracting its floor.
				double hue = seconds * 0.075D + advance[0] * 0.017D;
				int rainbow = Mth.hsvToRgb((float) (hue - Math.floor(hue)), 0.60F, 1.0F);
				int face = blend(rainbow, 0xFFD879, 0.24D);
				// The tenth power turns the glint into a brief peak: a sine of 0.9 gives about
				// 0.35, while a sine of 1 gives 1, blended up to 85% toward pale cream.
				double glint = Math.pow(Math.max(0.0D, Math.sin(seconds * 2.0D - advance[0] * 0.12D)), 10.0D);
				face = blend(face, 0xFFF5CF, glint * 0.85D);

				float glyphX = x + advance[0];
				float glyphY = y + bob;
				if (shadow)
					drawLayer(graphics, font, glyph, glyphX + rim, glyphY + shadowDepth, opacity | 0x0035230E);
				drawLayer(graphics, font, glyph, glyphX - rim, glyphY, opacity | 0x0091601D);
				drawLayer(graphics, font, glyph, glyphX + rim, glyphY, opacity | 0x0091601D);
				drawLayer(graphics, font, glyph, glyphX, glyphY - rim, opacity | 0x00F6CE78);
				drawLayer(graphics, font, glyph, glyphX, glyphY + rim, opacity | 0x00785019);
				drawLayer(graphics, font, glyph, glyphX, glyphY, opacity | face);
			}
			advance[0] += width;
			++ordinal[0];
			return true;
		});
		// Flushes the layers queued in the buffer source so they are drawn now, rather than after
		// later GUI draws.
		graphics.flush();
		// Returns the right edge in whole pixels, plus one when a shadow was drawn.
		return (int) (x + advance[0]) + (shadow ? 1 : 0);
	}

	private static void drawLayer(GuiGraphics graphics, Font font, Component glyph, float x, float y, int color) {
		font.drawInBatch(glyph, x, y, color, false, graphics.pose().last().pose(), graphics.bufferSource(), Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
	}

	/**
	 * Mixes each channel linearly, where amount 0 keeps from and 1 gives to. Alpha bits are
	 * dropped, which is why callers OR the opacity in afterwards.
	 */
	private static int blend(int from, int to, double amount) {
		int red = (int) Math.round(((from >> 16) & 255) * (1.0D - amount) + ((to >> 16) & 255) * amount);
		int green = (int) Math.round(((from >> 8) & 255) * (1.0D - amount) + ((to >> 8) & 255) * amount);
		int blue = (int) Math.round((from & 255) * (1.0D - amount) + (to & 255) * amount);
		return (red << 16) | (green << 8) | blue;
	}
}

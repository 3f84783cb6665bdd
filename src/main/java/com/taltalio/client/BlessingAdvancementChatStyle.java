/*
 * Draws chat lines by splitting each line into runs of consecutive glyphs. Runs whose hover text
 * is a listed advancement title, with the matching description nested inside it, go to
 * BlessingAdvancementStyle.drawChatTitle; all other runs draw as plain shadowed text. Each line's
 * split is cached in an access-ordered map, which is cleared whenever
 * ReversalUiResources.revision() or the font changes. A line with no matching hover is cached as
 * an empty run list, so it falls straight back to a single GuiGraphics.drawString call.
 */
package com.taltalio.client;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

/** Draws chat lines, animating the runs whose hover shows a Pandora advancement title. */
public final class BlessingAdvancementChatStyle {
	private static final String PREFIX = "advancements.taltalio.";
	private static final Set<String> TITLES = Set.of(
			PREFIX + "root.title", PREFIX + "freedom.title", PREFIX + "infinity.title",
			PREFIX + "spirit.title", PREFIX + "strength.title", PREFIX + "fearlessness.title",
			PREFIX + "requiem.title", PREFIX + "liberation.title");
	/**
	 * Cap on cached lines. Once it is reached, caching a new line first evicts the line that was
	 * drawn least recently.
	 */
	private static final int MAX_CACHED_LINES = 256;

	/**
	 * The access-order flag (true) moves a line to the end on every get, so the first key in
	 * iteration order is always the least recently used one.
	 */
	private final Map<FormattedCharSequence, List<Run>> lines = new LinkedHashMap<>(32, 0.75F, true);
	private long resourceRevision = Long.MIN_VALUE;
	private Font currentFont;

	public int drawLine(GuiGraphics graphics, Font font, FormattedCharSequence line, int x, int y, int color) {
		long revision = ReversalUiResources.revision();
		// Cached run widths were measured with the old font, so a font change or a new resource
		// revision invalidates every stored split.
		if (revision != this.resourceRevision || font != this.currentFont) {
			this.lines.clear();
			this.resourceRevision = revision;
			this.currentFont = font;
		}
		List<Run> runs = this.lines.get(line);
		if (runs == null) {
			runs = splitLine(line, font);
			// Eviction happens before the put, so the map never holds more than MAX_CACHED_LINES
			// entries.
			if (this.lines.size() >= MAX_CACHED_LINES)
				this.lines.remove(this.lines.keySet().iterator().next());
			this.lines.put(line, runs);
		}
		if (runs.isEmpty())
			return graphics.drawString(font, line, x, y, color);
		float cursor = x;
		for (Run run : runs) {
			if (run.animated())
				BlessingAdvancementStyle.drawChatTitle(graphics, font, run.text(), cursor, y, color);
			else
				graphics.drawString(font, run.text(), cursor, y, color, true);
			cursor += run.width();
		}
		// Returns the end x plus one, the same trailing shadow pixel that drawTitle adds when it
		// draws a shadow.
		return (int) cursor + 1;
	}

	/**
	 * Works in two passes over the line. The first pass stops at the first title glyph and returns
	 * an empty list if there is none. The second pass starts a new run each time the animated flag
	 * flips, so plain "A", title "BC", plain "D" becomes [A], [BC animated], [D]. Both passes
	 * share the hovers map, so each HoverEvent is checked only once per split.
	 */
	private static List<Run> splitLine(FormattedCharSequence line, Font font) {
		Map<HoverEvent, Boolean> hovers = new IdentityHashMap<>();
		boolean[] found = { false };
		line.accept((index, style, codePoint) -> {
			found[0] = isTitle(style, hovers);
			return !found[0];
		});
		if (!found[0])
			return List.of();

		List<Run> runs = new ArrayList<>();
		List<FormattedCharSequence> glyphs = new ArrayList<>();
		boolean[] animated = { false };
		line.accept((index, style, codePoint) -> {
			boolean nextAnimated = isTitle(style, hovers);
			if (!glyphs.isEmpty() && nextAnimated != animated[0]) {
				runs.add(run(glyphs, animated[0], font));
				glyphs.clear();
			}
			animated[0] = nextAnimated;
			glyphs.add(FormattedCharSequence.codepoint(codePoint, style));
			return true;
		});
		if (!glyphs.isEmpty())
			runs.add(run(glyphs, animated[0], font));
		return List.copyOf(runs);
	}

	private static Run run(List<FormattedCharSequence> glyphs, boolean animated, Font font) {
		// Copies the glyph list, because the caller clears the list and reuses it for the next
		// run.
		FormattedCharSequence text = FormattedCharSequence.composite(List.copyOf(glyphs));
		return new Run(text, animated, font.getSplitter().stringWidth(text));
	}

	private static boolean isTitle(Style style, Map<HoverEvent, Boolean> hovers) {
		HoverEvent hover = style.getHoverEvent();
		if (hover == null)
			return false;
		// The identity map keys on the HoverEvent instance. Glyphs that share one event object
		// trigger only one tree search, while equal but distinct events are each checked.
		return hovers.computeIfAbsent(hover, BlessingAdvancementChatStyle::isAdvancementHover);
	}

	private static boolean isAdvancementHover(HoverEvent hover) {
		Component text = hover.getValue(HoverEvent.Action.SHOW_TEXT);
		if (text != null && text.getContents() instanceof TranslatableContents translated
				&& TITLES.contains(translated.getKey())) {
			// Swaps the trailing .title for .description, so PREFIX + "spirit.title" becomes
			// PREFIX + "spirit.description". The hover counts only if that key appears somewhere
			// in the hover text, either as an argument or as a sibling.
			String descriptionKey = translated.getKey().substring(0, translated.getKey().length() - ".title".length()) + ".description";
			return containsTranslation(text, descriptionKey, 0);
		}
		return false;
	}

	private static boolean containsTranslation(Component component, String key, int depth) {
		// The depth limit of 16 bounds the recursion on deeply nested components.
		if (depth > 16)
			return false;
		if (component.getContents() instanceof TranslatableContents translated) {
			if (key.equals(translated.getKey()))
				return true;
			for (Object argument : translated.getArgs())
				if (argument instanceof Component child && containsTranslation(child, key, depth + 1))
					return true;
		}
		for (Component child : component.getSiblings())
			if (containsTranslation(child, key, depth + 1))
				return true;
		return false;
	}

	private record Run(FormattedCharSequence text, boolean animated, float width) {
	}
}

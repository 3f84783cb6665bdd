/*
 * Tooltip data that carries only a pixel width. Its Renderer draws an 8-pixel-tall line with a
 * dark 3-pixel track, plus a pink gradient filled to LoveHudKeyHandler.holdFraction().
 */
package com.taltalio.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

/** Tooltip line that paints a progress bar for the HUD key hold. */
public record LoveHudHoldTooltip(int width) implements TooltipComponent {
	public static final class Renderer implements ClientTooltipComponent {
		private final int width;

		public Renderer(LoveHudHoldTooltip value) {
			this.width = value.width;
		}

		@Override
		public int getHeight() {
			return 8;
		}

		@Override
		public int getWidth(Font font) {
			return this.width;
		}

		@Override
		public void renderImage(Font font, int x, int y, GuiGraphics graphics) {
			// The fill is capped at the track width. For example, width 40 and fraction 0.5 give
			// end = x + 20.
			int end = x + Math.min(this.width, (int) Math.round(this.width * LoveHudKeyHandler.holdFraction()));
			graphics.fill(x, y + 2, x + this.width, y + 5, 0xFF47333E);
			// Skips the gradient at zero progress, where end equals x.
			if (end > x)
				graphics.fillGradient(x, y + 2, end, y + 5, 0xFFE9ACC5, 0xFFBD6C91);
		}
	}
}

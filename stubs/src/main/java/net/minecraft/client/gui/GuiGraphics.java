/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.GuiGraphics. It records what is drawn so a
 * test can read a screen's output: texts (plain string, x, y, colour, shadow and the render type
 * whose buffer the font wrote to; every string drawn, also through Font.drawInBatch into
 * bufferSource() or a source wrapping it), fills (normalised corners with the start and end
 * colour of a gradient) and items. Coordinates are recorded as passed, without the pose; scissor,
 * flush and blits do nothing.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector2ic;

public class GuiGraphics {
    public record Text(String text, float x, float y, int color, boolean shadow, RenderType type) {}
    public record Fill(int x1, int y1, int x2, int y2, int color, int colorTo) {}
    public record ItemDraw(ItemStack stack, int x, int y) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<ItemDraw> items = new ArrayList<>();
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final Recorder buffers = new Recorder();

    public GuiGraphics(Minecraft minecraft) { this.minecraft = minecraft; }

    final class Recorder implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType type) { return new Glyphs(type); }
    }

    /** The buffer a font writes a text's glyphs to, recording the text with its render type. */
    final class Glyphs implements VertexConsumer {
        private final RenderType type;

        Glyphs(RenderType type) { this.type = type; }

        void text(String text, float x, float y, int color, boolean shadow) { texts.add(new Text(text, x, y, color, shadow, type)); }
    }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }
    public MultiBufferSource bufferSource() { return buffers; }
    public void flush() {}
    public void drawManaged(Runnable drawing) { drawing.run(); }
    public void enableScissor(int x1, int y1, int x2, int y2) {}
    public void disableScissor() {}

    public void hLine(int x1, int x2, int y, int color) { fill(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color); }

    public void fill(int x1, int y1, int x2, int y2, int color) { fillGradient(x1, y1, x2, y2, color, color); }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        fills.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), colorFrom, colorTo));
    }

    public void renderItem(ItemStack stack, int x, int y) { items.add(new ItemDraw(stack, x, y)); }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getVisualOrderText(), x, y, color); }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text, (float) x, (float) y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, float x, float y, int color, boolean shadow) {
        return font.drawInBatch(text, x, y, color, shadow, pose.last().pose(), buffers, Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawCenteredString(font, Component.literal(text), x, y, color); }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        FormattedCharSequence sequence = text.getVisualOrderText();
        drawString(font, sequence, x - font.width(sequence) / 2, y, color);
    }

    /** A one-line tooltip: background, then white shadowed text, placed by the default positioner. */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        int width = font.width(text);
        Vector2ic at = DefaultTooltipPositioner.INSTANCE.positionTooltip(guiWidth(), guiHeight(), mouseX, mouseY, width, 8);
        TooltipRenderUtil.renderTooltipBackground(this, at.x(), at.y(), width, 8, 400);
        drawString(font, text, at.x(), at.y(), 0xFFFFFFFF);
    }
}

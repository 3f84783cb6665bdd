/*
 * Replaces the tooltip call in the advancements screen's renderTooltips with a custom draw for tab
 * titles whose advancement is styled. It looks for the tab whose title is the exact Component
 * being drawn and asks BlessingAdvancementStyle whether that tab's advancement is styled. If it
 * is, it draws a tooltip background and hands the title to BlessingAdvancementStyle.drawTitle. Any
 * other text falls through to the vanilla renderTooltip with the same arguments.
 */
package com.taltalio.mixin;

import com.taltalio.client.BlessingAdvancementStyle;

import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.advancements.AdvancementTab;
import net.minecraft.client.gui.screens.advancements.AdvancementsScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Vector2ic;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(AdvancementsScreen.class)
public abstract class BlessingAdvancementsScreenMixin {

    /**
     * Maps each tab's advancement holder to its tab. It is the only way to find which advancement
     * owns the hovered title.
     */
    @Shadow
    @Final
    private Map<AdvancementHolder, AdvancementTab> tabs;

    @Redirect(
            method = "renderTooltips",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;renderTooltip(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;II)V"))
    private void taltalio$drawTabTitle(GuiGraphics graphics, Font font, Component text, int mouseX, int mouseY) {
        for (Map.Entry<AdvancementHolder, AdvancementTab> entry : this.tabs.entrySet()) {
            // The == comparison matches only the very Component the tab returned, so a different
            // component with equal text is not styled.
            if (entry.getValue().getTitle() == text && BlessingAdvancementStyle.isStyled(entry.getKey())) {
                FormattedCharSequence titleText = text.getVisualOrderText();
                int width = font.width(titleText);
                // One font line plus 2 pixels of padding gives a single-line box.
                int height = font.lineHeight + 2;
                // Uses the vanilla default positioner, so the box lands where a normal tooltip
                // would, including near screen edges.
                Vector2ic position = DefaultTooltipPositioner.INSTANCE.positionTooltip(
                        graphics.guiWidth(), graphics.guiHeight(), mouseX, mouseY, width, height);
                // Popping in finally keeps the z translation from leaking into later rendering
                // even if drawing throws.
                graphics.pose().pushPose();
                try {
                    graphics.drawManaged(() -> TooltipRenderUtil.renderTooltipBackground(
                            graphics, position.x(), position.y(), width, height, 400));
                    // The background is drawn at z 400, so the text is moved to the same depth to
                    // stay in front of it.
                    graphics.pose().translate(0.0F, 0.0F, 400.0F);
                    BlessingAdvancementStyle.drawTitle(graphics, font, titleText, position.x(), position.y() + 1, 0xffffffff, true);
                } finally {
                    graphics.pose().popPose();
                }
                // Returning here skips the fallback call, so the title is not drawn a second time
                // in vanilla style.
                return;
            }
        }
        graphics.renderTooltip(font, text, mouseX, mouseY);
    }
}

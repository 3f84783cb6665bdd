/*
 * Replaces the chat component's drawing of each visible chat line with
 * BlessingAdvancementChatStyle.drawLine, which animates the runs that show one of the mod's
 * advancement titles and draws everything else as before. Each chat component keeps its own
 * style cache.
 */
package com.taltalio.mixin;

import com.taltalio.client.BlessingAdvancementChatStyle;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(ChatComponent.class)
public abstract class BlessingAdvancementChatMixin {

    @Unique
    private final BlessingAdvancementChatStyle taltalio$chatStyle = new BlessingAdvancementChatStyle();

    @Redirect(
            method = "render",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/util/FormattedCharSequence;III)I"))
    private int taltalio$drawLine(GuiGraphics graphics, Font font, FormattedCharSequence line, int x, int y, int color) {
        return this.taltalio$chatStyle.drawLine(graphics, font, line, x, y, color);
    }
}

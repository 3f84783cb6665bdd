/*
 * Sends text carrying LoveNameStyle.MARKER to LoveNameFontEffects.draw once the love_name shader is
 * loaded, returning its end x; any other text, or any text without the shader, draws as usual.
 * Component text reaches this overload too, through its visual order text.
 */
package com.taltalio.mixin;

import com.taltalio.client.LoveNameFontEffects;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Font.class)
public abstract class LoveNameFontMixin {

    @Inject(
            method = "drawInBatch(Lnet/minecraft/util/FormattedCharSequence;FFIZLorg/joml/Matrix4f;Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/client/gui/Font$DisplayMode;II)I",
            at = @At("HEAD"), cancellable = true)
    private void taltalio$drawLoveName(FormattedCharSequence text, float x, float y, int color, boolean shadow,
            Matrix4f pose, MultiBufferSource buffers, Font.DisplayMode mode, int background, int light,
            CallbackInfoReturnable<Integer> cir) {
        // The runs draw() hands back to the font are marked clean, so they come through here
        // without being split again.
        if (LoveNameFontEffects.shaderLoaded() && LoveNameFontEffects.hasMarker(text)) {
            cir.setReturnValue(LoveNameFontEffects.draw((Font) (Object) this, text, x, y, color, shadow, pose,
                    buffers, mode, background, light));
        }
    }
}

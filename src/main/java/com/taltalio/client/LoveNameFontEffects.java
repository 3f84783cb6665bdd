/*
 * Draws chat-style text in which glyphs carrying the love-flow insertion marker get a custom
 * shader, plus a faint two-ring halo, while the rest renders normally. On shader registration the
 * shader and layout cache are reset and the shader is loaded when LoveOrbRegistration allows it.
 * draw splits the sequence into runs through prepare, caching the result per sequence object.
 * Flowing runs are sent through MaterialBuffers, which wraps each requested RenderType in a
 * MaterialType. When the GPU state is set up, that type swaps in the loaded shader and fills its
 * uniforms.
 */
package com.taltalio.client;

import com.taltalio.LoveOrbRegistration;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.FormattedCharSink;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "taltalio", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class LoveNameFontEffects {
    /**
     * Reference point for the Seconds uniform, so animation time starts near zero when the class
     * loads.
     */
    private static final long EPOCH = System.nanoTime();
    /**
     * Weak keys let a cached layout disappear once its sequence is no longer referenced elsewhere;
     * registerShaders also empties it on every reload.
     */
    private static final Map<FormattedCharSequence, List<Run>> LAYOUTS = new WeakHashMap<>();
    private static ShaderInstance shader;

    /**
     * Per-ring, per-sample x offsets applied to a copy of the pose for each halo pass; indexed
     * [ring][sample] like HALO_Y.
     */
    private static final float[][] HALO_X = {{ 0.55F, -0.55F }, {-0.4209518F, 0.4209518F}};
    private static final float[][] HALO_Y = {{ 0F, 0F }, {1.0162675F, -1.0162675F}};
    /**
     * Opacity factor per halo ring: ring 0 is 1 - 0.925^4 ≈ 0.268 and ring 1 is 1 - 0.965^4 ≈
     * 0.133 of the text alpha.
     */
    private static final float[] HALO_OPACITY = {
        1F - (float) Math.pow(0.925F, 4D),
        1F - (float) Math.pow(0.965F, 4D)
    };

    private LoveNameFontEffects() {
    }

    @SubscribeEvent
    public static void registerShaders(RegisterShadersEvent event) {
        // Cleared first so a failed or skipped load leaves draw on its plain path rather than
        // using a shader from an earlier reload.
        shader = null;
        LAYOUTS.clear();
        if (!LoveOrbRegistration.isAvailable()) {
            return;
        }
        try {
            // The shader field is only filled through the callback once the event accepts the
            // instance; until then shaderLoaded stays false.
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.parse("taltalio:love_name"), DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP), loaded -> shader = loaded);
        } catch (IOException failure) {
            LogUtils.getLogger().warn("Unable to load Love's flowing name shader; using the pink fallback", failure);
        }
    }

    public static boolean hasMarker(FormattedCharSequence text) {
        if (text instanceof CleanSequence) {
            return false;
        }
        // The sink stops at the first marked glyph, which makes accept return false; negating
        // gives true exactly when some glyph carries the marker. Run sequences from prepare answer
        // false above without scanning, and their marked glyphs have already had the insertion
        // removed.
        return !text.accept((index, style, codePoint) -> !"taltalio:love_flow_name".equals(style.getInsertion()));
    }

    public static boolean shaderLoaded() {
        return shader != null;
    }

    public static int draw(Font font, FormattedCharSequence text, float x, float y, int color,
            boolean shadow, Matrix4f pose, MultiBufferSource buffers, Font.DisplayMode mode, int background,
            int light) {
        // Returns end x the way a normal font draw does: x plus the summed run widths, plus 1 when
        // a shadow is drawn. Empty text gives no runs and returns (int) x.
        List<Run> runs = LAYOUTS.computeIfAbsent(text, LoveNameFontEffects::prepare);
        float advance = 0F;
        for (Run run : runs) {
            float origin = x + advance;
            if (run.flowing() && shader != null) {
                int alpha = color >>> 24;
                // An alpha under 4 is treated as fully opaque, so a colour given without alpha
                // still gets visible halos.
                if (alpha < 4) alpha = 255;
                MultiBufferSource haloBuffers = new MaterialBuffers(buffers, origin, true);
                Matrix4f haloPose = new Matrix4f();
                for (int ring = 0; ring < 2; ring++) {
                    // With alpha 255, ring 0 gets round(255 × 0.268) = 68 and ring 1 gets 34. With
                    // alpha 10, ring 0 gives 3 and is skipped.
                    int haloAlpha = Math.round(alpha * HALO_OPACITY[ring]);
                    if (haloAlpha < 4) {
                        continue;
                    }
                    for (int sample = 0; sample < 2; sample++) {
                        // set(pose) copies the caller's pose before each translate, so offsets
                        // never stack across samples and the caller's matrix is left unchanged.
                        haloPose.set(pose).translate(HALO_X[ring][sample], HALO_Y[ring][sample], 0F);
                        // Halo passes use no shadow and background 0, so only the tinted glyphs
                        // are added.
                        font.drawInBatch(run.text(), origin, y, (haloAlpha << 24) | (color & 0xFFFFFF),
                            false, haloPose, haloBuffers, mode, 0, light);
                    }
                }
                font.drawInBatch(run.text(), origin, y, color, shadow, pose,
                    new MaterialBuffers(buffers, origin, false), mode, background, light);
            } else {
                font.drawInBatch(run.text(), origin, y, color, shadow, pose, buffers, mode, background, light);
            }
            // Advances by the run's own width so the next run starts where this one ended,
            // whichever path drew it.
            advance += font.getSplitter().stringWidth(run.text());
        }
        return (int) (x + advance) + (shadow ? 1 : 0);
    }

    /**
     * Marks sequences built here so hasMarker can dismiss them without a scan.
     */
    private interface CleanSequence extends FormattedCharSequence {
    }

    /**
     * Keeps each glyph's original index so the split runs report the same positions as the source
     * sequence.
     */
    private record Glyph(int index, Style style, int codePoint) {
    }

    private record GlyphSequence(Glyph[] glyphs) implements CleanSequence {
        @Override
        public boolean accept(FormattedCharSink sink) {
            for (Glyph glyph : glyphs) {
                if (!sink.accept(glyph.index(), glyph.style(), glyph.codePoint())) {
                    return false;
                }
            }
            return true;
        }
    }

    private record Run(boolean flowing, GlyphSequence text) {
    }

    /**
     * Groups consecutive glyphs by whether they carry the marker. For plain "ab" followed by
     * marked "cd", the result is [false "ab"], [true "cd"]. Marked glyphs lose the insertion so
     * the run no longer looks marked. The one-element array lets the lambda update the current
     * mode.
     */
    private static List<Run> prepare(FormattedCharSequence text) {
        List<Run> result = new ArrayList<>();
        List<Glyph> glyphs = new ArrayList<>();
        boolean[] flowing = {false};
        text.accept((index, style, codePoint) -> {
            boolean marked = "taltalio:love_flow_name".equals(style.getInsertion());
            // A run is closed only when the mode changes and glyphs are pending, so the first
            // glyph just sets the mode.
            if (!glyphs.isEmpty() && marked != flowing[0]) {
                result.add(new Run(flowing[0], new GlyphSequence(glyphs.toArray(Glyph[]::new))));
                glyphs.clear();
            }
            flowing[0] = marked;
            glyphs.add(new Glyph(index, marked ? style.withInsertion(null) : style, codePoint));
            return true;
        });
        // Flushes the last run, which the loop never closes itself.
        if (!glyphs.isEmpty()) {
            result.add(new Run(flowing[0], new GlyphSequence(glyphs.toArray(Glyph[]::new))));
        }
        return List.copyOf(result);
    }

    private static final class MaterialBuffers implements MultiBufferSource {
        private final MultiBufferSource original;
        private final float origin;
        private final boolean halo;
        /**
         * Identity-keyed per instance, so within one run each original type maps to a single
         * wrapper; a new instance per run carries that run's origin.
         */
        private final Map<RenderType, RenderType> mapped = new IdentityHashMap<>();

        private MaterialBuffers(MultiBufferSource original, float origin, boolean halo) {
            this.original = original;
            this.origin = origin;
            this.halo = halo;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return original.getBuffer(mapped.computeIfAbsent(type,
                    originalType -> new MaterialType(originalType, origin, halo)));
        }
    }

    private static final class MaterialType extends RenderType {
        private MaterialType(RenderType original, float origin, boolean halo) {
            // Copies format, mode and buffer size from the wrapped type so vertices written for it
            // still fit. Clearing is delegated to the original type.
            super("taltalio_love_name", original.format(), original.mode(), original.bufferSize(),
                    false, false, () -> setup(original, origin, halo),
                    original::clearRenderState);
        }
    }

    private static void setup(RenderType original, float origin, boolean halo) {
        // The original setup runs first so its textures and shader are in place; the shader it
        // installed is then read to decide whether to replace it.
        original.setupRenderState();
        if (shader == null) return;
        ShaderInstance originalShader = RenderSystem.getShader();
        String name = originalShader == null ? "" : originalShader.getName();
        // Stroke and background passes keep their original shader.
        if (name.contains("stroke") || name.contains("background")) return;
        // Picks the atlas mode from the replaced shader's name: names containing "sdf" give 2,
        // "intensity" gives 1, others 0.
        int atlas = name.contains("sdf") ? 2 : name.contains("intensity") ? 1 : 0;
        RenderSystem.setShader(() -> shader);
        // Elapsed seconds wrap every hour (3725 s becomes 125) so the float value stays small.
        shader.safeGetUniform("Seconds").set(((System.nanoTime() - EPOCH) / 1_000_000_000F) % 3_600F);
        shader.safeGetUniform("Halo").set(halo ? 1F : 0F);
        shader.safeGetUniform("AtlasMode").set(atlas);
        shader.safeGetUniform("OriginX").set(origin);
    }
}

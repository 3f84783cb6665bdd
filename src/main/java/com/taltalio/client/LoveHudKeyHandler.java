/*
 * Watches client render and tick events to open a love HUD when the player holds Alt over a
 * love-family item stack shown in an open screen. At the start of each frame the hover is cleared.
 * The tooltip colour event then records the hovered stack, screen, time and GUI-scaled mouse
 * position. After the frame, renderTick feeds the Alt state to a shared hold gesture and snapshots
 * the target whenever it changes. When the gesture completes, a Pending request is stored, and the
 * next client tick pushes LoveHudScreen only if the same screen, stack and fresh hover still hold.
 * All state is static and shared by these handlers, so their order within a frame matters.
 */
package com.taltalio.client;

import com.taltalio.LoveOrbRegistration;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.datafixers.util.Either;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "taltalio", value = Dist.CLIENT)
public final class LoveHudKeyHandler {
    public static final String HINT_KEY = "tooltip.taltalio.love.open_hud";
    /**
     * 250 ms in nanoseconds; a hover recorded longer ago than this is no longer fresh in
     * freshHover.
     */
    private static final long FRESH_NANOS = 250_000_000L;
    private static final LoveHudHoldGesture HOLD = new LoveHudHoldGesture();
    /**
     * Incremented at the start of every render frame; hoverFrame equal to it means the hover was
     * recorded during the current frame.
     */
    private static long frame;
    /**
     * Holds -1 when there is no hover: frame starts at 0 and only increases, so -1 never matches
     * it.
     */
    private static long hoverFrame = -1L;
    private static long hoverTime;
    private static Screen hoverScreen;
    private static Screen holdScreen;
    private static ItemStack hovered = ItemStack.EMPTY;
    /**
     * source holds the stack object being held on, while snapshot is a copy compared by value in
     * sameTarget.
     */
    private static ItemStack source = ItemStack.EMPTY;
    private static ItemStack snapshot = ItemStack.EMPTY;
    private static double hoverX;
    private static double hoverY;
    private static double anchorX;
    private static double anchorY;
    /**
     * Set in renderTick once the hold completes and consumed in clientTick; every cancel clears
     * it.
     */
    private static Pending pending;

    private record Pending(Screen parent, ItemStack stack) {}

    private LoveHudKeyHandler() {}

    @EventBusSubscriber(modid = "taltalio", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent
        public static void tooltips(final RegisterClientTooltipComponentFactoriesEvent event) {
            event.register(LoveHudHoldTooltip.class, LoveHudHoldTooltip.Renderer::new);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tooltipLayout(final RenderTooltipEvent.GatherComponents event) {
        if (!LoveOrbRegistration.isLoveFamily(event.getItemStack())) return;
        // Keeps the width 24 narrower than the screen, clamped to 40..260; a 200-wide screen gives
        // 176 and a 1000-wide screen gives 260.
        final int width = Math.max(40, Math.min(260, event.getScreenWidth() - 24));
        // A positive existing maximum is only narrowed, never widened; zero or less means none was
        // set, so the computed width is used.
        event.setMaxWidth(event.getMaxWidth() > 0 ? Math.min(width, event.getMaxWidth()) : width);
        final List<Either<FormattedText, TooltipComponent>> elements = event.getTooltipElements();
        for (int i = 0; i < elements.size(); i++) {
            final FormattedText text = elements.get(i).left().orElse(null);
            if (text instanceof Component component && component.getContents() instanceof TranslatableContents translation
                    && HINT_KEY.equals(translation.getKey())) {
                // Places the progress bar directly under the hint line, as wide as the hint text
                // but no wider than the tooltip and at least 1; break stops after the first match.
                final int barWidth = Math.min(width, Minecraft.getInstance().font.width(component));
                elements.add(i + 1, Either.right(new LoveHudHoldTooltip(Math.max(1, barWidth))));
                break;
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void renderedTooltip(final RenderTooltipEvent.Color event) {
        if (!LoveOrbRegistration.isAvailable()) return;
        final Minecraft mc = Minecraft.getInstance();
        hovered = event.getItemStack();
        // Records a hover only for a love-family stack in an eligible screen; otherwise it clears
        // the hover so that an earlier tooltip in the same frame cannot leave a stale one.
        if (eligibleScreen(mc) && LoveOrbRegistration.isLoveFamily(hovered)) {
            hoverScreen = mc.screen;
            hoverFrame = frame;
            hoverTime = System.nanoTime();
            hoverX = mouseX(mc);
            hoverY = mouseY(mc);
        } else {
            hovered = ItemStack.EMPTY;
            hoverFrame = -1L;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void beginFrame(final RenderFrameEvent.Pre event) {
        if (!LoveOrbRegistration.isAvailable()) return;
        // Runs before rendering, so a hover survives only if a tooltip event records it again
        // during this frame.
        frame++;
        hovered = ItemStack.EMPTY;
        hoverFrame = -1L;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void renderTick(final RenderFrameEvent.Post event) {
        if (!LoveOrbRegistration.isAvailable()) return;
        final Minecraft mc = Minecraft.getInstance();
        final long now = System.nanoTime();
        // Losing window focus calls cancel(true), which consumes the gesture instead of only
        // resetting progress.
        if (!mc.isWindowActive()) { cancel(true); return; }
        final boolean held = altDown(mc);
        if (!held) { cancel(false); HOLD.update(now, false, false); return; }
        final boolean valid = freshHover(mc, now) && !editing(mc.screen);
        // A new valid target resets progress and saves the screen, the stack object, a copy of it
        // and the anchor mouse position for sameTarget to compare against.
        if (valid && !sameTarget()) {
            cancel(false);
            holdScreen = hoverScreen;
            source = hovered;
            snapshot = hovered.copy();
            anchorX = hoverX;
            anchorY = hoverY;
        }
        if (!valid) { cancel(false); HOLD.update(now, false, held); return; }
        if (HOLD.update(now, true, held)) {
            // Only the first completion creates the request; later frames keep it, so its stack
            // copy is not replaced.
            if (pending == null) pending = new Pending(hoverScreen, hovered.copy());
        } else {
            pending = null;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void clientTick(final ClientTickEvent.Post event) {
        if (!LoveOrbRegistration.isAvailable()) return;
        final Minecraft mc = Minecraft.getInstance();
        if (!mc.isWindowActive()) { cancel(true); return; }
        if (!altDown(mc)) { cancel(false); HOLD.update(System.nanoTime(), false, false); return; }
        // Kept in a local because cancel clears the field before the request's parent and stack
        // are used below.
        final Pending request = pending;
        if (request == null) return;
        // Everything is checked again at tick time, because the screen or hover may have changed
        // since the render frame; ItemStack.matches compares by value, not identity.
        if (request.parent == mc.screen && freshHover(mc, System.nanoTime()) && !editing(mc.screen)
                && ItemStack.matches(request.stack, hovered)) {
            cancel(true);
            // cancel(true) runs first so that the same hold cannot open the HUD again, and the HUD
            // gets its own copy of the stack.
            ClientHooks.pushGuiLayer(mc, new LoveHudScreen(request.parent, request.stack.copy()).asGuiLayer());
        } else {
            cancel(false);
        }
    }

    @SubscribeEvent
    public static void screenClosed(final ScreenEvent.Closing event) {
        // If Alt is still down when a screen closes, the hold stays consumed rather than merely
        // reset.
        cancel(altDown(Minecraft.getInstance()));
        hovered = ItemStack.EMPTY;
        hoverFrame = -1L;
    }

    @SubscribeEvent
    public static void logout(final ClientPlayerNetworkEvent.LoggingOut event) {
        cancel(true);
        hovered = ItemStack.EMPTY;
        hoverScreen = null;
        hoverFrame = -1L;
    }

    /**
     * Progress is reported only while the current hover matches the snapshotted target; otherwise
     * it is 0.
     */
    public static double holdFraction() { return sameTarget() ? HOLD.fraction() : 0.0D; }

    private static boolean sameTarget() {
        // The same stack object, or a mouse within half a GUI pixel of the anchor, counts as the
        // same target; an anchor at 100.2 matches a hover at 100.6 but not one at 100.8.
        return holdScreen == hoverScreen && ItemStack.matches(snapshot, hovered)
                && (source == hovered || Math.abs(anchorX - hoverX) < 0.5D && Math.abs(anchorY - hoverY) < 0.5D);
    }

    private static boolean freshHover(final Minecraft mc, final long now) {
        // Fresh means recorded this frame, less than 250 ms ago, on the current eligible screen,
        // with the mouse moved less than half a GUI pixel on each axis.
        return eligibleScreen(mc) && hoverScreen == mc.screen && hoverFrame == frame && !hovered.isEmpty()
                && now - hoverTime < FRESH_NANOS
                && Math.abs(mouseX(mc) - hoverX) < 0.5D && Math.abs(mouseY(mc) - hoverY) < 0.5D;
    }

    private static boolean eligibleScreen(final Minecraft mc) {
        // The two HUD screen types are excluded, so hovering inside them never records a target.
        return mc.player != null && mc.screen != null
                && !(mc.screen instanceof LoveHudScreen)
                && !(mc.screen instanceof ReversalHudScreenBase);
    }

    private static boolean editing(final GuiEventListener listener) {
        // Recurses down the focus chain, so a focused EditBox nested at any depth counts as
        // editing and blocks the hold.
        if (listener instanceof EditBox box) return box.isFocused();
        return listener instanceof ContainerEventHandler container
                && container.getFocused() != null && editing(container.getFocused());
    }

    private static void cancel(final boolean untilRelease) {
        if (untilRelease) HOLD.consume(); else HOLD.resetProgress();
        pending = null;
        holdScreen = null;
        source = snapshot = ItemStack.EMPTY;
    }

    private static boolean altDown(final Minecraft mc) {
        final long window = mc.getWindow().getWindow();
        return InputConstants.isKeyDown(window, GLFW.GLFW_KEY_LEFT_ALT)
                || InputConstants.isKeyDown(window, GLFW.GLFW_KEY_RIGHT_ALT);
    }

    private static double mouseX(final Minecraft mc) {
        // Converts raw window pixels into GUI-scaled coordinates; an xpos of 960 on a 1920-wide
        // window with a scaled width of 480 gives 240.
        return mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth() / mc.getWindow().getScreenWidth();
    }

    private static double mouseY(final Minecraft mc) {
        return mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / mc.getWindow().getScreenHeight();
    }
}

/*
 * Button that asks the server to toggle the local player's movement speed limit. Its label is read
 * live from MovementSpeedLimit, not tracked on click.
 */
package com.taltalio.client;

import com.taltalio.MovementSpeedLimit;
import com.taltalio.network.BlessingNetwork;
import com.taltalio.network.ReversalToggleC2SPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/** Toggles the player's movement speed limit; the label follows the current state. */
final class MovementSpeedLimitButton extends Button {
    private static final Component ON = Component.translatable("taltalio.hud.speed_limit.on");
    private static final Component OFF = Component.translatable("taltalio.hud.speed_limit.off");

    MovementSpeedLimitButton() {
        // OFF is only the initial text; getMessage replaces it on every read. A click sends the
        // toggle packet, and the label changes once the limit state itself changes.
        super(0, 0, 100, 18, OFF, button -> {
            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null) BlessingNetwork.sendToServer(ReversalToggleC2SPacket.speedLimit(player.getUUID()));
        }, DEFAULT_NARRATION);
        setTooltip(Tooltip.create(Component.translatable("taltalio.hud.speed_limit.hint")));
    }

    @Override
    public Component getMessage() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && MovementSpeedLimit.isEnabled(player) ? ON : OFF;
    }

    void place(Font font, int right, int top, int availableWidth) {
        // Sized to the wider label plus 14 px, capped at availableWidth, then right-aligned.
        // Labels of 60 and 66 px give 80, or 70 when only 70 is available.
        setWidth(Math.min(availableWidth, Math.max(font.width(ON), font.width(OFF)) + 14));
        setPosition(right - getWidth(), top);
    }
}

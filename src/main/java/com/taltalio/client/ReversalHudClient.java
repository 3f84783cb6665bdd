/*
 * Static entry points that open or close the reversal screens. The permission-screen openers also
 * send a state request so the server can refresh the data those screens show. toggleAction sends
 * no request.
 */
package com.taltalio.client;

import com.taltalio.BlessingDefinitions;
import com.taltalio.network.BlessingNetwork;
import com.taltalio.network.ReversalRequestC2SPacket;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ReversalHudClient {

    private ReversalHudClient() { }

    /** Closes the permission screen if it is open, otherwise opens the global one. */
    public static void toggle() {
        Minecraft minecraft = Minecraft.getInstance();
        // Any ReversalHudScreen counts, including the single-blessing one, so this also closes an
        // inspected-item view.
        if (minecraft.screen instanceof ReversalHudScreen) {
            minecraft.setScreen(null);
        } else {
            openGlobal();
        }
    }

    /** Opens the global permission screen and asks the server for the current state. */
    public static void openGlobal() {
        Minecraft minecraft = Minecraft.getInstance();
        // Leaves an open ReversalHudScreen alone only when it reports it is not in permission
        // mode; otherwise it replaces it with the global list.
        if (minecraft.screen instanceof ReversalHudScreen hud && !hud.isPermissionMode()) return;
        minecraft.setScreen(new ReversalHudScreen());
        // The result is ignored, so the screen opens even when no request could be sent.
        requestState();
    }

    /** Opens or closes the debug action screen. */
    public static void toggleAction() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof ReversalActionHudScreen) {
            minecraft.setScreen(null);
        } else {
            minecraft.setScreen(new ReversalActionHudScreen());
        }
    }

    /** Opens the permission screen for one blessing inspected in the given hand. */
    public static void openPermission(BlessingDefinitions definition, InteractionHand inspectedHand) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new ReversalHudScreen(definition, inspectedHand));
        requestState();
    }

    /** Asks the server for the current state; returns false when not connected. */
    public static boolean requestState() {
        Minecraft minecraft = Minecraft.getInstance();
        // Needs both a player and a connection, since the packet carries the player's id.
        if (minecraft.player == null || minecraft.getConnection() == null) return false;
        UUID playerId = minecraft.player.getUUID();
        BlessingNetwork.sendToServer(new ReversalRequestC2SPacket(playerId));
        return true;
    }
}

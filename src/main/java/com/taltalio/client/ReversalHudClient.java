/*
 * Static entry points that open or close the reversal screens. The permission-screen openers also
 * send a state request so the server can refresh the data those screens show. toggleAction sends
 * no request. Each click of the P key, read on the client tick, toggles the permission screen; using
 * the Reversal Control opens or closes the action screen for authorized players, and using a
 * reality curse or its blessing opens that blessing's screen.
 */
package com.taltalio.client;

import com.taltalio.BlessingDefinitions;
import com.taltalio.ReversalAuthorization;
import com.taltalio.TaltaLio;
import com.taltalio.network.BlessingNetwork;
import com.taltalio.network.ReversalRequestC2SPacket;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "taltalio", value = Dist.CLIENT)
public final class ReversalHudClient {

    private ReversalHudClient() { }

    @SubscribeEvent
    public static void clientTick(ClientTickEvent.Post event) {
        while (ReversalKeybindings.OPEN_REVERSAL_HUD.consumeClick()) toggle();
    }

    @SubscribeEvent
    public static void useItem(PlayerInteractEvent.RightClickItem event) {
        // The event fires on both sides; only the client's own use opens a screen.
        if (!event.getLevel().isClientSide()) return;
        if (event.getItemStack().is(TaltaLio.REVERSAL_CONTROL.get())) {
            if (ReversalAuthorization.canUseDebugControl(event.getEntity())) toggleAction();
            return;
        }
        // A blessing is its curse item with blessing data, so one check covers both forms.
        for (BlessingDefinitions definition : BlessingDefinitions.values())
            if (event.getItemStack().is(definition.curseItem())) openPermission(definition, event.getHand());
    }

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

/*
 * Screen that shows blessing permissions, either for every blessing or for a single inspected one.
 * Each row's label comes from ClientReversalPermission. Pressing a row sends a
 * ReversalToggleC2SPacket, and the label changes only when that client-side permission state
 * changes. The P key closes it, as it opened it.
 */
package com.taltalio.client;

import com.taltalio.BlessingDefinitions;
import com.taltalio.ReversalDescriptions;
import com.taltalio.network.BlessingNetwork;
import com.taltalio.network.ReversalToggleC2SPacket;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Permission controls for every blessing or for a single inspected one; each button asks the
 * server to toggle that blessing's permission.
 */
@OnlyIn(Dist.CLIENT)
public class ReversalHudScreen extends ReversalHudScreenBase {
    /**
     * Null for the global list; set when the screen shows one inspected blessing.
     */
    private final BlessingDefinitions single;
    /**
     * Hand holding the inspected item, passed on to Liberation's live step; null on the global
     * list.
     */
    private final InteractionHand inspectedHand;

    /** Lists every blessing. */
    public ReversalHudScreen() {
        super(Component.translatable("taltalio.hud.title"), BlessingDefinitions.values());
        single = null;
        inspectedHand = null;
    }

    /** Shows only the given blessing. */
    public ReversalHudScreen(BlessingDefinitions definition, InteractionHand inspectedHand) {
        super(Component.translatable("taltalio.hud.permission.title",
                Component.translatable(definition.nameKey())), new BlessingDefinitions[]{definition});
        single = definition;
        this.inspectedHand = inspectedHand;
    }

    public boolean isPermissionMode() { return true; }
    public BlessingDefinitions singleDefinition() { return single; }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!ReversalKeybindings.OPEN_REVERSAL_HUD.matches(keyCode, scanCode))
            return super.keyPressed(keyCode, scanCode, modifiers);
        ReversalHudClient.toggle();
        return true;
    }
    @Override protected Component condition(int i) {
        BlessingDefinitions definition = definitions[i];
        if (definition == BlessingDefinitions.REQUIEM)
            return ReversalDescriptions.condition(definition, ReversalLiveData.liveRequiemStep());
        // Unlike the action screen, Liberation's step is read for the inspected hand.
        if (definition == BlessingDefinitions.LIBERATION)
            return ReversalLiveData.appendLiveState(
                    ReversalDescriptions.condition(definition, ReversalLiveData.liveLiberationStep(inspectedHand)),
                    definition);
        return ReversalLiveData.appendLiveState(ReversalDescriptions.condition(definition), definition);
    }
    @Override protected Component buttonLabel(int i) {
        // Permissions are looked up by the definition's ordinal.
        return Component.translatable(ClientReversalPermission.isAllowed(definitions[i].ordinal())
            ? "taltalio.hud.button.allowed"
            : "taltalio.hud.button.denied");
    }
    /**
     * Always clickable.
     */
    @Override protected boolean buttonEnabled(int i) { return true; }
    @Override protected void onButtonPressed(int i) {
        // Without a local player there is no id to send, so the press is ignored.
        UUID playerId = Minecraft.getInstance().player == null ? null : Minecraft.getInstance().player.getUUID();
        if (playerId == null) return;
        BlessingNetwork.sendToServer(new ReversalToggleC2SPacket(playerId, definitions[i]));
    }
}

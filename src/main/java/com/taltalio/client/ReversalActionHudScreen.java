/*
 * Debug screen that lists every blessing and offers to convert the worn form of each. Labels and
 * enabling come from ReversalLiveData.wornState: 0 is not worn, 1 shows a convert-to-blessing
 * label and 2 a convert-to-curse label. A press re-checks the rules, then sends a
 * ReversalActionC2SPacket whose action number depends on that state.
 */
package com.taltalio.client;

import com.taltalio.BlessingDefinitions;
import com.taltalio.BlessingOwners;
import com.taltalio.ReversalAuthorization;
import com.taltalio.ReversalDescriptions;
import com.taltalio.network.BlessingNetwork;
import com.taltalio.network.ReversalActionC2SPacket;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Debug-control screen that converts a worn item between its blessing and curse forms.
 */
@OnlyIn(Dist.CLIENT)
public class ReversalActionHudScreen extends ReversalHudScreenBase {

    public ReversalActionHudScreen() {
        super(Component.translatable("taltalio.hud.title.action"), BlessingDefinitions.values());
    }

    @Override
    protected Component condition(int index) {
        BlessingDefinitions definition = definitions[index];
        // Requiem's line uses its live step alone; Liberation and all others also get the live
        // state appended.
        if (definition == BlessingDefinitions.REQUIEM)
            return ReversalDescriptions.condition(definition, ReversalLiveData.liveRequiemStep());
        if (definition == BlessingDefinitions.LIBERATION)
            return ReversalLiveData.appendLiveState(
                    ReversalDescriptions.condition(definition, ReversalLiveData.liveLiberationStep()), definition);
        return ReversalLiveData.appendLiveState(ReversalDescriptions.condition(definition), definition);
    }

    @Override
    protected Component buttonLabel(int index) {
        return Component.translatable(switch (ReversalLiveData.wornState(definitions[index])) {
            case ReversalLiveData.WEARING_CURSE -> "taltalio.hud.button.convert_to_blessing";
            case ReversalLiveData.WEARING_BLESSING -> "taltalio.hud.button.convert_to_curse";
            default -> "taltalio.hud.button.not_worn";
        });
    }

    @Override
    protected boolean buttonEnabled(int index) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Needs a local player allowed to use debug control, and a worn item.
        if (player == null || !ReversalAuthorization.canUseDebugControl(player)) return false;
        int state = ReversalLiveData.wornState(definitions[index]);
        if (state == ReversalLiveData.NOT_WORN) return false;
        // With the blessing worn, the button also requires that the player owns the worn item found
        // for the definition's curse item.
        return state != ReversalLiveData.WEARING_BLESSING || BlessingOwners.isOwner(
                ReversalLiveData.findWornItem(player, definitions[index].curseItem()), player.getUUID());
    }

    @Override
    protected void onButtonPressed(int index) {
        // Re-checked because the worn state or permission may have changed since the screen last
        // drew.
        if (!buttonEnabled(index)) return;
        UUID playerId = Minecraft.getInstance().player == null ? null : Minecraft.getInstance().player.getUUID();
        if (playerId == null) return;
        int state = ReversalLiveData.wornState(definitions[index]);
        // A worn blessing is reverted and a worn curse converted; any other state sends nothing.
        if (state == ReversalLiveData.WEARING_BLESSING) BlessingNetwork.sendToServer(
                new ReversalActionC2SPacket(playerId, definitions[index], ReversalActionC2SPacket.REVERT_TO_CURSE));
        else if (state == ReversalLiveData.WEARING_CURSE) BlessingNetwork.sendToServer(
                new ReversalActionC2SPacket(playerId, definitions[index], ReversalActionC2SPacket.CONVERT_TO_BLESSING));
    }
}

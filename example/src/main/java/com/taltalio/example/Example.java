/*
 * The host's part, which NeoForge plays in a game: loads TaltaLio on the stand-in host (a server,
 * an overworld and one player), then plays one scenario. The player wears the Curse of Inertia
 * inside a Pandora necklace and kills withers until the curse turns into the Blessing of Freedom.
 */
package com.taltalio.example;

import com.taltalio.BlessingDefinitions;
import com.taltalio.BlessingNbt;
import com.taltalio.TaltaLio;

import dev.xkmc.pandora.init.registrate.PandoraItems;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import top.theillusivec4.curios.api.CuriosApi;

public final class Example {
    public static void main(String[] args) throws Exception {
        // Each run gets its own new temporary directory from Files.createTempDirectory for the
        // loader.
        ModLoader loader = ModLoader.load(TaltaLio.MODID, TaltaLio.class, Dist.DEDICATED_SERVER,
                Files.createTempDirectory("taltalio-example"));
        MinecraftServer server = loader.newServer();
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, UUID.randomUUID(), "Steve");
        server.getPlayerList().placeNewPlayer(player);

        ItemStack necklace = new ItemStack(PandoraItems.NECKLACE);
        necklace.set(PandoraItems.DC_ITEMS.get(), ItemContainerContents.fromItems(
                List.of(new ItemStack(BlessingDefinitions.FREEDOM.curseItem()))));
        // Puts the necklace in slot 0 of the "necklace" Curios slot; orElseThrow fails when the
        // player has no Curios inventory.
        CuriosApi.getCuriosInventory(player).orElseThrow().getCurios().get("necklace").getStacks()
                .setStackInSlot(0, necklace);
        System.out.println("Steve wears the Curse of Inertia in a Pandora necklace.");

        // The player is the attacker of this source, which BlessingReversals.onLivingDeath hands
        // to ReversalCombatCredit to credit the kill.
        DamageSource attack = new DamageSource(Holder.direct(new DamageType("player", 0.1F)), player);
        // The condition is checked before each kill, so the loop ends at the first kill that
        // converts the curse or after 1000 kills; if kill 3 converts, kill 4 never runs.
        for (int kill = 1; kill <= 1000 && !BlessingNbt.isWearingBlessing(player, BlessingDefinitions.FREEDOM); kill++) {
            Monster wither = EntityType.WITHER.create(level);
            level.addFreshEntity(wither);
            // Float.MAX_VALUE damage kills the wither in one hit.
            wither.hurt(attack, Float.MAX_VALUE);
            // One server tick runs the tick listeners before the result is printed.
            server.tickServer();
            System.out.println("Kill " + kill + ": " + (BlessingNbt.isWearingBlessing(player, BlessingDefinitions.FREEDOM)
                    ? "the curse turned into the Blessing of Freedom." : "the curse holds."));
        }
        // Prints the system messages the player received, such as any notice BlessingNotices.show
        // sent.
        player.systemMessages.forEach(message -> System.out.println("Message: " + message.getString()));
    }
}

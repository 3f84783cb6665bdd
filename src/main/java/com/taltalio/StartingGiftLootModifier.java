/*
 * A global loot modifier that reshapes generated loot according to two starting-gift config flags.
 * When both the necklace and its curses are wanted, the loot is returned unchanged. Otherwise each
 * Pandora necklace is replaced by whatever StartingGiftContents.configure yields for the flags,
 * and all other stacks pass through in their original order. The codec carries only the standard
 * loot conditions.
 */
package com.taltalio;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

public final class StartingGiftLootModifier extends LootModifier {
	public static final MapCodec<StartingGiftLootModifier> CODEC =
			RecordCodecBuilder.mapCodec(instance -> codecStart(instance).apply(instance, StartingGiftLootModifier::new));

	public StartingGiftLootModifier(LootItemCondition[] conditions) {
		super(conditions);
	}

	@Override
	protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
		boolean necklace = TaltaLioConfig.GIVE_STARTING_NECKLACE.get();
		boolean curses = TaltaLioConfig.GIVE_STARTING_CURSES.get();
		if (necklace && curses) {
			return generatedLoot;
		}

		// A new list is built rather than editing generatedLoot while iterating over it.
		ObjectArrayList<ItemStack> result = new ObjectArrayList<>();
		for (ItemStack stack : generatedLoot) {
			if (!PandoraItemUtil.isPandoraNecklace(stack)) {
				result.add(stack);
				continue;
			}
			for (ItemStack item : StartingGiftContents.configure(stack, necklace, curses)) {
				// Empty stacks are skipped so that none are added to the output.
				if (!item.isEmpty()) {
					result.add(item);
				}
			}
		}
		return result;
	}

	@Override
	public MapCodec<? extends IGlobalLootModifier> codec() {
		return CODEC;
	}
}

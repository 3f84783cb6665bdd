/*
 * Job 3: the starting-gift loot modifier, through its apply path with a loot context, keeps,
 * empties, unpacks or drops the Pandora necklace in generated loot for each of the four
 * giveStartingNecklace / giveStartingCurses combinations (an empty necklace gives no curses);
 * other loot passes through in order.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.xkmc.pandora.init.registrate.PandoraItems;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

import org.junit.jupiter.api.Test;

class StartingGiftTest {
	@Test
	void necklaceFollowsBothFlags() {
		ServerPlayer player = TestHost.player();
		Item inertia = BlessingDefinitions.FREEDOM.curseItem(), flesh = BlessingDefinitions.SPIRIT.curseItem();
		ItemStack necklace = TestHost.wear(player, new ItemStack(inertia), ItemStack.EMPTY, new ItemStack(flesh));
		StartingGiftLootModifier modifier = new StartingGiftLootModifier(new LootItemCondition[0]);
		boolean oldNecklace = TaltaLioConfig.GIVE_STARTING_NECKLACE.get(), oldCurses = TaltaLioConfig.GIVE_STARTING_CURSES.get();
		Item n = PandoraItems.NECKLACE;
		try {
			for (int flags = 0; flags < 4; flags++) {
				boolean giveNecklace = (flags & 1) != 0, giveCurses = (flags & 2) != 0;
				TaltaLioConfig.GIVE_STARTING_NECKLACE.set(giveNecklace);
				TaltaLioConfig.GIVE_STARTING_CURSES.set(giveCurses);
				List<ItemStack> loot = modifier.apply(ObjectArrayList.of(new ItemStack(Items.BOOK), necklace.copy(), new ItemStack(n)),
						new LootContext(player.serverLevel()));
				List<Item> expected = giveNecklace ? List.of(Items.BOOK, n, n)
						: giveCurses ? List.of(Items.BOOK, inertia, flesh) : List.of(Items.BOOK);
				assertEquals(expected, loot.stream().map(ItemStack::getItem).toList(), "flags " + flags);
				if (giveNecklace)
					assertEquals(giveCurses, loot.get(1).has(PandoraItems.DC_ITEMS.get()), "flags " + flags);
			}
		} finally {
			TaltaLioConfig.GIVE_STARTING_NECKLACE.set(oldNecklace);
			TaltaLioConfig.GIVE_STARTING_CURSES.set(oldCurses);
		}
	}
}

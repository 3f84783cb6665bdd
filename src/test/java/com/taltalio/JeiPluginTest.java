/*
 * Job 26: the JEI plugin on small recording registrations: the reversal category (icon: the first
 * curse), one recipe per blessing, and the love orb and eternal orb info pages.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltalio.jei.ReversalRecipeCategory;
import com.taltalio.jei.TaltaLioJeiPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class JeiPluginTest {
	/**
	 * Records the stack the icon was made from, so the category icon can be checked. It is 16 by
	 * 16 and draws nothing.
	 */
	private record Icon(ItemStack stack) implements IDrawable {
		public int getWidth() { return 16; }
		public int getHeight() { return 16; }
		public void draw(GuiGraphics graphics, int x, int y) {}
	}

	@Test
	void registersCategoryRecipesAndLoveOrbPages() {
		TestHost.LOADER.getClass(); // loads the mod
		List<IRecipeCategory<?>> categories = new ArrayList<>();
		Map<RecipeType<?>, List<?>> recipes = new HashMap<>();
		List<ItemStack> infoStacks = new ArrayList<>();
		List<Component[]> infoPages = new ArrayList<>();
		TaltaLioJeiPlugin plugin = new TaltaLioJeiPlugin();
		plugin.registerCategories(new IRecipeCategoryRegistration() {
			public void addRecipeCategories(IRecipeCategory<?>... added) { categories.addAll(List.of(added)); }
			// The helpers lambda hands out Icon::new, so the icon the category builds is an Icon
			// holding its stack.
			public IJeiHelpers getJeiHelpers() { return () -> Icon::new; }
		});
		plugin.registerRecipes(new IRecipeRegistration() {
			// Keeps only the last list per recipe type; the assert expects one type mapped to
			// every blessing, in values() order.
			public <T> void addRecipes(RecipeType<T> type, List<T> list) { recipes.put(type, list); }
			public void addItemStackInfo(ItemStack stack, Component... pages) {
				infoStacks.add(stack);
				infoPages.add(pages);
			}
		});
		assertEquals(1, categories.size());
		assertEquals(ReversalRecipeCategory.TYPE, categories.get(0).getRecipeType());
		// The category's icon must be built from the Freedom definition's curse item.
		assertTrue(((Icon) categories.get(0).getIcon()).stack().is(BlessingDefinitions.FREEDOM.curseItem()));
		assertEquals(Map.of(ReversalRecipeCategory.TYPE, List.of(BlessingDefinitions.values())), recipes);
		// Exactly two info entries are expected, in order: the love orb with 4 pages, then the
		// eternal orb with 10.
		assertEquals(2, infoStacks.size());
		assertTrue(LoveOrbRegistration.isLoveOrb(infoStacks.get(0)));
		assertTrue(LoveOrbRegistration.isEternal(infoStacks.get(1)));
		assertEquals(4, infoPages.get(0).length);
		assertEquals(10, infoPages.get(1).length);
	}
}

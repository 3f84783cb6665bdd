/*
 * Registers this mod with JEI: it adds the reversal recipe category and lists every
 * BlessingDefinitions value as a recipe in it. When the love orb is available, it also attaches
 * information pages to the love orb and eternal stacks.
 */
package com.taltalio.jei;

import com.taltalio.BlessingDefinitions;
import com.taltalio.LoveOrbRegistration;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

@JeiPlugin
public class TaltaLioJeiPlugin implements IModPlugin {
    /**
     * JEI tells plugins apart by this id, so it must not match any other plugin's id.
     */
    private static final ResourceLocation UID = ResourceLocation.parse("taltalio:jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // JEI registers categories before recipes, so ReversalRecipeCategory.TYPE exists by the
        // time registerRecipes adds entries to it.
        registration.addRecipeCategories(new ReversalRecipeCategory(
                registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Each enum constant becomes one recipe entry, so adding a constant adds a page without
        // touching this plugin.
        registration.addRecipes(ReversalRecipeCategory.TYPE, List.of(BlessingDefinitions.values()));
        // Stacks are created only when the orb is available. The components appear in order as
        // paragraphs of the info page, and the conditions key ends both pages.
        if (LoveOrbRegistration.isAvailable()) {
            registration.addItemStackInfo(LoveOrbRegistration.createStack(),
                    Component.translatable("item.taltalio.love_orb.obtain"),
                    Component.translatable("item.taltalio.love_orb.effect"),
                    Component.translatable("item.taltalio.love_orb.safety"),
                    Component.translatable("item.taltalio.love.conditions"));
        }
        if (LoveOrbRegistration.isAvailable()) {
            // The seven effect keys are listed by hand, so a new effect line needs its key added
            // here in order.
            registration.addItemStackInfo(LoveOrbRegistration.createEternalStack(),
                    Component.translatable("item.taltalio.love.evolve_obtain"),
                    Component.translatable("item.taltalio.eternal_love.scope"),
                    Component.translatable("item.taltalio.eternal_love.effect.1"),
                    Component.translatable("item.taltalio.eternal_love.effect.2"),
                    Component.translatable("item.taltalio.eternal_love.effect.3"),
                    Component.translatable("item.taltalio.eternal_love.effect.4"),
                    Component.translatable("item.taltalio.eternal_love.effect.5"),
                    Component.translatable("item.taltalio.eternal_love.effect.6"),
                    Component.translatable("item.taltalio.eternal_love.effect.7"),
                    Component.translatable("item.taltalio.love.conditions"));
        }
    }
}

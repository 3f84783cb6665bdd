/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.item.enchantment.Enchantment: a data-driven
 * enchantment (name and maximum level) reached through Holder<Enchantment>.
 */
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;

public final class Enchantment {
    private final Component description;
    private final int maxLevel;

    public Enchantment(Component description, int maxLevel) {
        this.description = description;
        this.maxLevel = maxLevel;
    }

    public Component description() { return description; }

    public int getMaxLevel() { return maxLevel; }

    public static boolean areCompatible(Holder<Enchantment> first, Holder<Enchantment> second) {
        return !first.equals(second);
    }
}

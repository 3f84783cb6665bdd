/*
 * Stand-in for L2DamageTracker's dev.xkmc.l2damagetracker.init.L2DamageTracker: its attributes, registered in the
 * attribute registry under l2damagetracker:<name>.
 */
package dev.xkmc.l2damagetracker.init;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class L2DamageTracker {
    public static final Holder<Attribute> CRIT_DMG = reg("crit_damage", 0.5), BOW_STRENGTH = reg("bow_strength", 1),
            EXPLOSION_FACTOR = reg("explosion_damage", 1), MAGIC_FACTOR = reg("magic_damage", 1),
            ABSORB = reg("damage_absorption", 0), REDUCTION = reg("damage_reduction", 1);

    private L2DamageTracker() {
    }

    private static Holder<Attribute> reg(String id, double base) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("l2damagetracker", id),
                new RangedAttribute("attribute.l2damagetracker." + id, base, -10000, 10000));
    }
}

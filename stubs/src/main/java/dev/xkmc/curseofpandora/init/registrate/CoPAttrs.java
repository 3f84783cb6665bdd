/*
 * Stand-in for Curse of Pandora's dev.xkmc.curseofpandora.init.registrate.CoPAttrs: its attributes, registered in
 * the attribute registry as curseofpandora:reality_index and curseofpandora:spell_tolerance.
 */
package dev.xkmc.curseofpandora.init.registrate;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class CoPAttrs {
    public static final Holder<Attribute> REALITY = reg("reality_index"), SPELL = reg("spell_tolerance");

    private CoPAttrs() {
    }

    private static Holder<Attribute> reg(String id) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("curseofpandora", id),
                new RangedAttribute("attribute.curseofpandora." + id, 0, 0, 10000));
    }
}

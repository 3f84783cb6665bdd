/*
 * Stand-in for Curse of Pandora's dev.xkmc.curseofpandora.init.data.CoPTagGen: its tag keys.
 */
package dev.xkmc.curseofpandora.init.data;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public final class CoPTagGen {
    public static final TagKey<EntityType<?>> PRUDENCE_WHITELIST =
            TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("curseofpandora", "prudence_whitelist"));

    private CoPTagGen() {
    }
}

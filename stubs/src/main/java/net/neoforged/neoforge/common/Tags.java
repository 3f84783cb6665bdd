/*
 * Stand-in for NeoForge's net.neoforged.neoforge.common.Tags: the common (c:) tags the mod reads.
 */
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * Defines only the magic damage-type tag; NeoForge's Tags has many more.
 */
public final class Tags {
    private Tags() {
    }

    public static final class DamageTypes {
        public static final TagKey<DamageType> IS_MAGIC = TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("c", "is_magic"));

        private DamageTypes() {
        }
    }
}

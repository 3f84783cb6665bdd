/*
 * Stand-in for Curse of Pandora's dev.xkmc.curseofpandora.init.data.CoPDamageTypeGen: its damage type keys, looked
 * up in the level's damage type registry (an unregistered key gets a stand-alone holder under that key).
 */
package dev.xkmc.curseofpandora.init.data;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;

public final class CoPDamageTypeGen {
    public static final ResourceKey<DamageType> SPELL_CURSE = key("spell_curse"), SOUL_CURSE = key("soul_curse"),
            SHADOW = key("shadow"), SHADOW_CURSE = key("shadow_curse"), VOID_CURSE = key("void_curse");

    private CoPDamageTypeGen() {
    }

    private static ResourceKey<DamageType> key(String id) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("curseofpandora", id));
    }

    public static Holder<DamageType> forKey(Level level, ResourceKey<DamageType> key) {
        return level.registryAccess().<DamageType>registry(Registries.DAMAGE_TYPE).flatMap(r -> r.getHolder(key))
                .<Holder<DamageType>>map(h -> h).orElseGet(() -> new Holder.Reference<>(key, new DamageType(key.location().getPath(), 0.1f)));
    }
}

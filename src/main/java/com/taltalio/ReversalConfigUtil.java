/*
 * Resolves configuration strings into registry items, mob effects and entity types, and turns them
 * into display names for tooltips. Each lookup first parses the string through a small cache.
 * Every lookup returns null instead of throwing when an id is blank, cannot be parsed or is not
 * registered, so callers must check the result. The display helpers fall back to the raw string as
 * literal text when nothing resolves.
 */
package com.taltalio;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ReversalConfigUtil {
    /**
     * Keeps up to 128 parsed strings. Failed parses are stored as empty Optionals, so a malformed
     * id is not parsed again on every call.
     */
    private static final Cache<String, Optional<ResourceLocation>> PARSED_IDS = CacheBuilder.newBuilder()
            .maximumSize(128)
            .build();

    private ReversalConfigUtil() {
    }

    /**
     * Null, blank, "any" and "minecraft:any", compared without regard to case, all mean that no
     * restriction applies.
     */
    public static boolean isAny(String id) {
        return id == null || id.isBlank() || "any".equalsIgnoreCase(id) || "minecraft:any".equalsIgnoreCase(id);
    }

    /**
     * Both the parse result and registry membership are checked before the holder is fetched, so
     * an unknown effect gives null.
     */
    public static Holder<MobEffect> effect(String id) {
        ResourceLocation location = safeId(id);
        return location == null || !BuiltInRegistries.MOB_EFFECT.containsKey(location)
                ? null
                : BuiltInRegistries.MOB_EFFECT.getHolder(location).orElse(null);
    }

    public static Item item(String id) {
        ResourceLocation location = safeId(id);
        return location == null || !BuiltInRegistries.ITEM.containsKey(location)
                ? null
                : BuiltInRegistries.ITEM.getOptional(location).orElse(null);
    }

    public static EntityType<?> entityType(String id) {
        // A wildcard gives null here, so entityMatches tests isAny itself before it compares
        // types.
        if (isAny(id)) {
            return null;
        }
        ResourceLocation location = safeId(id);
        return location == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(location)
                ? null
                : BuiltInRegistries.ENTITY_TYPE.getOptional(location).orElse(null);
    }

    public static boolean entityMatches(LivingEntity entity, String id) {
        if (isAny(id)) {
            return true;
        }
        EntityType<?> configured = entityType(id);
        // An id that names no registered type matches no entity at all, which is the opposite of
        // the wildcard.
        return configured != null && entity.getType() == configured;
    }

    public static boolean isHolding(Player player, String id) {
        Item item = item(id);
        return item != null && (player.getMainHandItem().is(item) || player.getOffhandItem().is(item));
    }

    /**
     * If the id does not resolve, the raw id is shown as literal text, so a wildcard or a typo
     * appears just as it was configured.
     */
    public static Component displayEntityName(String id) {
        EntityType<?> entityType = entityType(id);
        return entityType != null ? Component.translatable(entityType.getDescriptionId()) : Component.literal(id);
    }

    public static Component displayEffectName(String id) {
        Holder<MobEffect> effect = effect(id);
        return effect != null ? Component.translatable(effect.value().getDescriptionId()) : Component.literal(id);
    }

    public static Component displayItemName(String id) {
        Item item = item(id);
        return item != null ? new ItemStack(item).getHoverName() : Component.literal(id);
    }

    private static ResourceLocation safeId(String id) {
        if (id == null || id.isBlank()) {
            return null;
        }
        var cached = PARSED_IDS.getIfPresent(id);
        // A cached empty Optional means the string was already found to be unparseable.
        if (cached != null) {
            return cached.orElse(null);
        }
        ResourceLocation parsed = ResourceLocation.tryParse(id);
        PARSED_IDS.put(id, Optional.ofNullable(parsed));
        return parsed;
    }
}

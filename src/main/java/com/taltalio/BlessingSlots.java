/*
 * Counts how many extra slots each Curios slot type should get from a set of blessings, then
 * writes each count as a permanent ADD_VALUE modifier with a fixed id per type. Callers get an
 * array from newCounts, call count once per blessing, and then pass the array to apply. Before
 * each server-side living-entity tick, at highest priority, cached modifiers with older
 * per-blessing names are folded into the per-type modifier and removed.
 */
package com.taltalio;

import java.util.ArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * Grants Curios slots per blessing type as permanent attribute modifiers on the matching slot
 * handlers. Fearlessness and Liberation share the hands slot; Strength grants none.
 */
@EventBusSubscriber(modid = "taltalio")
public final class BlessingSlots {

    /**
     * Index order here must match IDS, the type switch and the cases in isLegacyName; a new slot
     * type needs all four updated together.
     */
    static final String[] TYPES = {"necklace", "bracelet", "curio", "hands", "charm"};

    // Stable per-type ids so re-equips replace rather than stack.
    private static final ResourceLocation[] IDS = {
            ResourceLocation.fromNamespaceAndPath("taltalio", "modifier/b1e55b1e-1630-4000-8000-000000000001"),
            ResourceLocation.fromNamespaceAndPath("taltalio", "modifier/b1e55b1e-1630-4000-8000-000000000002"),
            ResourceLocation.fromNamespaceAndPath("taltalio", "modifier/b1e55b1e-1630-4000-8000-000000000003"),
            ResourceLocation.fromNamespaceAndPath("taltalio", "modifier/b1e55b1e-1630-4000-8000-000000000004"),
            ResourceLocation.fromNamespaceAndPath("taltalio", "modifier/b1e55b1e-1630-4000-8000-000000000005")
    };

    private BlessingSlots() {
    }

    /**
     * Zero-filled, with one entry per TYPES index.
     */
    static int[] newCounts() {
        return new int[TYPES.length];
    }

    /**
     * -1 means the blessing grants no slot. The switch has no default, so a new enum constant will
     * not compile until it is mapped here.
     */
    private static int type(final BlessingDefinitions definition) {
        return switch (definition) {
            case STRENGTH -> -1;
            case FREEDOM -> 0;
            case INFINITY -> 1;
            case SPIRIT -> 2;
            case FEARLESSNESS, LIBERATION -> 3;
            case REQUIEM -> 4;
        };
    }

    /**
     * Requiem adds 3 charm slots and every other slot-granting blessing adds 1. For example,
     * Fearlessness plus Liberation gives counts[3] == 2.
     */
    static void count(final int[] counts, final BlessingDefinitions definition) {
        final var type = type(definition);
        if (type >= 0) {
            counts[type] += definition == BlessingDefinitions.REQUIEM ? 3 : 1;
        }
    }

    /** Sets each slot type's modifier to its count. */
    static void apply(final ICuriosItemHandler inventory, final int[] counts) {
        // Slot types the wearer has no handler for are skipped, and their counts are ignored.
        for (var i = 0; i < TYPES.length; i++) {
            final var handler = inventory.getCurios().get(TYPES[i]);
            if (handler != null) {
                setCount(handler, i, counts[i]);
            }
        }
    }

    /**
     * The int count is widened to double so it can be compared with and stored as a modifier
     * amount.
     */
    private static void setCount(final ICurioStacksHandler handler, final int type, final double count) {
        final var old = handler.getModifiers().get(IDS[type]);
        // Exact match on amount and operation. For example, an existing 2.0 ADD_VALUE modifier
        // with count 2 is kept rather than replaced.
        if (old != null && old.amount() == count && old.operation() == AttributeModifier.Operation.ADD_VALUE) {
            // Already applied: drop any cached copy and keep it as a permanent modifier.
            handler.getCachedModifiers().remove(old);
            if (!handler.getPermanentModifiers().contains(old)) {
                handler.addPermanentModifier(old);
            }
            return;
        }
        // Same id with a different amount or operation: the old modifier is removed from the cache
        // and the handler before a new one can be added under that id.
        if (old != null) {
            handler.getCachedModifiers().remove(old);
            handler.removeModifier(IDS[type]);
        }
        // A count of 0 leaves no modifier at all. Losing the last hands blessing therefore removes
        // the hands modifier entirely.
        if (count > 0) {
            handler.addPermanentModifier(new AttributeModifier(IDS[type], count, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void beforeCuriosTick(final EntityTickEvent.Pre event) {
        // Only living entities on the server side are migrated.
        if (!(event.getEntity() instanceof LivingEntity wearer) || wearer.level().isClientSide) {
            return;
        }
        CuriosApi.getCuriosInventory(wearer).ifPresent(BlessingSlots::migrateCachedSlots);
    }

    /**
     * Folds cached modifiers with legacy per-item names into the per-type modifier, never lowering
     * the count already applied, and removes the legacy modifiers.
     */
    private static void migrateCachedSlots(final ICuriosItemHandler inventory) {
        for (var i = 0; i < TYPES.length; i++) {
            final var handler = inventory.getCurios().get(TYPES[i]);
            // Handlers with no cached modifiers cannot hold legacy entries, so they are skipped.
            if (handler == null || handler.getCachedModifiers().isEmpty()) {
                continue;
            }
            var migrated = 0.0;
            final var legacy = new ArrayList<AttributeModifier>();
            // Sums only ADD_VALUE cached modifiers whose path matches this type's legacy name. For
            // example, legacy fearlessness and liberation hands modifiers of 1 each give migrated
            // == 2.
            for (final var modifier : new ArrayList<>(handler.getCachedModifiers())) {
                if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE && isLegacyName(i, modifier.id().getPath())) {
                    migrated += modifier.amount();
                    legacy.add(modifier);
                }
            }
            if (migrated > 0) {
                final var current = handler.getModifiers().get(IDS[i]);
                // Taking the max never lowers the applied count. For example, current 3 and
                // migrated 2 calls setCount with 3, which keeps the existing modifier.
                setCount(handler, i, Math.max(migrated, current == null ? 0 : current.amount()));
                // Legacy modifiers are removed only after the per-type modifier is set.
                for (final var modifier : legacy) {
                    handler.getCachedModifiers().remove(modifier);
                    handler.removeModifier(modifier.id());
                }
            }
        }
    }

    /**
     * The type is an index into TYPES. Hands accepts two names because two blessings share that
     * slot.
     */
    private static boolean isLegacyName(final int type, final String path) {
        return switch (type) {
            case 0 -> path.equals("blessing_of_freedom_necklace");
            case 1 -> path.equals("blessing_of_infinity_bracelet");
            case 2 -> path.equals("blessing_of_spirit_curio");
            case 3 -> path.equals("blessing_of_fearlessness_hands") || path.equals("blessing_of_liberation_hands");
            case 4 -> path.equals("blessing_of_requiem_charm");
            default -> false;
        };
    }
}
